// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the answer to a request.
package com.facebook;

public class Response {
    private final Request mRequest;

    Response(Request request) {
        mRequest = request;
    }

    public Request getRequest() {
        return mRequest;
    }
}
