// Stand-in for Google Play services maps (a renderer, not rebuilt here): keeps the markers, the
// camera and the info-window listener that the app gives it, so a run can see them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraUpdate mCamera;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private boolean mMyLocationEnabled;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** The markers in the order they were added. */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    /** The last camera move, or null before any. */
    public CameraUpdate getCamera() {
        return mCamera;
    }

    /** What a tap on the marker's info window does: hands it to the listener, if any. */
    public void clickInfoWindow(Marker marker) {
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
