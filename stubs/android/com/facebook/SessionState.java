// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
