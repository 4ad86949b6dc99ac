/*
 * Reads colours once from the first row of the channel table into static fields shared by every
 * caller, and helpers apply them to views. A colour value of 0 means unset and the helpers then
 * leave the view's own colour alone. init must run with an open database before the helpers take
 * effect.
 */
package com.galviza.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class Theme {
  private static boolean sIsInitialized = false;

  private static int contentBackground;
  private static int navigationBackground;
  private static int tableTextColor;
  private static int tableCellBackground;
  private static int tableBackground;
  private static int newItemDotColor;
  private static int homeRolloverColor;
  private static int selectedTableCellBackground;
  private static int tableStatusForeground;

  private static int parseColor(String colorString) {
    if (colorString != null && !colorString.isEmpty()) {
      // Move the trailing alpha byte to the front: RRGGBBAA -> AARRGGBB
      if (colorString.length() == 8) {
        colorString = colorString.substring(6) + colorString.substring(0, 6);
      }
      return Color.parseColor('#' + colorString);
    } else {
      // Null or empty gives 0, the same as unset, and so does "00000000".
      return 0;
    }
  } 
  
  public static void init(SQLiteDatabase db) {
    if (!sIsInitialized) {
      Cursor cursor = db.query("channel", null, null, null, null, null, null);
      // With an empty table the flag stays false, so a later init queries again.
      if (cursor.moveToFirst()) {
        navigationBackground = parseColor(cursor.getString( 
            cursor.getColumnIndex("navigation_background")));
        tableCellBackground = parseColor(cursor.getString( 
            cursor.getColumnIndex("tablecell_background")));
        tableTextColor = parseColor(cursor.getString(
            cursor.getColumnIndex("table_textcolor")));
        sIsInitialized = true;
      }
      cursor.close();
    }
  }
  
  public static boolean isInitialized() {
    return sIsInitialized;
  }
  
  public static void setTableTextColor(TextView textView) {
    if (tableTextColor != 0) {
      textView.setTextColor(tableTextColor);
    }
  }
  public static void setBannerBackground(View view) {
    if (navigationBackground != 0) {
      view.setBackgroundColor(navigationBackground);
    }
  }
  
  public static void setListViewBackground(ListView listView) {
    if (tableCellBackground != 0) {
      listView.setBackgroundColor(tableCellBackground);
      // The cache hint is set to the same colour so the list keeps that background while
      // scrolling.
      listView.setCacheColorHint(tableCellBackground);
    }
  }
  
  public static int getNavigationBackground() {
    return navigationBackground;
  }
}
