/*
 * Shows the items listed in the favorite table. The query joins item to favorite on favorite.item
 * = item._id, and DISTINCT keeps an item that is in favorite more than once to a single row. If
 * there are no favorites the list has no adapter. A tap opens the tapped item by its _id.
 */
package com.galviza.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class FavoriteActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ListView listView = new ListView(this);
        Theme.setListViewBackground(listView);
        setContentView(listView);
        setTitle("Favorites");

        SQLiteDatabase database = getDatabase();
        // A JOIN with a WHERE clause acts as an inner join, so favorite rows with no matching item
        // are left out.
        String sql = "SELECT DISTINCT item.* FROM item JOIN favorite WHERE item._id = favorite.item";
        Cursor cursor = database.rawQuery(sql, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        listView.setAdapter(new ItemListAdapter(this, cursor));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        ItemListAdapter adapter = (ItemListAdapter) parent.getAdapter();
        Cursor cursor = adapter.getCursor();
        // A click is ignored when there is no cursor or the position cannot be reached.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        // Items are opened by their "_id" column, which the favorite table stores.
        startItemActivity(cursor.getString(cursor.getColumnIndex("_id")));
    }
}
