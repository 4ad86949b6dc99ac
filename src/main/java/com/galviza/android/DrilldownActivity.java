/*
 * Lists the distinct tags of the subcategory given in the intent, each row showing the tag name
 * and an icon. The icon is a drawable resource looked up by the CRC32 of the tag text. Tapping a
 * row opens CategoryActivity with the category, subcategory and chosen tag. Every row's _id is 0,
 * so rows are found by position, not by id.
 */
package com.galviza.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galviza.android.ChannelDatabase.Tables;
import com.galviza.android.ChannelDatabase.TagColumns;

import java.util.zip.CRC32;

public class DrilldownActivity
        extends BaseListActivity
        implements AdapterView.OnItemClickListener {
    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public static final String EXTRA_SUBCATEGORY = "EXTRA_SUBCATEGORY";
    
    private String mCategory;
    private String mSubcategory;
    /**
     * Reused for every row, so it must be reset before each hash.
     */
    private CRC32 mHash;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategory = getIntent().getStringExtra(EXTRA_CATEGORY);
        mSubcategory = getIntent().getStringExtra(EXTRA_SUBCATEGORY);
        mHash = new CRC32();
        setContentView(getContentView());
        SQLiteDatabase database = getDatabase();
        // The query is distinct and ordered by tag name. "0 as _id" gives the cursor the _id
        // column that cursor adapters require.
        Cursor cursor = database.query(
                true, Tables.TAG, new String[] { "0 as _id", TagColumns.TAG },
                String.format("%s = ?", TagColumns.SUBCATEGORY), new String[] { mSubcategory },
                null, null, TagColumns.TAG, null);
        // With no tags the screen stays empty and no adapter or click listener is set.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        // The tag column is mapped twice. SimpleCursorAdapter writes it as text into the name
        // TextView and passes it to setViewImage for the icon ImageView.
        getListView().setAdapter(new SimpleCursorAdapter(
                this, R.layout.category_list_item, cursor,
                new String[] { TagColumns.TAG, TagColumns.TAG },
                new int[] { R.id.category_list_item_name, R.id.category_list_item_icon }) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                super.bindView(view, context, cursor);
                TextView nameTextView = (TextView) view.findViewById(R.id.category_list_item_name);
                Theme.setTableTextColor(nameTextView);
                Drawable drawable = context.getResources()
                        .getDrawable(R.drawable.list_item_background);
                view.setBackgroundDrawable(drawable);
            }

            // The icon is a drawable named after the CRC32 of the tag.
            @Override
            public void setViewImage(ImageView imageView, String tag) {
                if (tag == null) {
                    return;
                }
                // CRC32 accumulates bytes, so without the reset each hash would include earlier
                // tags. getBytes uses the platform's default charset.
                mHash.reset();
                mHash.update(tag.getBytes());
                long hash = mHash.getValue();
                // The hash is zero-padded to eight lowercase hex digits, so a hash of 0xabc gives
                // "subcat_00000abc".
                String resourceName = String.format("subcat_%08x", hash);
                int resourceId = getResources()
                        .getIdentifier(resourceName,
                                "drawable", getPackageName());
                // getIdentifier returns 0 when no such drawable exists, and
                // setBackgroundResource(0) removes the background.
                imageView.setBackgroundResource(resourceId);
            }
        });
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The id parameter is always 0 here, so the tag is read from the cursor row at the clicked
        // position.
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) parent.getAdapter();
        Cursor cursor = adapter.getCursor();
        if (cursor == null) {
            return;
        }
        if (!cursor.moveToPosition(position)) {
            return;
        }
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra(CategoryActivity.EXTRA_CATEGORY, mCategory);
        intent.putExtra(CategoryActivity.EXTRA_SUBCATEGORY, mSubcategory);
        intent.putExtra(CategoryActivity.EXTRA_TAG,
                cursor.getString(cursor.getColumnIndex(TagColumns.TAG)));
        startActivity(intent);
    }
}
