// Stand-in for Google Analytics' EasyTracker (an analytics service, not rebuilt here): takes the
// app's activity start and stop calls and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public final class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() { }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public void activityStart(Activity activity) { }

    public void activityStop(Activity activity) { }
}
