/*
 * Tests the Shop activity's pack list end to end against the local server. It waits for every
 * page, checks each row's name, status and update flag, then checks that a tap opens DownloadAnim
 * with the whole pack and that home returns to LaunchActivity. allPagesLoaded and row are shared
 * with ShopFragmentsTest.
 */
package org.telegram.Animations.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.messenger.TestApplicationLoader.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import multi.messenger.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The loading row's item is null, so a non-null last item means paging has ended. The count
     * check keeps getItem(-1) from being called before the first page arrives.
     */
    static boolean allPagesLoaded(ListAdapter adapter) {
        return adapter.getCount() > 0 && adapter.getItem(adapter.getCount() - 1) != null;
    }

    static String row(ListView listView, int position) {
        // The row is built fresh with no view to recycle, so any position can be read whether or
        // not the ListView has laid it out.
        View row = listView.getAdapter().getView(position, null, listView);
        boolean update = row.findViewById(R.id.update_label).getVisibility() == View.VISIBLE;
        return ((TextView) row.findViewById(R.id.pack_name)).getText() + ": "
                + ((TextView) row.findViewById(R.id.pack_status)).getText() + (update ? " (update)" : "");
    }

    @Test
    public void listsEveryPageOfPacksWithTheirStatusAndOpensThem() {
        Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
        ListView listView = shop.findViewById(R.id.listView2);
        waitUntil(() -> allPagesLoaded(listView.getAdapter()));

        // two pages of two packs, then an empty page ends the paging
        assertEquals(4, listView.getAdapter().getCount());
        assertEquals("Classic: Downloaded (update)", row(listView, 0));
        assertEquals("Party: Free", row(listView, 1));
        assertEquals("Love: 0.99$", row(listView, 2));
        assertEquals("Sport: 1.99$", row(listView, 3));

        // Position 1 is Party (id 2); its extra holds both animations, so Shop passes the pack
        // whole, as listed.
        listView.performItemClick(null, 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadAnim.class.getName(), started.getComponent().getClassName());
        AnimationPack pack = started.getParcelableExtra("anim_pack");
        assertEquals(2, pack.id);
        assertEquals(2, pack.animationList.size());

        shop.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(LaunchActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity follows the home item; a second started activity would show up
        // here.
        assertNull(shadowOf(shop).getNextStartedActivity());
    }
}
