// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a session opens as soon as
// it is asked to, as if the user had logged in, and a permission asked for is granted.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private static Session sActiveSession;

    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;

    public Session(Context context) { }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Opens a new active session, with no permissions yet, and reports it to the callback.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        Session session = new Session(activity);
        session.mState = SessionState.OPENED;
        sActiveSession = session;
        callback.call(session, session.mState, null);
        return session;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        mPermissions.addAll(request.mPermissions);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
