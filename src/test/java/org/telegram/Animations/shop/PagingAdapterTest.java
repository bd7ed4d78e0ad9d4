/*
 * Tests the paging contract of ShopFragment.AnimationPacksAdapter. With loading on, one extra row
 * of view type 1 follows the packs; it holds no item and can't be clicked. Building that row asks
 * the listener for the next page once per page, and a null or empty page removes the row for good.
 */
package org.telegram.Animations.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.messenger.TestApplicationLoader.pack;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagingAdapterTest {

    @Test
    public void loadingRowAsksOnceForEachNextPage() {
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        ShopFragment.AnimationPacksAdapter adapter = new ShopFragment.AnimationPacksAdapter(parent.getContext(), new ArrayList<>(List.of(pack(2))));
        int[] requests = new int[1];
        // The count sits in a one-element array because a lambda may only capture effectively
        // final locals.
        adapter.setPageLoadListener(() -> requests[0]++);
        adapter.shouldShowPageLoading(true);

        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.getItemViewType(1));
        assertNull(adapter.getItem(1));
        assertFalse(adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(0));
        adapter.getView(1, null, parent);
        // Building the loading row a second time, as a re-layout may, must not ask again; a new
        // request is armed only after addPageData.
        adapter.getView(1, null, parent);
        assertEquals(1, requests[0]);

        adapter.addPageData(List.of(pack(3)));
        assertEquals(3, adapter.getCount());
        adapter.getView(2, null, parent);
        assertEquals(2, requests[0]);

        // an empty page ends the paging
        adapter.addPageData(null);
        // A null page ends the paging: the count falls from 3 to 2, and row 1 turns into a pack
        // row (type 0) holding pack 3.
        assertEquals(2, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(3, adapter.getItem(1).id);

        // no list yet: only the loading row
        adapter = new ShopFragment.AnimationPacksAdapter(parent.getContext(), null);
        adapter.shouldShowPageLoading(true);
        assertEquals(1, adapter.getItemViewType(0));
        adapter.getView(0, null, parent);
    }
}
