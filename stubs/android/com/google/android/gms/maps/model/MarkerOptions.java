// Stand-in for Google Play services maps (a renderer, not rebuilt here).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String mTitle;
    String mSnippet;
    LatLng mPosition;

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
