/*
 * Drives three fragment screens under Robolectric against the local AnimationsServer that
 * TestApplicationLoader starts. ShopFragment pages through its all, free and top tabs, rebuilds
 * its list after detach and attach, and opens a pack or the settings. AnimPackDownloadActivity
 * takes its button from Download through progress to hidden as UploadService work is handled by
 * hand, and offers Update for the outdated Classic. ShopSettingsActivity shows its bar and goes
 * back. Clicks idle the main looper so that posted UI work runs before the asserts; network
 * answers are awaited with waitUntil.
 */
package org.telegram.Animations.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.Animations.shop.ShopTest.allPagesLoaded;
import static org.telegram.Animations.shop.ShopTest.row;
import static org.telegram.messenger.TestApplicationLoader.cachedWithoutArchives;
import static org.telegram.messenger.TestApplicationLoader.pack;
import static org.telegram.messenger.TestApplicationLoader.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import multi.messenger.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.Animations.UploadService;
import org.telegram.Animations.model.AnimationPack;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentsTest {

    /**
     * Buttons work here too, since Button extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs whatever the click posted to it, such as updates sent through
     * AndroidUtilities.runOnUIThread, which posts to the main Handler.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shopFragmentPagesThroughItsTabsAndOpensPacksAndSettings() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ShopFragment shop = ShopFragment.newInstance();
        // commit() only schedules the transaction; it runs on the idle below, and before that the
        // fragment's views can't be found.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commit();
        ShadowLooper.idleMainLooper();
        ListView firstView = activity.findViewById(R.id.list_view);
        assertEquals("Shop", text(activity, R.id.navigation_bar_caption));

        // The server sends pages of PAGE_SIZE 2. Offsets 0 and 2 each give two packs and offset 4
        // gives an empty page that ends the paging, so once the loading row is gone the count is
        // 4.
        waitUntil(() -> allPagesLoaded(firstView.getAdapter()));
        assertEquals(4, firstView.getAdapter().getCount());

        // its view made again, as on coming back from the back stack, lists the packs loaded before
        activity.getSupportFragmentManager().beginTransaction().detach(shop).commit();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().beginTransaction().attach(shop).commit();
        ShadowLooper.idleMainLooper();
        ListView listView = activity.findViewById(R.id.list_view);
        waitUntil(() -> allPagesLoaded(listView.getAdapter()));
        assertEquals(4, listView.getAdapter().getCount());

        // The free tab keeps packs whose price_in_dollars is 0 (Classic and Party); one page of
        // two, then an empty page, ends its paging.
        click(activity, R.id.free_container);
        waitUntil(() -> allPagesLoaded(listView.getAdapter()));
        assertEquals(2, listView.getAdapter().getCount());
        // Classic is in the cache at an older version than the server's, so it reads Downloaded
        // with the update label shown.
        assertEquals("Classic: Downloaded (update)", row(listView, 0));
        assertEquals("Party: Free", row(listView, 1));

        // the top list comes in one answer, by downloads
        click(activity, R.id.top_container);
        waitUntil(() -> allPagesLoaded(listView.getAdapter()));
        // The top answer holds TOP_SIZE 3 packs sorted by downloads, highest first, with no
        // loading row left.
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("Party: Free", row(listView, 0));
        assertEquals("Sport: 1.99$", row(listView, 2));

        // Row 0 of the top list is Party (id 2). In the fragment a row opens
        // AnimPackDownloadActivity with the pack, where Shop opens DownloadAnim.
        listView.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimPackDownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, ((AnimationPack) started.getParcelableExtra("anim_pack")).id);

        click(activity, R.id.navigation_bar_right_icon);
        assertEquals(ShopSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packDownloadFragmentShowsThePackAndCountsItsDownload() {
        AnimationPack party = pack(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimPackDownloadActivity.class).putExtra("anim_pack", party);
        AnimPackDownloadActivity activity = Robolectric.buildActivity(AnimPackDownloadActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Party", text(activity, R.id.navigation_bar_caption));
        assertEquals("Balloons and confetti", text(activity, R.id.pack_description));
        assertEquals(2, ((GridView) activity.findViewById(R.id.grid_view)).getAdapter().getCount());
        assertEquals("Download", text(activity, R.id.download_pack_button));

        click(activity, R.id.download_pack_button);
        assertEquals("Downloading", text(activity, R.id.download_pack_button));
        // The service intent is only recorded; it is handled by hand below so the test sets the
        // order of the steps.
        Intent packDownload = shadowOf(activity).getNextStartedService();
        assertEquals(UploadService.class.getName(), packDownload.getComponent().getClassName());

        // the download saves the pack, then each archive: one of two is 50 %
        cachedWithoutArchives(2);
        // With the pack and both its animations cached, handling the archive of the first
        // animation alone completes one of two, so the progress reads 50%.
        Intent first = new Intent().putExtra(UploadService.PARAM_ANIMATION, party.animationList.get(0));
        Robolectric.buildIntentService(UploadService.class, first).create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertEquals("Downloading 50%", text(activity, R.id.download_pack_button));

        // Handling the recorded pack intent completes the download, and the button is hidden.
        Robolectric.buildIntentService(UploadService.class, packDownload).create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.download_pack_button).getVisibility());

        click(activity, R.id.navigation_bar_left_icon);
        assertTrue(activity.isFinishing());

        // the preinstalled Classic is outdated: Update starts its download too
        AnimationPack classic = pack(1);
        // The same intent is reused with the extra replaced, so the new activity opens Classic.
        intent.putExtra("anim_pack", classic);
        activity = Robolectric.buildActivity(AnimPackDownloadActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Update", text(activity, R.id.download_pack_button));
        click(activity, R.id.download_pack_button);
        assertEquals("Downloading", text(activity, R.id.download_pack_button));
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(UploadService.class.getName(), update.getComponent().getClassName());
        // The update request carries the version read from the server's catalogue, not the older
        // cached one.
        assertEquals(classic.version, ((AnimationPack) update.getParcelableExtra(UploadService.PARAM_ANIMATION_PACK)).version);

        Robolectric.buildIntentService(UploadService.class, update).create().handleIntent();
        // A newly built activity over the same intent shows no button, which checks that the
        // handled update left Classic current in the cache.
        activity = Robolectric.buildActivity(AnimPackDownloadActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.download_pack_button).getVisibility());
    }

    @Test
    public void settingsFragmentShowsItsCaptionAndChangeAndGoesBack() {
        ShopSettingsActivity activity = Robolectric.buildActivity(ShopSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The bar shows a caption and a right text "Change", which must be VISIBLE as well as set.
        assertEquals("Shop settings", text(activity, R.id.navigation_bar_caption));
        assertEquals("Change", text(activity, R.id.navigation_bar_right_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_bar_right_text).getVisibility());

        click(activity, R.id.navigation_bar_left_icon);
        assertTrue(activity.isFinishing());
    }
}
