/*
 * Checks under Robolectric that a shop fragment attached to a bare activity creates its temporary
 * image and audio upload files as real files, with the image file placed in the activity's cache
 * folder.
 */
package org.telegram.Animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.Animations.shop.ShopFragment;

@RunWith(RobolectricTestRunner.class)
public class AbsFragmentTest {

    @Test
    public void tempUploadFilesAreMadeInTheCacheFolder() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ShopFragment shop = ShopFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commit();
        // A commit is asynchronous, so idling the main looper runs the pending transaction and the
        // fragment is attached before its file names are requested.
        ShadowLooper.idleMainLooper();

        File image = new File(shop.generateTempImageFileName());
        assertTrue(image.isFile());
        assertEquals(activity.getCacheDir(), image.getParentFile());
        // Only the image name is checked for its suffix and folder; for audio the test only
        // requires that the file exists.
        assertTrue(image.getName().endsWith(".img"));
        assertTrue(new File(shop.generateTempAudioFileName()).isFile());
    }
}
