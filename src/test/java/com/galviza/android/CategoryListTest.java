/*
 * Tests the category list against the sample channel: each category's default grouping,
 * nearest-first order once a location is set, which rows open items, the filter dialog that
 * reopens the list in a chosen grouping, and the drilldown screen that lists tags. Each test
 * launches CategoryActivity with category, subcategory and tag extras through open, and reads the
 * text of every row, section headers included, through rows.
 */
package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class CategoryListTest extends AppTestCase {
    /**
     * Subcategory and tag are added only when a subcategory is given, so a null subcategory leaves
     * the activity to pick its default grouping; the tag is passed even when null.
     */
    private static CategoryActivity open(String category, String subcategory, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra(CategoryActivity.EXTRA_CATEGORY, category);
        if (subcategory != null) {
            intent.putExtra(CategoryActivity.EXTRA_SUBCATEGORY, subcategory);
            intent.putExtra(CategoryActivity.EXTRA_TAG, tag);
        }
        return launch(CategoryActivity.class, intent);
    }

    /**
     * Renders every adapter position, headers included, with the list as parent, so the strings
     * are what the screen shows.
     */
    private static List<String> rows(CategoryActivity activity) {
        ListView list = activity.getListView();
        return rows(list.getAdapter(), list);
    }

    @Test
    public void listsItemsInEachOrderUnderSectionTitles() {
        // Shops' default mostrecent falls back to alpha.
        assertEquals(Arrays.asList("Alphabetical", "Book Nook", "Net Loft", "Tower Gifts"), rows(open("3", null, null)));
        // Events default to event date: from today on, once per date, the past one left out.
        assertEquals(Arrays.asList("By Date", "Jazz Night", "Summer Fair", "Summer Fair"), rows(open("2", null, null)));
        // Restaurants default to distance: without a fix all by name under Unknown Distance.
        assertEquals(Arrays.asList("Unknown Distance", "Anchor Pizza", "Blue Door Cafe", "Corner Deli",
                "Harbour Grill", "Menu Card"), rows(open("1", null, null)));
        // A subcategory: a section per value, each item once.
        assertEquals(Arrays.asList("Cafe", "Blue Door Cafe", "Italian", "Anchor Pizza", "Seafood", "Harbour Grill"),
                rows(open("1", "cuisine", null)));
        // With a tag as well as a subcategory, only the section for that value is listed.
        assertEquals(Arrays.asList("Italian", "Anchor Pizza"), rows(open("1", "cuisine", "Italian")));
    }

    @Test
    public void distanceOrderPutsNearestFirstWithAFix() {
        // With a last known GPS fix, items that get a distance come first by nearness; the rest
        // stay under Unknown Distance after them.
        setLocation(40.89, -74.29);
        assertEquals(Arrays.asList("By Distance", "Blue Door Cafe", "Anchor Pizza", "Harbour Grill",
                "Unknown Distance", "Corner Deli", "Menu Card"), rows(open("1", null, null)));
    }

    @Test
    public void tappingAnItemOpensItAndAHeaderNothing() {
        CategoryActivity activity = open("3", null, null);
        ListView list = activity.getListView();
        // Position 0 is the Alphabetical header, so clicking it starts nothing.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertNull(target(next(activity)));
        // Position 2 is Net Loft, the second shop under the header, whose item id 302 travels in
        // the extra.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Intent item = next(activity);
        assertEquals(ItemActivity.class.getName(), target(item));
        assertEquals("302", item.getStringExtra(ItemActivity.EXTRA_ITEM));
    }

    @Test
    public void filterReopensTheListInTheChosenOrder() {
        CategoryActivity activity = open("2", null, null);
        Menu menu = menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_filter));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Group items by...", shadowOf(dialog).getTitle().toString());
        ListView choices = dialog.getListView();
        assertEquals(Arrays.asList("Event Date", "Distance", "Alphabetical"), rows(choices.getAdapter(), choices));
        // The checked choice is the current grouping, Event Date, the events' default.
        assertEquals(0, choices.getCheckedItemPosition());
        // Choosing Alphabetical reopens the list with subcategory alpha; unlike the date order,
        // the past event Old Market is listed and Summer Fair appears once.
        shadowOf(dialog).clickOnItem(2);
        Intent reopened = next(activity);
        assertEquals("alpha", reopened.getStringExtra(CategoryActivity.EXTRA_SUBCATEGORY));
        assertEquals(Arrays.asList("Alphabetical", "Jazz Night", "Old Market", "Summer Fair"),
                rows(launch(CategoryActivity.class, reopened)));

        // A plain category offers its subcategories too.
        activity = open("1", "cuisine", null);
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_filter));
        choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(Arrays.asList("Distance", "Alphabetical", "Cuisine"), rows(choices.getAdapter(), choices));
        // For restaurants the choices add the category's subcategories, and the open cuisine
        // grouping is checked, at position 2.
        assertEquals(2, choices.getCheckedItemPosition());
    }

    @Test
    public void drilldownListsTagsWithIconsAndOpensATaggedList() {
        // The drilldown intent comes from ChannelActivity, which sends shops there grouped by
        // district.
        ChannelActivity channel = launch(ChannelActivity.class, new Intent());
        channel.startCategoryActivity("3");
        DrilldownActivity activity = launch(DrilldownActivity.class, next(channel));
        ListView list = activity.getListView();
        assertEquals(Arrays.asList("Harbour", "Old Town"), rows(list.getAdapter(), list));
        View harbour = list.getAdapter().getView(0, null, list);
        View oldTown = list.getAdapter().getView(1, null, list);
        // table_textcolor is RRGGBBAA: 202040E6.
        assertEquals(0xE6202040, ((TextView) oldTown.findViewById(R.id.category_list_item_name)).getCurrentTextColor());
        // Harbour has no icon, so its icon view has no background; Old Town's comes from its
        // drawable resource.
        assertNull(harbour.findViewById(R.id.category_list_item_icon).getBackground());
        Drawable icon = oldTown.findViewById(R.id.category_list_item_icon).getBackground();
        assertEquals(R.drawable.subcat_46bdfc77, shadowOf(icon).getCreatedFromResId());
        // Clicking Old Town passes its name as the tag, and the reopened list shows only that
        // section.
        list.performItemClick(oldTown, 1, 0);
        Intent tagged = next(activity);
        assertEquals("Old Town", tagged.getStringExtra(CategoryActivity.EXTRA_TAG));
        assertEquals(Arrays.asList("Old Town", "Book Nook", "Tower Gifts"), rows(launch(CategoryActivity.class, tagged)));
    }
}
