/*
 * Base screen for the app's activities, sharing one static SQLite database, one location manager
 * and the most recent location fix across every instance. onCreate initialises Theme from that
 * database once per process and tints the action bar from it. onResume subscribes to the first
 * enabled location provider and onPause unsubscribes, and each fix overwrites the shared location.
 * The category, item and channel query helpers feed startCategoryActivity, which picks the screen
 * to open. A banner ad is built lazily and paused, resumed and destroyed with the activity, while
 * onStart and onStop report to EasyTracker.
 */
package com.galviza.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends ActionBarActivity implements LocationListener {

	/**
	 * Order is priority: getLocationProvider returns the first enabled entry, so GPS wins over
	 * network whenever both are on.
	 */
	public static final String[] LOCATION_PROVIDERS = new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	public static final String[] AD_TEST_DEVICES = new String[] {
		"E0E3E8F2AF233E4CE2E438CD3A21541F"
	};

	public static final String ABOUT_CATEGORY_SLUG = "about";
	public static final String MESSAGES_CATEGORY_SLUG = "messages";
	public static final String MAPPING_CATEGORY_SLUG = "mapping";	

	/**
	 * Converts metres to miles; for example 1609 m × 0.000621 ≈ 0.999 miles.
	 */
	public static final float MILES_PER_METER = 0.000621f;

	/**
	 * Static, so the first getDatabase call opens it and every later activity in the process
	 * reuses the same handle.
	 */
	private static SQLiteDatabase sDatabase;
	/**
	 * Stays null until a last-known lookup or an onLocationChanged call fills it; after that
	 * getLocation returns it without asking the system again.
	 */
	private static Location sLocation = null;
	private static LocationManager sLocationManager;

	private AdView mAdView;
	/**
	 * Kept open and reused; getChannelCursor reopens it only when it is null or has been closed.
	 */
	private Cursor mChannelCursor;

	public boolean isAdEnabled() {
		return getAdUnitId() != null;
	}

	public String getAdUnitId() {
		// The resource is looked up by name, so a build without app_ad_unit_id gets 0 here, a null
		// id, and ads switched off.
		int resId = getResources().getIdentifier("app_ad_unit_id", "string", getPackageName());
		return resId != 0 ? getString(resId) : null;
	}

	protected AdView getAdView() {
		// Built at most once per activity, and null when ads are disabled, so callers check
		// isAdEnabled before adding it to a layout.
		if (mAdView == null && isAdEnabled()) {
			mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId(getAdUnitId());

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			// The emulator and each listed device receive test ads instead of live ones.
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			for (String deviceId : AD_TEST_DEVICES) {
				adRequestBuilder.addTestDevice(deviceId);
			}

			mAdView.loadAd(adRequestBuilder.build());
		}
		return mAdView;
	}

	/**
	 * Returns the _id of one subcategory of the given category whose drilldown flag is 1 (the
	 * query is limited to 1 row), or null when none is flagged.
	 */
	private String getCategoryDrilldownId(final String categoryId) {
		String drilldownId = null;
		final SQLiteDatabase db = getDatabase();
		final Cursor cursor = db.query(
				"subcategory",
				new String[] { "_id" },
				String.format("%s AND %s",
						String.format("%s = 1", "subcategory.drilldown"),
						String.format("%s = ?", "subcategory.category")),
				new String[] { categoryId },
				null, null, null, "1");
		if (cursor.moveToFirst()) {
			drilldownId = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return drilldownId;
	}

	/**
	 * Returns the _id of the first category row with this slug, or null when no row matches.
	 */
	public String getCategoryIdBySlug(final String slug) {
		String categoryId = null;
		final SQLiteDatabase db = getDatabase();
		final Cursor cursor = db.query(
				"category",
				new String[] { "_id" },
				String.format("%s = ?", "slug"),
				new String[] { slug },
				null, null, null
		);
		if (cursor.moveToFirst()) {
			categoryId = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return categoryId;
	}

    /**
     * The cursor is projected to six fixed columns, and getChannelString reads only its first row,
     * so column must be one of those six.
     */
    protected Cursor getChannelCursor() {
        if (mChannelCursor == null || mChannelCursor.isClosed()) {
            mChannelCursor = getDatabase().query(
                    "channel",
                    new String[] {
                            "body_image",
                            "css",
                            "header_image",
                            "num_columns",
                            "short_description",
                            "title"
                    },
                    null, null, null, null, null);
        }
        return mChannelCursor;
    }

    protected String getChannelString(final String column) {
        final Cursor cursor = getChannelCursor();
        return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
    }

	/**
	 * Opened as writable through ChannelDatabase, using whichever activity calls first as the
	 * context.
	 */
	protected SQLiteDatabase getDatabase() {
		if (sDatabase == null) {
			final ChannelDatabase dbOpenHelper = new ChannelDatabase(this);
			sDatabase = dbOpenHelper.getWritableDatabase();
		}
		return sDatabase;
	}

	protected Location getLocation() {
		// The provider lookup happens only while no location is cached; the result can still be
		// null when the provider has no stored fix.
		if (sLocation == null && getLocationProvider() != null) {
			sLocation = getLocationManager().getLastKnownLocation(getLocationProvider());
		}
		return sLocation;		
	}

	private LocationManager getLocationManager() {
		if (sLocationManager == null) {
			sLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		}
		return sLocationManager;
	}

	/**
	 * Returns null when neither provider is enabled, and callers then skip location requests.
	 */
	public String getLocationProvider() {
		for (String provider : LOCATION_PROVIDERS) {
			if (getLocationManager().isProviderEnabled(provider)) {
				return provider;
			}
		}
		return null;
	}

	/**
	 * Counts items whose category has the messages slug; the null projection fetches all columns,
	 * but only the row count is used.
	 */
	public int getMessagesCount() {
		final SQLiteDatabase db = getDatabase();
		final Cursor cursor = db.query(
				String.format("%s JOIN %s", "item", "category"),
				null,
				String.format("%s.%s = %s.%s AND %s.%s = ?", 
						"item", "category",
						"category", "_id",
						"category", "slug"
				),
				new String[] {
					BaseActivity.MESSAGES_CATEGORY_SLUG				
				}, null, null, null);
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private String getOnlyItemInCategory(final String categoryId) {
		String itemId = null;
		final SQLiteDatabase db = getDatabase();
		final Cursor cursor = db.query(
				"item",
				new String[] { "_id" },
				String.format("%s = ?", "category"),
				new String[] { categoryId },
				null, null, null
		);
		// Yields an id only when the category holds exactly one item; 0 or, for example, 3 items
		// give null.
		if (cursor.getCount() == 1 && cursor.moveToFirst()) {
			itemId = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return itemId;
	}

	protected void makeToast(final CharSequence message) {
		makeToast(message, false);
	}

	protected void makeToast(final CharSequence message, final boolean isLong) {
		Toast.makeText(this, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Theme is static, so it is loaded from the database once per process and must be ready
		// before its navigation colour is read below.
		if (!Theme.isInitialized()) {
			Theme.init(getDatabase());
		}

		setActionBarBackgroundColor(Theme.getNavigationBackground());
	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Removes the registration made in onResume so a paused activity gets no fixes.
		getLocationManager().removeUpdates(this);
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final String provider = getLocationProvider();
		if (provider != null) {
			// Zero minimum time and distance ask for every fix the provider produces.
			getLocationManager().requestLocationUpdates(provider, 0, 0, this);
		}
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onLocationChanged(final Location location) {
		// Written to the static field, so every activity, including ones created later, sees the
		// newest fix.
		sLocation = location;
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	@TargetApi(14)
	private void setActionBarBackground(final Drawable background) {
		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(background);
			getActionBar().setSplitBackgroundDrawable(background);
		}
	}

	private void setActionBarBackgroundColor(final int color) {
		// Each channel is scaled to 75% to make the bottom of the gradient; for example colour
		// (200, 100, 40) becomes (150, 75, 30).
		final int gradientColor = Color.rgb(
				(int)(.75f * Color.red(color)),
				(int)(.75f * Color.green(color)),
				(int)(.75f * Color.blue(color))
		);
		final Drawable background = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { color, gradientColor }
		);
		// getActionBar only exists from API 14, which is the reason for the @TargetApi method.
		// AppCompat shows its support action bar on every API level, so that one is used
		// whenever the activity has it.
		if (getSupportActionBar() == null) {
			setActionBarBackground(background);
		} else {
			getSupportActionBar().setBackgroundDrawable(background);
			getSupportActionBar().setSplitBackgroundDrawable(background);
		}
	}

	/**
	 * Precedence is the mapping category, then a category with a single item (opened directly),
	 * then one with a drilldown subcategory, then the plain list. categoryId must be non-null
	 * because equals is called on it.
	 */
	public void startCategoryActivity(final String categoryId) {
		final String onlyItemId = getOnlyItemInCategory(categoryId);
		// Both lookups run before the mapping check, so each call costs two queries even when the
		// mapping screen is chosen.
		final String drilldownId = getCategoryDrilldownId(categoryId);
		if (categoryId.equals(getCategoryIdBySlug(BaseActivity.MAPPING_CATEGORY_SLUG))) {
			startMappingActivity();
		} else if (onlyItemId != null) {
			startItemActivity(onlyItemId);
		} else if (drilldownId != null) {
			final Intent intent = new Intent(this, DrilldownActivity.class);
			intent.putExtra(DrilldownActivity.EXTRA_CATEGORY, categoryId);
			intent.putExtra(DrilldownActivity.EXTRA_SUBCATEGORY, drilldownId);
			startActivity(intent);
		} else {
			final Intent intent = new Intent(this, CategoryActivity.class);
			intent.putExtra(CategoryActivity.EXTRA_CATEGORY, categoryId);
			startActivity(intent);
		}
	}

	protected void startItemActivity(final String itemId) {
		final Intent intent = new Intent(this, ItemActivity.class);
		intent.putExtra(ItemActivity.EXTRA_ITEM, itemId);
		startActivity(intent);
	}

	public void startMappingActivity() {
		startActivity(new Intent(this, MappingActivity.class));
	}
}
