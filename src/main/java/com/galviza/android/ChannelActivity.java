/*
 * Builds the channel home screen in code: a vertical layout with an optional header image above a
 * list or grid of the visible categories, plus a background image fetched over the network. Views
 * are created lazily and cached in fields, so every later call to getAbsListView returns the view
 * already placed in the layout, including the one the background download draws into. The number
 * of columns from the channel row picks grid or list. Menu icons are shown or hidden from database
 * queries. The activity owns its request queue: pending requests are cancelled in onStop and the
 * queue is stopped in onDestroy.
 */
package com.galviza.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galviza.android.ChannelDatabase.CategoryColumns;
import com.galviza.android.ChannelDatabase.ChannelColumns;
import com.galviza.android.ChannelDatabase.Tables;

public class ChannelActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Created in onCreate and shared by the image loader and the background request; it is used
     * from onCreate until onDestroy.
     */
    private RequestQueue mRequestQueue;
    /**
     * Loads the header image and every category icon bound by ChannelCursorAdapter.
     */
    private ImageLoader mImageLoader;
    /**
     * Only one of the list and grid is ever built, as chosen by getAbsListView.
     */
    private ListView mListView;
    private GridView mGridView;
    /**
     * Root view: the header, if any, goes in first, then the category list, stacked top to bottom.
     */
    private LinearLayout mLayout;
    private NetworkImageView mHeaderImageView;

    /**
     * For example, 3 columns gives a three-column GridView, while 1 (or a stored 0) gives a
     * ListView.
     */
    private AbsListView getAbsListView() {
        return getNumColumns() > 1 ? getGridView() : getListView();
    }

    private Cursor getCategoriesCursor() {
        SQLiteDatabase database = getDatabase();
        // The "1" is passed as a bound argument, so rows whose is_visible is 0 or NULL are left
        // out.
        Cursor cursor = database.query(Tables.CATEGORIES, null,
                String.format("%s = ?", CategoryColumns.IS_VISIBLE),
                new String[] { "1" }, null, null, null);
        return cursor;
    }

    private NetworkImageView getHeaderImageView() {
        if (mHeaderImageView == null) {
            mHeaderImageView = new NetworkImageView(this);
            // With the width matching the parent and the height wrapping, adjusting the view
            // bounds keeps the image's aspect ratio.
            mHeaderImageView.setAdjustViewBounds(true);
        }
        return mHeaderImageView;
    }

    private LinearLayout getLayout() {
        if (mLayout == null) {
            mLayout = new LinearLayout(this);
            mLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mLayout.setOrientation(LinearLayout.VERTICAL);
        }
        return mLayout;
    }

    private GridView getGridView() {
        if (mGridView == null) {
            mGridView = new GridView(this);
            // Each view gets its own category cursor, which it then keeps for its adapter.
            mGridView.setAdapter(new ChannelCursorAdapter(this,
                    getCategoriesCursor()));
            mGridView.setNumColumns(getNumColumns());
            mGridView.setOnItemClickListener(this);
            mGridView.setPadding(0, 0, 0, 0);
        }
        return mGridView;
    }

    private ListView getListView() {
        if (mListView == null) {
            mListView = new ListView(this);
            mListView.setAdapter(new ChannelCursorAdapter(this,
                    getCategoriesCursor()));
            mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            // Transparent dividers leave a 40-pixel gap between rows.
            mListView.setDividerHeight(40);
            mListView.setOnItemClickListener(this);
            mListView.setPadding(0, 0, 0, 0);
        }
        return mListView;
    }

    /**
     * Reads num_columns from the first channel row. With no row the default is 1, and Math.max
     * raises a stored 0 or a negative value to 1.
     */
    private int getNumColumns() {
        int numColumns = 1;
        Cursor cursor = getChannelCursor();
        if (cursor.moveToFirst()) {
            numColumns = cursor.getInt(cursor
                    .getColumnIndex(ChannelColumns.NUM_COLUMNS));
        }
        return Math.max(numColumns, 1);
    }

    public boolean isMapIconVisible() {
        // Builds "(is_visible IS NULL OR is_visible = 0) AND slug = ?".
        String selection = String.format("(%s OR %s) AND %s", String.format(
                "%s IS NULL", CategoryColumns.IS_VISIBLE), String.format(
                "%s = 0", CategoryColumns.IS_VISIBLE), String.format(
                "%s = ?", CategoryColumns.SLUG));
        String[] selectionArgs = new String[] { MAPPING_CATEGORY_SLUG };
        Cursor cursor = getDatabase().query(Tables.CATEGORIES, null, selection,
                selectionArgs, null, null, null, null);
        // The map icon is shown only when the mapping category exists but is hidden from the
        // category list. A row with is_visible = 1 does not match, so the result is false.
        boolean isVisible = cursor.moveToFirst();
        cursor.close();
        return isVisible;
    }

    public boolean isMessagesIconVisible() {
        // Any nonzero count shows the icon.
        return getMessagesCount() != 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue and loader must exist before the header image asks for its URL a few lines
        // below.
        mRequestQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

        setTitle(getChannelString(ChannelColumns.TITLE));

        String backgroundUrl = getChannelString(ChannelColumns.BACKGROUND_URL);
        String headerUrl = getChannelString(ChannelColumns.HEADER_URL);
        // The header is added only for a non-empty URL. It is added before the list so that it
        // sits on top.
        if (!TextUtils.isEmpty(headerUrl)) {
            getHeaderImageView().setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            getHeaderImageView().setImageUrl(headerUrl, mImageLoader);
            getLayout().addView(getHeaderImageView());
        }

        getAbsListView().setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        getLayout().addView(getAbsListView());

        // Download background image.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            // On failure the stack trace is printed and the list keeps its default background.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            };
            // parseNetworkResponse runs on a Volley worker thread. deliverResponse then runs on
            // the main thread, where it is safe to set the list's background.
            mRequestQueue.add(new Request<Drawable>(Request.Method.GET,
                    backgroundUrl, errorListener) {
                @Override
                protected void deliverResponse(Drawable response) {
                    AbsListView listView = getAbsListView();
                    listView.setBackgroundDrawable(response);
                }

                @Override
                protected Response<Drawable> parseNetworkResponse(
                        NetworkResponse networkResponse) {
                    byte[] data = networkResponse.data;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                            data.length);
                    // Scale the height with the width to keep the aspect ratio.
                    Drawable d = new BitmapDrawable(getResources(), bitmap) {
                        @Override  
                        protected void onBoundsChange(Rect bounds) {
                            // The right edge serves as the width, and the height follows the
                            // image's ratio. For an 800x400 image with bounds.right = 1080, bottom
                            // becomes 1080 * 400 / 800 = 540.
                            bounds.bottom = bounds.right * getIntrinsicHeight()
                                    / getIntrinsicWidth();
                            super.onBoundsChange(bounds);
                        }
                    };
                    // The cache entry comes from the response headers, so Volley caches the image
                    // according to them.
                    Cache.Entry entry = HttpHeaderParser
                            .parseCacheHeaders(networkResponse);
                    return Response.success(d, entry);
                }
            });
        }

        // The content view is set only after the header and list have been added to the layout.
        setContentView(getLayout());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel, menu);
        // Multiplying each channel by white and then adding white saturates red, green and blue to
        // 255. A pixel of (30, 60, 90) becomes (255, 255, 255), so every icon is drawn white in
        // its own shape.
        ColorFilter filter = new LightingColorFilter(Color.WHITE, Color.WHITE);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only the messages and map items have conditional visibility. Every item's icon is
            // tinted whether it is visible or not.
            switch (item.getItemId()) {
            case R.id.action_messages:
                item.setVisible(isMessagesIconVisible());
                break;
            case R.id.action_map:
                item.setVisible(isMapIconVisible());
                break;
            }
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.setColorFilter(filter);
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The id is the category row's _id, which CursorAdapter supplies, passed on as a string.
        startCategoryActivity(Long.toString(id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item handled here is reported as consumed. Other items go to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
        case R.id.action_about:
            // If there is an about category it opens like any other category. If not,
            // AboutActivity shows the channel's short description in the "text" extra.
            String id = getCategoryIdBySlug(ABOUT_CATEGORY_SLUG);
            if (id != null) {
                startCategoryActivity(id);
            } else {
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("text",
                        getChannelString(ChannelColumns.SHORT_DESCRIPTION));
                startActivity(intent);
            }
            break;

        case R.id.action_favorites:
            Intent intent = new Intent(this, FavoriteActivity.class);
            startActivity(intent);
            break;

        case R.id.action_messages:
            // The messages item is visible only when getMessagesCount is nonzero, as set in
            // onCreateOptionsMenu.
            startCategoryActivity(getCategoryIdBySlug(MESSAGES_CATEGORY_SLUG));
            break;

        case R.id.action_map:
            // The intent declared in the favorites case is in scope for the whole switch block.
            // Each later case assigns it before use.
            intent = new Intent(this, MappingActivity.class);
            startActivity(intent);
            break;

        case R.id.action_weather:
            startItemActivity("873534");
            break;

        case R.id.action_search:
            intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            break;

        default:
            consumed = super.onOptionsItemSelected(item);
            break;
        }
        return consumed;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley's cancelAll(Object) cancels the queued requests whose tag equals the given
        // object.
        mRequestQueue.cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        // The queue was created for this activity alone, so it is stopped here before the activity
        // is torn down.
        mRequestQueue.stop();
        super.onDestroy();
    }

    /**
     * Each row holds a name text and an icon image in one RelativeLayout. bindView shows exactly
     * one of them: the icon if the row has an icon URL, otherwise the name.
     */
    private class ChannelCursorAdapter extends CursorAdapter {
        public ChannelCursorAdapter(Context context, Cursor c) {
            // Passing false turns off automatic requery of the cursor.
            super(context, c, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String url = cursor.getString(cursor
                    .getColumnIndex(CategoryColumns.ICON_URL));
            NetworkImageView imageView = (NetworkImageView) view
                    .findViewById(R.id.image);
            // The URL is set before the empty check, so a reused row view is always given this
            // row's URL, even an empty one.
            imageView.setImageUrl(url, mImageLoader);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            if (TextUtils.isEmpty(url)) {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(cursor.getString(cursor
                        .getColumnIndex(CategoryColumns.NAME)));
            } else {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            TextView textView = new TextView(context);
            // The ids R.id.text1 and R.id.image let bindView find the two children of any row
            // built here.
            textView.setId(R.id.text1);
            textView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextAppearance(context,
                    android.R.style.TextAppearance_Large);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            NetworkImageView imageView = new NetworkImageView(context);
            imageView.setId(R.id.image);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout layout = new RelativeLayout(context);
            // The row root uses AbsListView.LayoutParams because its parent is the ListView or
            // GridView.
            layout.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(textView);
            layout.addView(imageView);
            return layout;
        }
    }
}
