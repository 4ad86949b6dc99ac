/*
 * Shows one item from the local "item" table, chosen by the id in the launching intent. If the
 * item has a content URL, it hands that URL to another app and closes; otherwise it renders the
 * item's HTML detail in a WebView and offers an options menu for map, call, web, share, favorite
 * and check-in. Item columns are read through one cached cursor that is queried on first use and
 * closed in onStop, so any getter called after a stop runs the query again. When the coupon-book
 * resource flag is set, a CouponBook decides whether the redeem button is offered or shown as
 * already redeemed.
 */
package com.galviza.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ItemActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key holding the item's _id as a string; the cursor query binds this value, so
	 * it must be read before any item column is fetched.
	 */
	public static final String EXTRA_ITEM = "id";

	private Cursor mItemCursor = null;
	private String mItemId = null;
	/**
	 * Created only when the coupon-book flag is on; both coupon button methods dereference it, so
	 * they must not run otherwise.
	 */
	private CouponBook mCouponBook = null;
	private WebView mWebView;

	/**
	 * Offers redemption by wiring the click to onClick and showing the book number offset by 8000,
	 * so book id 5 reads "Book #8005".
	 */
	private void activateCouponButton() {
		Button couponButton = (Button) findViewById(R.id.item_activity_coupon_button);
		couponButton.setOnClickListener(this);
		couponButton.setText(String.format("Redeem now (Book #%d)", mCouponBook.getBookId() + 8000));
		couponButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles the item's favorite row. A successful insert means it was not yet a favorite, so
	 * true is returned; any SQLException from the insert is taken to mean it already was, so the
	 * row is deleted and false is returned.
	 */
	public boolean addToFavorites() {
		boolean isFavorite = true;

		String item = getItemString("_id");
		try {
			ContentValues values = new ContentValues();
			values.put("item", item);
			getDatabase().insertOrThrow(
					"favorite",
					null,
					values);
		} catch (SQLException e) {
			getDatabase().delete(
					"favorite",
					"item = ?",
					new String[] {
							item
					});
			isFavorite = false;
		}
		return isFavorite;
	}

	/**
	 * Shows the button as a disabled record of the stored activation date; the click listener
	 * stays attached, but a disabled button delivers no clicks.
	 */
	private void deactivateCouponButton() {
		Button couponButton = (Button) findViewById(R.id.item_activity_coupon_button);
		couponButton.setEnabled(false);
		couponButton.setText(String.format("Redeemed on %s (Book #%d)",
				mCouponBook.getActivationDate(getItemId()),
				mCouponBook.getBookId() + 8000));
		couponButton.setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------------------------------------
	// Getters (database queries)
	// ---------------------------------------------------------------------------

	private Cursor getItemCursor() {
		// Queries only on first use and then reuses the cursor. mItemId must already be set, and
		// onStop clears the field so the next call queries again.
		return (mItemCursor == null) ?
			(mItemCursor = getDatabase().query(
				"item",
				new String[] {
					"_id",
					"category",
					"checkin_facebook_place",
					"checkin_item",
					"content_url",
					"detail",
					"latitude",
					"link",
					"longitude",
					"name",
					"phone"
				},
				"_id = ?",
				new String[] {
					mItemId
				},
				null,
				null,
				null)) : mItemCursor;
	}

	private float getItemFloat(String column) {
		float value = 0.0f;

		Cursor itemCursor = getItemCursor();
		// With no matching row the default 0.0 is returned, which the menu treats the same as a
		// missing coordinate.
		if (itemCursor.moveToFirst())
			value = itemCursor.getFloat(itemCursor.getColumnIndex(column));

		return value;
	}

	private String getItemId() {
		return mItemId;
	}

	private String getItemString(String column) {
		String value = null;

		Cursor itemCursor = getItemCursor();
		// Stays null when no row matches the id; callers check for null or empty before use.
		if (itemCursor.moveToFirst()) {
			value = itemCursor.getString(itemCursor.getColumnIndex(column));
		}

		return value;
	}

	private WebView getWebView() {
		// Built once; the client installed here decides which links go to other handlers and which
		// the page loads itself.
		if (mWebView == null) {
			mWebView = (WebView) findViewById(R.id.item_activity_webview);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean overriding = true;

					// A link such as "item:42" splits on ":" into "item" and "42", and item 42
					// opens in a new ItemActivity.
					if (url.startsWith("item:")) {
						startItemActivity(url.split(":")[1]);
					} else if (url.startsWith("geo:")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else if (url.startsWith("mailto:")) {
						startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
					} else if (url.startsWith("tel:")) {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
					} else {
						// Returning false lets the WebView load any other URL itself, while true
						// in the branches above means another activity took the link.
						overriding = false;
					}

					return overriding;
				}
			});
		}
		return mWebView;
	}

	// ---------------------------------------------------------------------------
	// Callbacks
	// ---------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the Facebook session can complete a login or permission request
		// started by publishCheckIn.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onClick (View view) {
		switch (view.getId()) {
			// Only activateCouponButton gives the coupon button this listener.
			case R.id.item_activity_coupon_button:
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("Redeem coupon?");
				dialogBuilder.setMessage("Are you sure you want to redeem this coupon now?");
				dialogBuilder.setNegativeButton("Cancel", null);
				final Context activity = this;
				dialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Redemption is recorded only from the dialog's positive button; Cancel
						// has no listener and just dismisses the dialog.
						mCouponBook.setActivationDateToNow(getItemString("_id"));
						deactivateCouponButton();
						Toast.makeText(activity, "Thank you!", Toast.LENGTH_SHORT).show();
					}
				});
				dialogBuilder.show();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_activity);

		// Must come before the first getItemString, because the cached cursor binds this id when
		// it is first queried.
		mItemId = getIntent().getStringExtra(EXTRA_ITEM);

		String itemName = getItemString("name");
		String content_url = getItemString("content_url");
		String detail = getItemString("detail");

		// A non-empty content_url takes priority over everything else, so title, detail and coupon
		// handling are all skipped.
		if (!TextUtils.isEmpty(content_url)) {
			// The item points to external content
			// Open the content URL in a viewer and close this activity
			Intent startItemActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(content_url));
			startActivity(startItemActivityIntent);
			finish();
		} else {
			// This is a normal item
			// Render the HTML detail
			// If there is a channel stylesheet, prepend that to the HTML before rendering
			if (!TextUtils.isEmpty(itemName)) {
				setTitle(itemName);
			}
			if (!TextUtils.isEmpty(detail)) {
				String css = getChannelString("css");
				if (!TextUtils.isEmpty(css)) {
					// The channel css value is concatenated in front of the detail as-is, with
					// nothing added around it.
					detail = css + detail;
				}

				// From API 16 the charset is given in the MIME type
				// Older API levels get the detail base64 encoded with a UTF-8 declaration
				if (Build.VERSION.SDK_INT >= 16) {
					getWebView().loadData(detail, "text/html;charset=utf-8", null);
				} else {
					// The XML declaration is added before encoding, so it becomes part of the
					// base64 payload the WebView decodes.
					detail = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + detail;
					detail = Base64.encodeToString(detail.getBytes(), Base64.DEFAULT);
					getWebView().loadData(detail, "text/html", "base64");
				}
			}

			// Coupon state is looked up by this item's id: if already activated, the redeemed
			// label is shown; otherwise the redeem button appears.
			if (getResources().getBoolean(R.bool.is_coupon_book)) {
				// Show the coupon button according to the redemption state of this item
				mCouponBook = new CouponBook(this);
				if (mCouponBook.isActivated(getItemId())) {
					deactivateCouponButton();
				} else {
					activateCouponButton();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.item, menu);
		// Multiplying by white keeps each channel, and adding white pushes it to the 255 cap; for
		// example, a channel of 0x40 becomes 0x40 + 0xFF, clamped to 0xFF, so every icon is drawn
		// solid white.
		LightingColorFilter lcf = new LightingColorFilter(Color.WHITE, Color.WHITE);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			switch (menuItem.getItemId()) {
				case R.id.action_map:
					// If either coordinate is exactly 0.0, the map action is hidden; this includes
					// the 0.0 returned when no row matches.
					if ((getItemFloat("latitude") == 0.0f) || (getItemFloat("longitude") == 0.0f)) {
						menuItem.setVisible(false);
					}
					break;
				case R.id.action_tel:
					// Phone and link actions are hidden only when the value is null, while the
					// check-in action is also hidden when the place string is empty.
					if (getItemString("phone") == null) {
						menuItem.setVisible(false);
					}
					break;
				case R.id.action_web:
					if (getItemString("link") == null) {
						menuItem.setVisible(false);
					}
					break;
				case R.id.action_checkin:
					String checkin_facebook_place = getItemString("checkin_facebook_place");
					if ((checkin_facebook_place == null) ||
							(checkin_facebook_place.isEmpty())) {
						menuItem.setVisible(false);
					}
					break;
			}
			Drawable drawable = menuItem.getIcon();
			if (drawable != null) {
				drawable.setColorFilter(lcf);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onOptionsItemSelected = true;

		switch (item.getItemId()) {
		case R.id.action_map:
			Intent mapIntent = new Intent(this, ItemMapActivity.class);
			mapIntent.putExtra(ItemMapActivity.EXTRA_ITEM, getItemString("_id"));
			startActivity(mapIntent);
			break;
		case R.id.action_tel:
			// ACTION_CALL places the call directly, unlike tel: links in the page, which only open
			// the dialer.
			Intent telIntent = new Intent(Intent.ACTION_CALL);
			telIntent.setData(Uri.parse("tel:" + getItemString("phone")));
			startActivity(telIntent);
			break;
		case R.id.action_web:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getItemString("link")));
			startActivity(intent);
			break;
		case R.id.action_share:
			String itemName = getItemString("name");

			// Share the item name and link as plain text
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemName);
			shareIntent.putExtra(Intent.EXTRA_TEXT, itemName + "\n" + getItemString("link"));
			startActivity(shareIntent);
			break;
		case R.id.action_favorite:
			// addToFavorites toggles, so after adding the icon offers removal, and after removing
			// it offers favoriting again.
			boolean isFavorite = addToFavorites();
			if (isFavorite) {
				item.setIcon(R.drawable.ic_action_remove);
			} else {
				item.setIcon(R.drawable.ic_action_favorite);
			}
			break;
		case R.id.action_checkin:
			publishCheckIn();
			break;
		default:
			// Any other id, such as the home button, goes to the base activity, and its return
			// value is passed through.
			onOptionsItemSelected = super.onOptionsItemSelected(item);
		}

		return onOptionsItemSelected;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Once the cursor is closed and cleared here, later getters, such as those in the check-in
		// callback, reopen it by querying again.
		if (mItemCursor != null) {
			mItemCursor.close();
			mItemCursor = null;
		}
	}

	private void publishCheckIn() {

		final Session session = Session.getActiveSession();

		// When there is no session or it already holds publish_checkins, the active session is
		// opened and used to post. Otherwise the existing session is asked for that permission,
		// and nothing is posted until the user chooses check-in again.
		if ((session == null) || session.getPermissions().contains("publish_checkins")) {
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// Posts only once the session is open; callbacks for other states do nothing.
					if (session.isOpened()) {
						float latitude = getItemFloat("latitude");
						float longitude = getItemFloat("longitude");
						Bundle params = new Bundle();
						params.putString("place", getItemString("checkin_facebook_place"));
						params.putString("message", "Checking in");
						// %f writes six decimals after a point, e.g.
						// {"longitude":-0.127000,"latitude":51.507000}.
						String coordinates = String.format(Locale.US, "{\"longitude\":%f,\"latitude\":%f}", longitude, latitude);
						params.putString("coordinates", coordinates);
						// On completion the item name is shown in a toast, and if checkin_item is
						// non-empty that item opens next.
						Request request = new Request(session, "me/checkins", params, HttpMethod.POST, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								makeToast(String.format("Checked into %s", getItemString("name")));
								String checkin_item = getItemString("checkin_item");
								if (!TextUtils.isEmpty(checkin_item)) {
									startItemActivity(checkin_item);
								}
							}
						});
						// The request runs as an async task, so the post does not block the UI
						// thread.
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				}
    		});
		} else {
			List<String> PERMISSIONS = Arrays.asList("publish_checkins");
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}
}
