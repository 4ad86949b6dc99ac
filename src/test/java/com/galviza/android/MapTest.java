package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.Config;

// In a language that writes a decimal comma, the coordinates still reach URLs and SQL with a point.
@Config(qualifiers = "de-rDE")
public class MapTest extends AppTestCase {
    /**
     * Taps the marker's info window, then presses the given dialog button.
     */
    private static void choose(GoogleMap map, Marker marker, int button) {
        map.clickInfoWindow(marker);
        press(button);
    }

    @Test
    public void itemMapShowsTheItemAndItsDialogButtons() {
        ItemActivity item = launch(ItemActivity.class, ItemActivity.EXTRA_ITEM, "101");
        item.onOptionsItemSelected(menu(item).findItem(R.id.action_map));
        ItemMapActivity activity = launch(ItemMapActivity.class, next(item));
        GoogleMap map = activity.getMap();
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals("Harbour Grill", marker.getTitle());
        assertEquals("Fish by the water", marker.getSnippet());
        assertEquals(40.70, marker.getPosition().latitude, 1e-5);
        assertEquals(-74.00, marker.getPosition().longitude, 1e-5);
        // The camera centres exactly on the single marker, at zoom 10.
        assertEquals(marker.getPosition(), map.getCamera().target);
        assertEquals(10f, map.getCamera().zoom, 0f);

        choose(map, marker, DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(activity));
        assertFalse(activity.isFinishing());
        choose(map, marker, DialogInterface.BUTTON_NEUTRAL);
        Intent directions = next(activity);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Coordinates are written with four decimals and a point, so 40.70 becomes "40.7000" even
        // under the German locale.
        assertEquals("http://maps.google.com/maps?daddr=40.7000,-74.0000", directions.getDataString());
        choose(map, marker, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mappingCentresOnTheItemsOrTheFixAndMarksNearestFirst() {
        MappingActivity activity = launch(MappingActivity.class, new Intent());
        GoogleMap map = activity.getMap();
        CameraUpdate camera = map.getCamera();
        // With no fix, the centre is the mean of the seven items: latitudes summing to 285.23 give
        // about 40.7471, and longitudes summing to -518.33 give about -74.0471.
        assertEquals(285.23 / 7, camera.target.latitude, 1e-4);
        assertEquals(-518.33 / 7, camera.target.longitude, 1e-4);
        assertEquals(7, map.getMarkers().size());
        // The first marker is the item nearest the centre; opening it starts ItemActivity for item
        // 103.
        assertEquals("Anchor Pizza", map.getMarkers().get(0).getTitle());
        choose(map, map.getMarkers().get(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals("103", next(activity).getStringExtra(ItemActivity.EXTRA_ITEM));

        // Once a fix exists, the camera sits exactly on it, and the nearest item changes.
        setLocation(40.90, -74.30);
        map = launch(MappingActivity.class, new Intent()).getMap();
        assertEquals(40.90, map.getCamera().target.latitude, 1e-9);
        assertEquals(-74.30, map.getCamera().target.longitude, 1e-9);
        assertEquals("Blue Door Cafe", map.getMarkers().get(0).getTitle());
    }
}
