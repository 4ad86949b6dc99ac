package com.galviza.android;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Keeps coupon activation dates locally and reports each activation to the coupon server under a
 * book ID for this install.
 */
public class CouponBook {
    /** URL for the beginning of all coupon book requests. */
    public static final String BASE_URL = "http://cms.vendor.example/coupons/";
    /** Key for a user's coupon book ID in Android's SharedPreferences dict. */
    public static final String PREFERENCES_KEY_BOOK_ID = "bookId";
    
    /** The context for viewing coupons. */
    private final Context mContext;
    /** The coupon activation database. */
    private final CouponBookDatabaseHelper mDatabaseHelper;
    /** The listener for request errors. */
    private final Response.ErrorListener mErrorListener;
    /** The queue for network calls, one for every coupon book of the app. */
    private static RequestQueue sRequestQueue;
    /** The queue for network calls. */
    private final RequestQueue mRequestQueue;
    
    /**
     * Create using a context.
     *
     * @param context The main context.
     */
    public CouponBook(Context context) {
        // Save the context and create the database.
        mContext = context;
        mDatabaseHelper = new CouponBookDatabaseHelper(context);

        mErrorListener = null;
        
        // Request a book ID if one doesn't yet exist.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mRequestQueue = sRequestQueue;
        // 0 is the preferences default and means no ID is stored yet. Registration is
        // asynchronous, so getBookId keeps returning 0 until the response arrives.
        if (getBookId() == 0) {
            requestBookId();
        }
    }
    
    /**
     * Get a coupon's activation date.
     * 
     * @param itemId The coupon's item id as a string.
     * @return The coupon's activation date.
     */
    public String getActivationDate(String itemId) {
        return mDatabaseHelper.getActivationDate(itemId);
    }

    /**
     * Get the book ID.
     * 
     * @return The requested book ID.
     */
    public int getBookId() {
        // mContext must be an Activity. getPreferences is per activity class, so the ID is only
        // visible from that same activity.
        Activity activity = (Activity) mContext;
        return activity.getPreferences(Context.MODE_PRIVATE).getInt(PREFERENCES_KEY_BOOK_ID, 0);
    }
    
    /**
     * Check whether the coupon is activated.
     * 
     * @param itemId The coupon's item id.
     * @return True if the coupon's active.
     */
    public boolean isActivated(String itemId) {
        // Any non-null stored date counts as activated.
        return getActivationDate(itemId) != null;
    }
    
    /**
     * Request an activation.
     *
     * @param itemId The item to activate.
     */
    private void requestActivation(String itemId) {
        // If registration has not answered yet, this URL carries book ID 0.
        String url = String.format("%sbook/%d/item/%s/activate/", BASE_URL, getBookId(), itemId);
        StringRequest request = new StringRequest(url,
            new Response.Listener<String>() {
            public void onResponse(String string) { }
        }, mErrorListener);
        mRequestQueue.add(request);
    }

    /**
     * Get a new book ID.
     */
    private void requestBookId() {
        String url = String.format("%sbook/register/", BASE_URL);
        StringRequest request = new StringRequest(url,
            new Response.Listener<String>() {
            public void onResponse(String string) {
                    // The response body must be a plain decimal integer for parseInt to accept it.
                    setBookId(Integer.parseInt(string));
            }
        }, mErrorListener);
        mRequestQueue.add(request);
    }
    
    /**
     * Set a coupon's activation date.
     * 
     * @param itemId The coupon's item id as a string.
     * @param date The coupon's activation date.
     */
    public void setActivationDate(String itemId, String date) {
        // The server call is not awaited. The local date is stored whether or not the request
        // succeeds.
        requestActivation(itemId);
        mDatabaseHelper.setActivationDate(itemId, date);
    }
    
    /**
     * Set a coupon's activation date to today's date.
     * 
     * @param itemId The coupon's item id as a string.
     */
    public void setActivationDateToNow(String itemId) {
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        // "%D" gives the strftime month/day/year form with two-digit fields.
        setActivationDate(itemId, time.format("%D"));
    }
    
    /**
     * Set the book ID.
     *
     * @param bookId The book ID.
     */
    public void setBookId(int bookId) {
        ((Activity) mContext).getPreferences(Context.MODE_PRIVATE).edit().putInt(PREFERENCES_KEY_BOOK_ID, bookId).commit();
    }
}
