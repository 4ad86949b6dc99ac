/*
 * Checks search: each query typed refills the list with matching names, an empty query empties it,
 * a tapped row opens ItemActivity for that item, and submitting a query that matches nothing shows
 * a toast.
 */
package com.galviza.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SearchTest extends AppTestCase {
    @Test
    public void typingListsMatchesAndATapOpensOne() {
        SearchActivity activity = launch(SearchActivity.class, new Intent());
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(activity).findItem(R.id.menu_search));
        ListView list = activity.getListView();
        search.setQuery("ar", false);
        // "ar" matches anywhere in a name: Harbour, Card and Market.
        assertEquals(Arrays.asList("Harbour Grill", "Menu Card", "Old Market"), rows(list.getAdapter(), list));
        search.setQuery("", false);
        assertEquals(Collections.emptyList(), rows(list.getAdapter(), list));
        search.setQuery("cafe", false);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertEquals("102", next(activity).getStringExtra(ItemActivity.EXTRA_ITEM));
        // The true argument submits the query instead of only typing it.
        search.setQuery("xyzzy", true);
        assertEquals("Nothing happens.", lastToast());
    }
}
