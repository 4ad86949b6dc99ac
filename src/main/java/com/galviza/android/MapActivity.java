/*
 * Base map screen. onCreate fetches the map from the layout's fragment, and subclasses call it
 * first before adding markers through addItemMarker. Each marker's title is mapped to its item id;
 * tapping an info window opens a dialog whose Info button looks that id up and opens the item,
 * while Directions passes the marker position to an external maps URL.
 */
package com.galviza.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Locale;

public class MapActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * Used by subclasses as the row limit when loading markers.
	 */
	public static final int LIMIT = 100;
	public static final float ZOOM = 10.0f;

	private GoogleMap mMap;
	/**
	 * Keyed by marker title, so markers with the same title share one entry, and the one added
	 * last wins.
	 */
	private HashMap<String, String> mItemIds;

	public MapActivity() {
		super();
		mItemIds = new HashMap<String, String>();
	}

	public GoogleMap getMap() {
		return mMap;
	}

	public void addItemMarker(String itemId, String title, String snippet, LatLng position) {
		mItemIds.put(title, itemId);
		mMap.addMarker(new MarkerOptions()
		.title(title)
		.snippet(snippet)
		.position(position));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);

		// getMap and addItemMarker depend on this having run, which is why subclasses call
		// super.onCreate before adding markers.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
		mMap.setOnInfoWindowClickListener(this);
		mMap.setMyLocationEnabled(true);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// The id and position are captured when the window is clicked, for whichever dialog button
		// is then chosen.
		OnDialogClickListener dialogClickListener = new OnDialogClickListener(mItemIds.get(marker.getTitle()), marker.getPosition());

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(marker.getTitle());
		alertDialogBuilder.setPositiveButton("Info", dialogClickListener);
		alertDialogBuilder.setNeutralButton("Directions", dialogClickListener);
		alertDialogBuilder.setNegativeButton("Cancel", dialogClickListener);
		alertDialogBuilder.show();
	}

	private class OnDialogClickListener implements DialogInterface.OnClickListener {

		private final String mItemId;
		private final LatLng mPosition;

		public OnDialogClickListener(String itemId, LatLng position) {
			mItemId = itemId;
			mPosition = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				// A null id, as ItemMapActivity passes, closes the map instead.
				if (mItemId != null) {
					startItemActivity(mItemId);
				} else {
					finish();
				}
				break;
			}
			case DialogInterface.BUTTON_NEUTRAL: {
				// %g keeps six significant digits, e.g. latitude 40.7128 and longitude -74.006
				// give "daddr=40.7128,-74.0060", with a decimal point in every language.
				Uri actionViewUri = Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?daddr=%g,%g", mPosition.latitude, mPosition.longitude));
				startActivity(new Intent(Intent.ACTION_VIEW, actionViewUri));
				break;
			}
			case DialogInterface.BUTTON_NEGATIVE:
				// Do nothing.
				break;
			}
		}
	}
}
