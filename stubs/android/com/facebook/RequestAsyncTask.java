// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): runs its requests in the
// background, keeps them in a list so a run can see what was sent, and completes each with a
// Response on the main thread.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
    /** Every request sent through a task, oldest first. */
    public static final List<Request> SENT = Collections.synchronizedList(new ArrayList<Request>());

    private final Request[] mRequests;

    public RequestAsyncTask(Request... requests) {
        mRequests = requests;
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        List<Response> responses = new ArrayList<Response>();
        for (Request request : mRequests) {
            SENT.add(request);
            responses.add(new Response(request));
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (Response response : responses) {
            if (response.getRequest().getCallback() != null) {
                response.getRequest().getCallback().onCompleted(response);
            }
        }
    }
}
