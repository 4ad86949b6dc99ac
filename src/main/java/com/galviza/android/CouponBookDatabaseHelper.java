/*
 * Keeps one activation date per coupon item in a SQLite database of its own; getActivationDate
 * reads it back and setActivationDate writes or overwrites it, each opening the database on demand
 * through SQLiteOpenHelper.
 */
package com.galviza.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The coupon book's own local database: one activation date per item id.
 */
public class CouponBookDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "couponbook.db";
    private static final String TABLE = "activation";

    public CouponBookDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // item is the primary key, so an item has at most one row and setActivationDate's replace
        // overwrites it instead of failing.
        db.execSQL("CREATE TABLE activation (item TEXT PRIMARY KEY, date TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * Returns null when the item has not been activated.
     */
    public String getActivationDate(String itemId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "date" },
                "item = ?", new String[] { itemId }, null, null, null);
        // moveToFirst is false when no row matches, which gives the null for an item never
        // activated.
        String date = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return date;
    }

    public void setActivationDate(String itemId, String date) {
        ContentValues values = new ContentValues();
        values.put("item", itemId);
        values.put("date", date);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
