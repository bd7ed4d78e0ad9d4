/*
 * Exercises the asynchronous sprite loaders: one builds a sprite from a cached animation's
 * archive, the other builds one from the app's assets by name. Each test starts a task whose
 * callbacks store the sprite, its bitmaps keyed by atlas file name, or a failure flag in atomic
 * fields, then polls until a callback has run. The loaded sprite is checked frame by frame and
 * read back from the cache. It is then played in a grid view until its listener reports the end,
 * both before and after the view is detached and reattached.
 */
package org.telegram.Animations.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.messenger.TestApplicationLoader.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Animations.AnimCache;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.shop.AnimImageViewForGrid;

@RunWith(RobolectricTestRunner.class)
public class LoadSpriteTaskTest {

    /**
     * Atomics let the callbacks publish results that the polling test then reads.
     */
    private final AtomicReference<AnimationSprite> result = new AtomicReference<>();
    private final AtomicReference<Map<String, Bitmap>> bitmaps = new AtomicReference<>();
    private final AtomicBoolean failed = new AtomicBoolean();

    // the archives hold three frames, listed as 2, 1, 3, in one 64x64 atlas; frame 3 is rotated
    private static void assertFrames(String name, AnimationSprite sprite) {
        assertEquals(1, sprite.atlases.size());
        assertEquals(name + ".1.png", sprite.atlases.get(0).fileName);
        assertEquals(64, sprite.atlases.get(0).height);
        assertEquals(3, sprite.frames.size());
        // Index i must hold frame i + 1, so the listed order 2, 1, 3 has to come out sorted by
        // frame number.
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, sprite.frames.get(i).frame);
        }
        AnimationFrame second = sprite.frames.get(1);
        // Frame 2 fills the top-right quarter of the 64x64 atlas (left 32, top 0, right 64, bottom
        // 32) and is drawn 32 pixels to the right.
        assertEquals(new Rect(32, 0, 64, 32), second.textureRect);
        assertEquals(32, second.spriteOffset.x);
        assertFalse(second.isRotated);
        // Frame 3 fills the bottom-left quarter, left 0, top 32, right 32, bottom 64, and is
        // flagged rotated.
        assertEquals(new Rect(0, 32, 32, 64), sprite.frames.get(2).textureRect);
        assertTrue(sprite.frames.get(2).isRotated);
    }

    @Test
    public void archiveBecomesACachedSpritePlayedToItsLastFrame() {
        Animation wave = AnimCache.getInstance().loadAnimation(101);
        // The overrides only record the outcome; setting the failure flag lets the wait below end
        // if loading fails, instead of hanging.
        new LoadAnimationSpriteTask(wave) {
            @Override
            protected void onAnimationLoaded(Animation animation, AnimationSprite loaded, Map<String, Bitmap> loadedBitmaps) {
                bitmaps.set(loadedBitmaps);
                result.set(loaded);
            }

            @Override
            protected void onAnimationLoadFailed(Animation animation) {
                failed.set(true);
            }
        }.execute();
        // The wait ends on either outcome; after a failure, assertFrames fails on the null sprite.
        waitUntil(() -> result.get() != null || failed.get());

        assertFrames("wave", result.get());
        // Bitmaps are keyed by atlas file name, and the single atlas is 64 pixels wide.
        assertEquals(64, bitmaps.get().get("wave.1.png").getWidth());
        // the parsed sprite is kept in the cache folder and read back whole
        assertFrames("wave", AnimCache.getInstance().loadCachedAnimationSprite(wave));

        Activity chat = Robolectric.setupActivity(Activity.class);
        AnimImageViewForGrid view = new AnimImageViewForGrid(chat);
        chat.setContentView(view);
        AtomicBoolean finished = new AtomicBoolean();
        view.setAnimation(wave);
        // The sprite and bitmaps come from the loader above, so the view is not asked to load them
        // again.
        view.setAnimationSprite(result.get());
        view.setBitmaps(bitmaps.get());
        view.setAnimationListener(() -> finished.set(true));
        view.startAnimations(true);
        waitUntil(finished::get);
        // it holds the last (rotated) frame
        view.draw(new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));

        // scrolled away and back, it plays on
        chat.setContentView(new View(chat));
        // The flag is cleared before reattaching, so the second wait ends only when playback
        // finishes again.
        finished.set(false);
        chat.setContentView(view);
        waitUntil(finished::get);
        // Stops playback so it does not keep running after the test.
        view.startAnimations(false);
    }

    /**
     * Runs the asset loader for a name and waits on a done flag that both callbacks set, so the
     * helper returns after either success or failure.
     */
    private void loadRegistration(String name) {
        AtomicBoolean done = new AtomicBoolean();
        new LoadRegSpriteTask(name) {
            @Override
            protected void onAnimationLoaded(AnimationSprite loaded, Map<String, Bitmap> loadedBitmaps) {
                bitmaps.set(loadedBitmaps);
                result.set(loaded);
                done.set(true);
            }

            @Override
            protected void onAnimationLoadFailed() {
                failed.set(true);
                done.set(true);
            }
        }.execute();
        waitUntil(done::get);
    }

    @Test
    public void registrationAnimationComesFromTheAssets() {
        // A name with no assets behind it must reach the failure callback.
        loadRegistration("missing");
        assertTrue(failed.get());

        // failed is still true from the first call, so only the result and the bitmaps are checked
        // after this one.
        loadRegistration("hello");
        assertFrames("hello", result.get());
        assertTrue(bitmaps.get().containsKey("hello.1.png"));
    }
}
