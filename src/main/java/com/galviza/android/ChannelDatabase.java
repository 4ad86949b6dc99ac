/*
 * Names the tables and columns of the SQLite file gla.db and opens it at version 1. onCreate and
 * onUpgrade are empty, so the helper creates no tables and runs no upgrade steps, and queries
 * through it rely on tables already present in the file. Column names for item and category rows
 * are bare, while the subcategory and tag columns carry their table name as a prefix.
 */
package com.galviza.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ChannelDatabase extends SQLiteOpenHelper {
    /**
     * Table names. TAG names the subcategory_value table.
     */
    static interface Tables {
        static final String CHANNELS = "channel";
        static final String CATEGORIES = "category";
        static final String ITEM = "item";
        static final String SUBCATEGORY = "subcategory";
        static final String TAG = "subcategory_value";
    }

    /**
     * Extending BaseColumns adds the _ID and _COUNT names to the channel columns.
     */
    static interface ChannelColumns extends BaseColumns {
        /** URL for the channel's page background image. */
        public static final String BACKGROUND_URL = "body_image";
        /** CSS file. */
        public static final String CSS = "css";
        /** URL for the channel header image. */
        public static final String HEADER_URL = "header_image";
        /** Number of columns (list view vs grid view). */
        public static final String NUM_COLUMNS = "num_columns";
        /** Short channel or app description. */
        public static final String SHORT_DESCRIPTION = "short_description";
        /** Channel or app title. */
        public static final String TITLE = "title";
    }

    static interface CategoryColumns extends BaseColumns {
        /**
         * CATEGORY_TYPE and TYPE both name the same category_type column.
         */
        public static final String CATEGORY_TYPE = "category_type";
        /** Default subcategory tag. */
        public static final String DEFAULT_SUBCATEGORY = "default_subcategory";
        /** URL for category icon. */
        public static final String ICON_URL = "icondata_640";
        /** Category display in application. */
        public static final String IS_VISIBLE = "is_visible";
        /** Name of the category. */
        public static final String NAME = "name";
        /** Slug for the category. */
        public static final String SLUG = "slug";
        public static final String TYPE = "category_type";
    }

    /**
     * Bare column names for the item table.
     */
    static interface ItemColumns extends BaseColumns {
        public static final String CATEGORY = "category";
        public static final String CHECKIN_FACEBOOK_PLACE = "checkin_facebook_place";
        public static final String CONTENT_URL = "content_url";
        public static final String DETAIL = "detail";
        public static final String LATITUDE = "latitude";
        public static final String LINK = "link";
        public static final String LONGITUDE = "longitude";
        public static final String NAME = "name";
        public static final String PHONE = "phone";
        public static final String TEASER = "teaser";
    }

    /**
     * Each name is prefixed with its table, such as "subcategory.name", so it stays unambiguous in
     * joins. SLUG maps to the subcategory's _id column.
     */
    static interface SubcategoryColumns extends BaseColumns {
        public static final String CATEGORY = Tables.SUBCATEGORY + ".category";
        public static final String DRILLDOWN = Tables.SUBCATEGORY + ".drilldown";
        public static final String NAME = Tables.SUBCATEGORY + ".name";
        public static final String SLUG = Tables.SUBCATEGORY + "." + BaseColumns._ID;
    }

    static interface TagColumns extends BaseColumns {
        /**
         * These expand to "subcategory_value.subcategory" and "subcategory_value.name".
         */
        public static final String SUBCATEGORY = Tables.TAG + "." + Tables.SUBCATEGORY;
        public static final String TAG = Tables.TAG + ".name";
    }

    public static final String DATABASE_NAME = "gla.db";

    public ChannelDatabase(Context context) {
        // A null cursor factory means the default cursors are used. The version is fixed at 1, so
        // onUpgrade is never called.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
