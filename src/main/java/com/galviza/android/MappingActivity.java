package com.galviza.android;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Map centered on the user's location, or on the mean item position, with markers for the nearest
 * LIMIT items.
 */
public class MappingActivity extends MapActivity {

	public MappingActivity() {
		super();
	}

	// ---------------------------------------------------------------------------
	// Getters
	// ---------------------------------------------------------------------------

	public LatLng getCenter() {
		LatLng center;
		final Location location = getLocation();
		// getLocation may return null, e.g. before any fix.
		if (location == null) {
			// Without a location, use the average latitude and longitude of items.
			Cursor avgQuery = getDatabase().query(
					"item",
					new String[] {
						String.format("AVG(%s) AS x", "latitude"),
						String.format("AVG(%s) AS y", "longitude")
					},
					null,
					null,
					null,
					null,
					null);
			// AVG over the table returns a single row. The 0,0 fallback covers a query that gives
			// back no rows.
			if (avgQuery.moveToFirst()) {
				double latitude = avgQuery.getDouble(avgQuery.getColumnIndex("x"));
				double longitude = avgQuery.getDouble(avgQuery.getColumnIndex("y"));
				center = new LatLng(latitude, longitude);
			} else {
				center = new LatLng(0.0, 0.0);
			}
			avgQuery.close();
		} else {
			center = new LatLng(location.getLatitude(), location.getLongitude());
		}
		return center;
	}

	// ---------------------------------------------------------------------------
	// Activity lifecycle (callbacks)
	// ---------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Move the camera to the map center.
		final LatLng center = getCenter();
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(center, MapActivity.ZOOM));

		// Add map markers.
		// Get the map items nearest to the center, sorted by distance.
		final String DISTANCE = "distance";
		// The distance is the squared difference in degrees, with no square root since only the
		// order matters. With center (10,20) and an item at (13,24), distance is 9 + 16 = 25. The
		// center is written into the SQL with %g and a decimal point, so it is rounded to six
		// significant digits, e.g. 51.50735 becomes 51.5074.
		Cursor query = getDatabase().query(
				"item",
				new String[] {
					"*",
					String.format(Locale.US, "(%s - %g) * (%s - %g) + (%s - %g) * (%s - %g) AS %s",
							"latitude",
							center.latitude,
							"latitude",
							center.latitude,
							"longitude",
							center.longitude,
							"longitude",
							center.longitude,
							DISTANCE)
				},
				String.format("%s AND %s",
						String.format("%s IS NOT NULL",
								"latitude"),
						String.format("%s IS NOT NULL",
								"longitude")),
				null,
				null,
				null,
				DISTANCE,
				Integer.toString(LIMIT));
		if (query.moveToFirst()) {
			do {
				String itemId = query.getString(query.getColumnIndex("_id"));
				String title = query.getString(query.getColumnIndex("name"));
				String snippet = query.getString(query.getColumnIndex("teaser"));
				float latitude = query.getFloat(query.getColumnIndex("latitude"));
				float longitude = query.getFloat(query.getColumnIndex("longitude"));
				LatLng position = new LatLng(latitude, longitude);
				addItemMarker(itemId, title, snippet, position);
			} while (query.moveToNext());
		}
		query.close();
	}
}
