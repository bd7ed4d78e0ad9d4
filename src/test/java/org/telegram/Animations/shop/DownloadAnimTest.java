/*
 * Tests the DownloadAnim screen, which is opened with a pack in its "anim_pack" extra. The screen
 * shows the pack's animations in a grid and a download button whose label follows the cache and
 * the LaunchActivity download queue. A tap queues the pack id, starts UploadService with the pack
 * and shows the progress line. Each test begins as a fresh app start from TestApplicationLoader,
 * which clears the queue and the caches.
 */
package org.telegram.Animations.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.messenger.TestApplicationLoader.pack;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import java.util.Arrays;

import multi.messenger.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.telegram.Animations.AnimCache;
import org.telegram.Animations.UploadService;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadAnimTest {

    /**
     * TestApplicationLoader resets the download queue and the caches but not these Shop statics,
     * so they are cleared here before each test.
     */
    @Before
    public void forgetOutdatedPacksSeenInTheShop() {
        Arrays.fill(Shop.outdatedPackIds, 0);
        Shop.updateCount = 0;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and
     * button state exist before the first assert.
     */
    private static DownloadAnim open(AnimationPack pack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadAnim.class).putExtra("anim_pack", pack);
        return Robolectric.buildActivity(DownloadAnim.class, intent).setup().get();
    }

    /**
     * The label when the button is VISIBLE, else "none", which covers both INVISIBLE and GONE, so
     * one assert checks label and visibility together.
     */
    private static String button(DownloadAnim screen) {
        Button button = screen.findViewById(R.id.download_pack_button1);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "none";
    }

    @Test
    public void tapQueuesThePackAndStartsItsDownload() {
        DownloadAnim screen = open(pack(2));
        // Party has two animations in the catalogue, so the grid shows two cells.
        assertEquals(2, ((GridView) screen.findViewById(R.id.grid_view1)).getAdapter().getCount());
        assertEquals("Download", button(screen));
        // line is a static field of DownloadAnim, hidden until a download starts.
        assertEquals(View.INVISIBLE, DownloadAnim.line.getVisibility());

        Button download = screen.findViewById(R.id.download_pack_button1);
        download.performClick();

        // The queue starts as a new int[100] with countAnim 0 on each app start, so the first
        // tapped pack lands in slot 0 and the count becomes 1.
        assertEquals(2, LaunchActivity.AnimPackLoad[0]);
        assertEquals(1, LaunchActivity.countAnim);
        assertEquals("Downloading", download.getText().toString());
        assertFalse(download.isEnabled());
        assertEquals(View.VISIBLE, DownloadAnim.line.getVisibility());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        // Robolectric only records the started service without running it; here the test checks
        // its component and that the pack travels under "animation_pack".
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, ((AnimationPack) service.getParcelableExtra("animation_pack")).id);
    }

    @Test
    public void buttonFollowsTheCacheAndTheQueue() {
        AnimationPack installed = pack(1);
        // Version 1 matches the preinstalled copy in the cache, so no button is shown.
        installed.version = 1;
        assertEquals("none", button(open(installed)));
        // the server holds the preinstalled pack in version 2
        assertEquals("Update", button(open(pack(1))));

        // A queued id makes the button read Downloading even though the pack is also outdated.
        LaunchActivity.AnimPackLoad[0] = 1;
        assertEquals("Downloading", button(open(pack(1))));

        AnimationPack started = pack(2);
        // savePack alone, with no archives, still leaves the button on Download.
        AnimCache.getInstance().savePack(started);
        assertEquals("Download", button(open(started)));
    }
}
