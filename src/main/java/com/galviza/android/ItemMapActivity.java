/*
 * Shows a single item on the map screen from MapActivity. It loads the row for the id in the
 * intent, adds one marker with the item's name and teaser, and centers the camera on that marker
 * at the shared zoom level.
 */
package com.galviza.android;

import android.database.Cursor;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public class ItemMapActivity extends MapActivity {

	public static final String EXTRA_ITEM = "id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String itemId = getIntent().getStringExtra(EXTRA_ITEM);

		// Add the item marker.
		Cursor query = getDatabase().query(
				"item",
				null,
				String.format("%s = ?",
						"_id"),
				new String[] {
					itemId
				},
				null,
				null,
				null,
				null);
		if (query.moveToFirst()) {
			String title = query.getString(query.getColumnIndex("name"));
			String snippet = query.getString(query.getColumnIndex("teaser"));
			float latitude = query.getFloat(query.getColumnIndex("latitude"));
			float longitude = query.getFloat(query.getColumnIndex("longitude"));
			LatLng position = new LatLng(latitude, longitude);

			// A null item id makes the marker's Info button close this activity instead of opening
			// an item screen.
			addItemMarker(null, title, snippet, position);
			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(position, MapActivity.ZOOM));
		}
		query.close();
	}
}
