/*
 * Searches item names as the user types and lists the matches, and tapping a row opens that item.
 * Each text change replaces the adapter's cursor with a new query result, or with none when the
 * text is empty. Submitting a query does nothing except show a toast for one fixed word.
 */
package com.galviza.android;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ResourceCursorAdapter;
import android.widget.Toast;

public class SearchActivity extends BaseListActivity
		implements AdapterView.OnItemClickListener,
			SearchView.OnQueryTextListener {

	public static final String SECRET_MESSAGE = "Nothing happens.";
	public static final String MAGIC_WORD = "xyzzy";
	public static final String TITLE = "Search";

	private ResourceCursorAdapter mAdapter;

	public SearchActivity() {
		super();
	}

	private ResourceCursorAdapter getAdapter() {
		if (mAdapter == null) {
			// Starts with no cursor; onQueryTextChange supplies one.
			mAdapter = new ItemListAdapter(this, null);
		}
		return mAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(TITLE);
		getListView().setAdapter(getAdapter());
		getListView().setOnItemClickListener(this);
		setContentView(getContentView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row id is the item's _id, which a CursorAdapter reads from the _id column.
		startItemActivity(Long.toString(id));
	}

	// ---------------------------------------------------------------------------
	// Callbacks ... implements SearchView.OnQueryTextListener
	// ---------------------------------------------------------------------------

	@Override
	public boolean onQueryTextChange(String newText) {
		Cursor cursor = null;
		if (!TextUtils.isEmpty(newText)) {
			// Matches the text anywhere in the name: typing "caf" binds "%caf%", because each %%
			// in the format yields a literal percent sign.
			cursor = getDatabase().query(
					"item",
					null,
					String.format("%s LIKE ?", "name"),
					new String[] {
							String.format("%%%s%%", newText)
					},
					null,
					null,
					null);
		}
		// changeCursor closes the previous cursor, so each keystroke releases the last result, and
		// passing null empties the list.
		getAdapter().changeCursor(cursor);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (TextUtils.equals(query, MAGIC_WORD)) {
			Toast.makeText(this, SECRET_MESSAGE, Toast.LENGTH_SHORT).show();
		}
		// Returning true marks the submit as handled, so the SearchView launches no search of its
		// own.
		return true;
	}
}
