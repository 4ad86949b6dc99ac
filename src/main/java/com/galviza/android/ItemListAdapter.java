/*
 * Binds each row of an item cursor into the platform's one-line list layout, showing its name
 * column.
 */
package com.galviza.android;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * One row per item of an item cursor, showing the item's name.
 */
public class ItemListAdapter extends ResourceCursorAdapter {
    public ItemListAdapter(Context context, Cursor cursor) {
        super(context, android.R.layout.simple_list_item_1, cursor, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // getColumnIndex gives -1 when the cursor lacks a name column, so the cursor must select
        // it.
        textView.setText(cursor.getString(cursor.getColumnIndex("name")));
    }
}
