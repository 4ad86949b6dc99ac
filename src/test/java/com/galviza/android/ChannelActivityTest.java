/*
 * Tests the channel's home screen on the sample channel: title, header image and background, the
 * list or grid of visible categories, how each kind of category opens, and the options menu whose
 * actions show or hide by the channel's data. Tests needing a different channel rebuild it with
 * installChannel and extra SQL before building the activity.
 */
package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

public class ChannelActivityTest extends AppTestCase {
    /**
     * Children are read by position: the header image is first when the channel has one, otherwise
     * the list or grid is.
     */
    private static ViewGroup layout(ChannelActivity activity) {
        return (ViewGroup) content(activity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTitleHeaderBackgroundAndVisibleCategories() throws Exception {
        ChannelActivity activity = launch(ChannelActivity.class, new Intent());
        assertEquals("Sample Channel", activity.getTitle().toString());
        ImageView header = (ImageView) layout(activity).getChildAt(0);
        AbsListView list = (AbsListView) layout(activity).getChildAt(1);
        assertTrue(list instanceof ListView);
        // Header image and list background arrive asynchronously through the image queue, so the
        // looper runs until both have drawables.
        idleUntil(() -> header.getDrawable() != null && list.getBackground() instanceof BitmapDrawable);
        // The category with an icon shows the image; the others show their names.
        assertEquals(Arrays.asList("", "Events", "Shops", "Weather"), rows(list.getAdapter(), list));
        View restaurants = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, restaurants.findViewById(R.id.image).getVisibility());
        // Theme: tablecell_background (RRGGBB) is behind the lists.
        assertEquals(0xFFF5F5DC, ((ColorDrawable) content(launch(FavoriteActivity.class, new Intent()))
                .getBackground()).getColor());
        // Theme: navigation_background (RRGGBBAA) is drawn at the top of the action bar that is shown.
        View bar = activity.findViewById(R.id.action_bar_container);
        // Native graphics mode draws real pixels, so the top-centre pixel holds
        // navigation_background; 0xFF336699 is that color in ARGB order.
        Bitmap shown = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shown));
        assertEquals(0xFF336699, shown.getPixel(bar.getWidth() / 2, 0));
    }

    @Test
    public void showsAGridWhenTheChannelAsksForColumns() throws Exception {
        // Two columns and no header image make the grid the first child, holding all four visible
        // categories.
        installChannel("UPDATE channel SET num_columns = 2, header_image = NULL");
        // Counts Volley dispatcher threads before the screen starts, so after destroy the test can
        // wait for the count to fall back.
        long threads = volleyThreads();
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        ChannelActivity activity = controller.get();
        GridView grid = (GridView) layout(activity).getChildAt(0);
        assertEquals(2, grid.getNumColumns());
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        assertEquals(CategoryActivity.class.getName(), target(next(activity)));
        // The image queue's worker threads end with the screen.
        controller.pause().stop().destroy();
        idleUntil(() -> volleyThreads() <= threads);
    }

    @Test
    public void opensEachKindOfCategoryItsOwnWay() {
        ChannelActivity activity = launch(ChannelActivity.class, new Intent());
        // Each category id opens its own screen: 5 the map, 4 item 873534 directly, 3 (shops) the
        // drilldown by district, 1 (restaurants) the category list.
        activity.startCategoryActivity("5");
        assertEquals(MappingActivity.class.getName(), target(next(activity)));
        activity.startCategoryActivity("4");
        Intent item = next(activity);
        assertEquals(ItemActivity.class.getName(), target(item));
        assertEquals("873534", item.getStringExtra(ItemActivity.EXTRA_ITEM));
        activity.startCategoryActivity("3");
        Intent drilldown = next(activity);
        assertEquals(DrilldownActivity.class.getName(), target(drilldown));
        assertEquals("3", drilldown.getStringExtra(DrilldownActivity.EXTRA_CATEGORY));
        assertEquals("district", drilldown.getStringExtra(DrilldownActivity.EXTRA_SUBCATEGORY));
        activity.startCategoryActivity("1");
        Intent list = next(activity);
        assertEquals(CategoryActivity.class.getName(), target(list));
        assertEquals("1", list.getStringExtra(CategoryActivity.EXTRA_CATEGORY));
    }

    @Test
    public void menuShowsItsActionsByTheRulesAndOpensThem() throws Exception {
        ChannelActivity activity = launch(ChannelActivity.class, new Intent());
        Menu menu = menu(activity);
        // The sample channel has messages and a hidden mapping category, so both actions show.
        assertTrue(menu.findItem(R.id.action_messages).isVisible());
        assertTrue(menu.findItem(R.id.action_map).isVisible());
        // Parallel arrays: each action and the activity it should start; About and Weather open
        // items, Messages a category list.
        int[] actions = { R.id.action_about, R.id.action_favorites, R.id.action_messages,
                R.id.action_map, R.id.action_weather, R.id.action_search };
        String[] targets = { ItemActivity.class.getName(), FavoriteActivity.class.getName(),
                CategoryActivity.class.getName(), MappingActivity.class.getName(),
                ItemActivity.class.getName(), SearchActivity.class.getName() };
        for (int i = 0; i < actions.length; i++) {
            activity.onOptionsItemSelected(menu.findItem(actions[i]));
            assertEquals(targets[i], target(next(activity)));
        }

        // Without an about category, About shows the channel's short description; without
        // messages or a hidden mapping category, their actions hide.
        installChannel("DELETE FROM category WHERE slug = 'about'", "DELETE FROM item WHERE category = 7",
                "UPDATE category SET is_visible = 1 WHERE slug = 'mapping'");
        // The rebuilt channel is seen only by an activity built after installChannel, which also
        // cleared the cached database.
        activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_messages).isVisible());
        assertFalse(menu.findItem(R.id.action_map).isVisible());
        // With no about category, About starts AboutActivity carrying the channel's short
        // description, and that screen starts nothing further.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_about));
        Intent about = next(activity);
        AboutActivity aboutActivity = launch(AboutActivity.class, about);
        assertEquals("A sample channel for trying the app.", text(aboutActivity.findViewById(android.R.id.content)));
        assertNull(next(aboutActivity));
    }
}
