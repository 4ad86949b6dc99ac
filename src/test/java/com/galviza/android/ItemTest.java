/*
 * Tests the item screen on the sample channel: its HTML detail and link handling, reading the item
 * row once and closing it at stop, the menu actions shown for the item's data, favorites, Facebook
 * check-ins and coupon redemption. Items open by id through open, menus are built through menu and
 * driven with onOptionsItemSelected, and each started intent is read back with next.
 */
package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import standin.StandInServer;

public class ItemTest extends AppTestCase {
    private static ItemActivity open(String id) {
        return launch(ItemActivity.class, ItemActivity.EXTRA_ITEM, id);
    }

    @Test
    public void showsTheDetailWithTheChannelCssAndHandsOffLinks() {
        ItemActivity activity = open("101");
        assertEquals("Harbour Grill", activity.getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.item_activity_webview);
        // The detail is loaded as the channel's CSS in a style element followed by the item's
        // HTML.
        assertEquals("<style>body { font-family: sans-serif; }</style><p>Fresh fish daily.</p>",
                shadowOf(webView).getLastLoadData().data);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // item: links open another ItemActivity for the id after the colon; geo, mailto and tel
        // links go to other apps with the matching action; the http link returns false and stays
        // in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "item:102"));
        assertEquals("102", next(activity).getStringExtra(ItemActivity.EXTRA_ITEM));
        String[][] handedOff = { { "geo:40.7,-74.0", Intent.ACTION_VIEW },
                { "mailto:info@example.com", Intent.ACTION_SENDTO }, { "tel:5550101", Intent.ACTION_DIAL } };
        for (String[] link : handedOff) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            Intent intent = next(activity);
            assertEquals(link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://harbourgrill.example/"));

        // An item with a content URL hands it to a viewer and closes.
        activity = open("105");
        // Item 105 has a content URL, so opening it starts a viewer for that URL and finishes the
        // item screen at once.
        Intent viewer = next(activity);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://channel.sample-channels.example/menus.pdf", viewer.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theItemIsReadOnceAndItsCursorClosedAtStop() throws Exception {
        ActivityController<ItemActivity> controller = Robolectric.buildActivity(ItemActivity.class,
                new Intent().putExtra(ItemActivity.EXTRA_ITEM, "101")).setup();
        // Reads the private cursor field before and after the menu is built; the same object both
        // times shows the row is not queried again.
        Field field = ItemActivity.class.getDeclaredField("mItemCursor");
        field.setAccessible(true);
        Cursor cursor = (Cursor) field.get(controller.get());
        // The menu reads the phone from the same row, after the title and detail.
        assertTrue(menu(controller.get()).findItem(R.id.action_tel).isVisible());
        assertSame(cursor, field.get(controller.get()));
        controller.pause().stop();
        assertTrue(cursor.isClosed());
    }

    @Test
    public void menuHidesActionsWithoutDataAndStartsTheOthers() {
        // Item 104 hides the map, call, web and check-in actions but still offers share.
        Menu bare = menu(open("104"));
        for (int id : new int[] { R.id.action_map, R.id.action_tel, R.id.action_web, R.id.action_checkin }) {
            assertFalse(bare.findItem(id).isVisible());
        }
        assertTrue(bare.findItem(R.id.action_share).isVisible());

        ItemActivity activity = open("101");
        Menu menu = menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_map));
        Intent map = next(activity);
        assertEquals(ItemMapActivity.class.getName(), target(map));
        assertEquals("101", map.getStringExtra(ItemMapActivity.EXTRA_ITEM));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_tel));
        Intent call = next(activity);
        // Call uses ACTION_CALL with the item's phone, unlike the detail's tel link, which only
        // dials.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_web));
        assertEquals("http://harbourgrill.example/", next(activity).getDataString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent share = next(activity);
        assertEquals("text/plain", share.getType());
        // The shared text is the title and web address on separate lines.
        assertEquals("Harbour Grill\nhttp://harbourgrill.example/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static ListView favorites() {
        // Launches a fresh favorites screen on each call so it reads the current favorites.
        return (ListView) content(launch(FavoriteActivity.class, new Intent()));
    }

    @Test
    public void favoriteTogglesAndTheFavoritesListOpensTheItem() {
        ItemActivity activity = open("101");
        Menu menu = menu(activity);
        // Toggling on swaps the icon to the remove drawable and adds the item; toggling again
        // restores the favorite icon and leaves the favorites screen with no adapter at all, not
        // an empty one.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
        assertEquals(R.drawable.ic_action_remove, shadowOf(menu.findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        FavoriteActivity favoriteActivity = (FavoriteActivity) favorites().getContext();
        ListView list = (ListView) content(favoriteActivity);
        assertEquals(Arrays.asList("Harbour Grill"), rows(list.getAdapter(), list));
        // The favorites row starts ItemActivity for item 101.
        list.performItemClick(null, 0, 0);
        assertEquals("101", next(favoriteActivity).getStringExtra(ItemActivity.EXTRA_ITEM));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
        assertEquals(R.drawable.ic_action_favorite, shadowOf(menu.findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        assertNull(favorites().getAdapter());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void checkInPostsThePlaceThenOpensTheCheckInItem() throws Exception {
        // With no active session the check-in is posted; the request is found in the sent list at
        // the count taken before.
        Session.setActiveSession(null);
        ItemActivity activity = open("101");
        int sent = RequestAsyncTask.SENT.size();
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_checkin));
        idleUntil(() -> "Checked into Harbour Grill".equals(lastToast()));
        Request request = RequestAsyncTask.SENT.get(sent);
        assertEquals("me/checkins", request.getGraphPath());
        assertEquals(HttpMethod.POST, request.getHttpMethod());
        Bundle params = request.getParameters();
        assertEquals("place-101", params.getString("place"));
        assertEquals("Checking in", params.getString("message"));
        assertEquals("{\"longitude\":-74.000000,\"latitude\":40.700001}", params.getString("coordinates"));
        // After the post the screen opens the check-in item, 201.
        assertEquals("201", next(activity).getStringExtra(ItemActivity.EXTRA_ITEM));

        // A session without the publish permission is asked for it, and nothing is posted.
        Session session = new Session(activity);
        // A new session lacking publish_checkins gets that permission requested, and the sent
        // count stays one above the start, so nothing more was posted.
        Session.setActiveSession(session);
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_checkin));
        assertTrue(session.getPermissions().contains("publish_checkins"));
        assertEquals(sent + 1, RequestAsyncTask.SENT.size());
    }

    @Test
    public void couponIsRedeemedOnceAndReportedToTheServer() throws Exception {
        ItemActivity first = open("102");
        // The first opening of a coupon item gets a book id from the server and keeps it in the
        // activity's preferences; the test waits for it, then checks it matches the last id the
        // server handed out.
        idleUntil(() -> first.getPreferences(Context.MODE_PRIVATE).getInt(CouponBook.PREFERENCES_KEY_BOOK_ID, 0) != 0);
        int bookId = StandInServer.lastBookId();
        assertEquals(bookId, first.getPreferences(Context.MODE_PRIVATE).getInt(CouponBook.PREFERENCES_KEY_BOOK_ID, 0));

        // Counted before the second coupon screen, so the final check can show that screen added
        // no Volley workers.
        long threads = volleyThreads();
        ItemActivity activity = open("102");
        Button button = (Button) activity.findViewById(R.id.item_activity_coupon_button);
        // The button shows the book number as 8000 plus the book id, e.g. id 5 reads Book #8005.
        assertEquals("Redeem now (Book #" + (8000 + bookId) + ")", button.getText().toString());
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redeem coupon?", shadowOf(dialog).getTitle().toString());
        // Cancelling leaves the button enabled and the coupon unredeemed.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(button.isEnabled());

        button.performClick();
        // Confirming stores today's date, disables the button, thanks the user and reports
        // bookId/102 to the server's activations.
        press(DialogInterface.BUTTON_POSITIVE);
        // Today by the device's clock, which Robolectric keeps.
        String redeemed = "Redeemed on " + new SimpleDateFormat("MM/dd/yy").format(new Date(ShadowSystem.currentTimeMillis()))
                + " (Book #" + (8000 + bookId) + ")";
        assertEquals(redeemed, button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals("Thank you!", lastToast());
        idleUntil(() -> StandInServer.ACTIVATIONS.contains(bookId + "/102"));

        // A new screen for the same item shows the stored redemption, still disabled.
        Button reopened = (Button) open("102").findViewById(R.id.item_activity_coupon_button);
        assertEquals(redeemed, reopened.getText().toString());
        assertFalse(reopened.isEnabled());
        // Every coupon book shares one request queue.
        assertTrue(volleyThreads() <= threads);
    }
}
