/*
 * Lists the items of one category in titled sections, grouped alphabetically, by distance from the
 * last known location, by upcoming event date, or by the values of one subcategory. The category
 * id, an optional grouping and an optional tag arrive as intent extras. onCreate resolves the
 * grouping through fallbacks, builds one ItemListAdapter per non-empty section inside a
 * SectionListAdapter and installs it. The filter menu lists the groupings gathered by initOrder
 * and restarts the screen with the choice, and a row click opens ItemActivity for the row's item.
 */
package com.galviza.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CategoryActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_CATEGORY = "id";
	public static final String EXTRA_SUBCATEGORY = "subcategory";
	public static final String EXTRA_TAG = "tag";

	/**
	 * Holds the category row for the activity's lifetime and is closed in onDestroy.
	 */
	private Cursor mCategoryCursor = null;
	private String mCategoryId = null;
	/**
	 * Caches one value per column, null results included, so each column is read from the cursor
	 * at most once.
	 */
	private HashMap<String, String> mCategoryStrings = new HashMap<String, String>();
	/**
	 * Parallel to mItemSortNames: index i holds the grouping id stored in mSubcategoryId for the
	 * label at index i.
	 */
	private ArrayList<String> mItemSortFields = new ArrayList<String>();
	private ArrayList<String> mItemSortNames = new ArrayList<String>();
	private String mSubcategoryId = null;
	private String mSubcategoryTag = null;

	private Cursor getCategoryCursor() {
		// Queries by mCategoryId, so onCreate must set that id before the first getCategoryString
		// call.
		if (mCategoryCursor == null) {
			final SQLiteDatabase db = getDatabase();
			mCategoryCursor = db.query(
					"category",
					new String[] {
						"_id",
						"default_subcategory",
						"icondata_640",
						"is_visible",
						"name",
						"slug",
						"category_type"
					},
					"_id=?",
					new String[] { mCategoryId },
					null, null, null
			);
		}
		return mCategoryCursor;
	}

	private String getCategoryString(final String column) {
		if (!mCategoryStrings.containsKey(column)) {
			final Cursor cursor = getCategoryCursor();
			mCategoryStrings.put(
					column,
					cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null
			);
		}
		return mCategoryStrings.get(column);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCategoryId = getIntent().getStringExtra(EXTRA_CATEGORY);
		mSubcategoryId = getIntent().getStringExtra(EXTRA_SUBCATEGORY);
		mSubcategoryTag = getIntent().getStringExtra(EXTRA_TAG);

		// Fallback chain: the extra, then the category's default_subcategory, then distance, or
		// eventdate for event categories.
		if (TextUtils.isEmpty(mSubcategoryId)) {
			// Get the default subcategory
			mSubcategoryId = getCategoryString("default_subcategory");
		}

		if (TextUtils.isEmpty(mSubcategoryId)) {
			mSubcategoryId = "distance";
			if (TextUtils.equals(getCategoryString("category_type"), "event")) {
				mSubcategoryId = "eventdate";
			}
		}

		if (TextUtils.equals(mSubcategoryId, "mostrecent")) {
			// Most recent ordering falls back to alphabetical
			mSubcategoryId = "alpha";
		}

		// Must come before the list is filled, because getContentView is what creates the ListView
		// and ad layout.
		setContentView(getContentView());

		// Fills the sort lists once per instance; the restart from the filter dialog makes a new
		// instance, so entries never double.
		initOrder();
		setTitle(getCategoryString("name"));

		final SectionListAdapter listAdapter = new SectionListAdapter(this);
		if (TextUtils.equals(mSubcategoryId, "alpha")) {
			initListViewByAlphabet(listAdapter);
		} else if (TextUtils.equals(mSubcategoryId, "distance")) {
			initListViewByDistance(listAdapter);
		} else if (TextUtils.equals(mSubcategoryId, "eventdate")) {
			initListViewByEventDate(listAdapter);			
		} else {
			// Any other value is taken as a subcategory _id and grouped by that subcategory's
			// values.
			initListViewBySubsection(listAdapter, mSubcategoryId);			
		}

		getListView().setAdapter(listAdapter);
		getListView().setOnItemClickListener(this);
	}

	private void initOrder() {
		if (TextUtils.equals(getCategoryString("category_type"), "event")) {
			mItemSortNames.add("Event Date");
			mItemSortFields.add("eventdate");
		}

		mItemSortNames.add("Distance");
		mItemSortFields.add("distance");

		mItemSortNames.add("Alphabetical");
		mItemSortFields.add("alpha");

		final Cursor cursor = getDatabase().query(
				"subcategory",
				new String[] {
					"subcategory.category",
					"subcategory.name",
					"subcategory._id"
				},
				String.format("%s=?", "subcategory.category"),
				new String[] { mCategoryId },
				null, null, null
		);

		if (cursor.moveToFirst()) {
			do {
				mItemSortNames.add(cursor.getString(cursor.getColumnIndex(String.format("%s.%s", "subcategory", "name"))));
				mItemSortFields.add(cursor.getString(cursor.getColumnIndex(String.format("%s.%s", "subcategory", "_id"))));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	private void initListViewByAlphabet(final SectionListAdapter listAdapter) {
		final Cursor cursor = getDatabase().query(
				"item",
				null,
				String.format("%s=?", "category"),
				new String[] { getCategoryString("_id") },
				null, null,
				"name"
		);

		// Only non-empty cursors become sections, and the adapter then owns the open cursor; an
		// empty one is closed at once.
		if (cursor.moveToFirst()) {
			listAdapter.addSection("Alphabetical", new ItemListAdapter(this, cursor));
		} else {
			cursor.close();
		}
	}

	private void initListViewByDistance(final SectionListAdapter listAdapter) {
		Cursor cursor;
		final SQLiteDatabase db = getDatabase();
		final String categorySlug = getCategoryString("slug");
		String latitude = null;
		String longitude = null;

		final Location location = getLocation();
		if (location != null) {
			latitude = Double.toString(location.getLatitude());
			longitude = Double.toString(location.getLongitude());
		}
		if (latitude != null && longitude != null) {
			// dist is the squared difference in degrees, used only for ordering: an item 0.1°
			// north and 0.2° east scores 0.01 + 0.04 = 0.05. Coordinates and slug are bound as
			// arguments.
			cursor = db.rawQuery(
					String.format(
							"SELECT item.*, " +
									"(item.latitude - ?) * (item.latitude - ?) + " +
									"(item.longitude - ?) * (item.longitude - ?) AS dist " +
									"FROM item " +
									"JOIN category " +
									"WHERE item.category = category._id AND category.slug = ? " +
									"AND item.latitude IS NOT NULL AND item.longitude IS NOT NULL " +
									"ORDER BY dist"
					),
					new String[] { latitude, latitude, longitude, longitude, categorySlug }
			);
			if (cursor.moveToFirst()) {
				listAdapter.addSection("By Distance", new ItemListAdapter(this, cursor));
			} else {
				cursor.close();
			}
			// Items with neither coordinate get a separate section sorted by name.
			cursor = db.rawQuery(
					String.format(
							"SELECT item.* FROM item " +
									"JOIN category " +
									"WHERE item.category = category._id AND category.slug = ? " +
									"AND item.latitude IS NULL AND item.longitude IS NULL " +
									"ORDER BY name"
					),
					new String[] { categorySlug }
			);
			if (cursor.moveToFirst()) {
				listAdapter.addSection("Unknown Distance", new ItemListAdapter(this, cursor));
			} else {
				cursor.close();
			}
		} else {
			// With no location fix, every item of the category goes into one name-sorted Unknown
			// Distance section.
			cursor = db.rawQuery(
					String.format(
							"SELECT item.* FROM item " +
									"JOIN category " +
									"WHERE item.category = category._id AND category.slug = ? " +
									"ORDER BY name"
					),
					new String[] { categorySlug }
			);
			if (cursor.moveToFirst()) {
				listAdapter.addSection("Unknown Distance", new ItemListAdapter(this, cursor));
			} else {
				cursor.close();
			}
		}
	}

	private void initListViewByEventDate(final SectionListAdapter listAdapter) {
		Cursor cursor;
		final SQLiteDatabase db = getDatabase();
		// A zero-padded yyyy-MM-dd string sorts as text in date order, which the >= comparison in
		// the query relies on.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = null;

		if (getLocation() != null) {
			// Current date taken from the last known location fix
			currentDate = sdf.format(new Date(getLocation().getTime()));
		} else {
			// Current date taken from the device clock
			currentDate = sdf.format(new Date());
		}
		// Joining on the date table gives one row per future date, so an item with two upcoming
		// dates is listed twice.
		cursor = db.rawQuery(
				String.format(
						"SELECT item.*, date.date AS date FROM item " +
								"JOIN date WHERE date.item = item._id AND date.category = ? " +
								"AND date.date >= ? " +
								"ORDER BY date.date"
				),
				new String[] { getCategoryString("_id"), currentDate }
		);
		if (cursor.moveToFirst()) {
			listAdapter.addSection("By Date", new ItemListAdapter(this, cursor));
		} else {
			cursor.close();
		}
	}

	private void initListViewBySubsection(final SectionListAdapter listAdapter, final String subCategoryId) {
		Cursor tagCursor;
		Cursor itemCursor;
		final SQLiteDatabase db = getDatabase();
		
		// Without a tag each distinct value of the subcategory becomes a section in name order;
		// with a tag only that value is kept.
		if (TextUtils.isEmpty(mSubcategoryTag)) {
			tagCursor = db.query(
					true,
					"subcategory_value",
					new String[] { String.format("%s.%s", "subcategory_value", "name") },
					String.format("%s.%s = ? ", "subcategory_value", "subcategory"),
					new String[] { subCategoryId },
					null, null,
					String.format("%s.%s", "subcategory_value", "name"),
					null
			);
		} else {
			tagCursor = db.query(
					true,
					"subcategory_value",
					new String[] { String.format("%s.%s", "subcategory_value", "name") },
					String.format("%s.%s = ? AND %s.%s = ?", 
							"subcategory_value", "subcategory",
							"subcategory_value", "name"),
					new String[] { subCategoryId, mSubcategoryTag },
					null, null,
					String.format("%s.%s", "subcategory_value", "name"),
					null
			);
		}
		
		if (tagCursor.moveToFirst()) {
			do {
				String subCategoryValue = tagCursor.getString(tagCursor.getColumnIndex(
						String.format("%s.%s", "subcategory_value", "name")));
				// One query per value; items tagged with several values appear in each matching
				// section.
				itemCursor = db.rawQuery(
						String.format(
								"SELECT DISTINCT item.* FROM item " +
										"JOIN subcategory_value " +
										"WHERE item._id = subcategory_value.item " +
										"AND item.category = ? " +
										"AND subcategory_value.subcategory = ? " +
										"AND subcategory_value.name = ? " +
										"ORDER BY item.name"
						),
						new String[] { mCategoryId, subCategoryId, subCategoryValue }
				);
				if (itemCursor.moveToFirst()) {
					listAdapter.addSection(subCategoryValue, new ItemListAdapter(this, itemCursor));
				} else {
					itemCursor.close();
				}
			} while (tagCursor.moveToNext());
		}
		tagCursor.close();
	}

	@Override
	protected void onDestroy() {
		// Only the category cursor is closed here; section cursors are held by their adapters.
		if (mCategoryCursor != null) {
			mCategoryCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.category, menu);		

		// Multiplying by white and adding white pushes every colour channel to 255, so the icons
		// turn solid white.
		final LightingColorFilter lcf = new LightingColorFilter(Color.WHITE, Color.WHITE);
		for (int i = 0; i < menu.size(); ++i) {
			final Drawable icon = menu.getItem(i).getIcon();
			if (icon != null) {
				icon.setColorFilter(lcf);
			}
		}
		return true;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final SectionListAdapter adapter = (SectionListAdapter)parent.getAdapter();
		// The section adapter identifies which ItemListAdapter owns the clicked row, and
		// getAdapterPosition turns the list position into a row of that adapter's cursor.
		final ItemListAdapter itemAdapter = (ItemListAdapter)adapter.getAdapter(position);
		final Cursor cursor = itemAdapter.getCursor();		
		if (cursor != null && cursor.moveToPosition(adapter.getAdapterPosition(position))) {
			startItemActivity(cursor.getString(cursor.getColumnIndex("_id")));
		} else {
			Toast.makeText(this, "Couldn't open the selected item.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean result;
		if (item.getItemId() == R.id.action_filter) {
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Group items by...");
			// A grouping missing from the list gives -1, which shows the dialog with no choice
			// checked.
			final int position = mItemSortFields.indexOf(mSubcategoryId);
			final String[] items = new String[mItemSortNames.size()];
			dialogBuilder.setSingleChoiceItems(
					mItemSortNames.toArray(items),
					position,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
							mSubcategoryId = mItemSortFields.get(which);
							// Reuses the launching intent, so the category and any tag extras
							// survive, and only the grouping is replaced before the screen is
							// recreated.
							final Intent intent = getIntent();
							intent.putExtra(EXTRA_SUBCATEGORY, mSubcategoryId);
							finish();
							startActivity(intent);
						}
					}
			);
			dialogBuilder.create().show();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
