// Stand-in for Google Play services maps (a renderer, not rebuilt here): a marker placed on the
// map from its options.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }
}
