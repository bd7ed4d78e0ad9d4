/*
 * Verifies that the animation cache, on first use, holds one preinstalled pack with two animations
 * and a sprite for one of them, and that a second init does not install them again.
 */
package org.telegram.Animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.Animations.cache.db.DB;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;

@RunWith(RobolectricTestRunner.class)
public class AnimCacheTest {

    @Test
    public void preinstalledPacksAreLoadedOnceAtAppStart() {
        AnimCache cache = AnimCache.getInstance();
        List<AnimationPack> packs = cache.loadPacks(false);
        assertEquals(1, packs.size());
        assertEquals("Classic", packs.get(0).name);
        assertTrue(cache.loadPack(1).isDownloaded);
        // With either flag value the list holds one pack here.
        assertEquals(1, cache.loadPacks(true).size());
        // the pack that chat animations from the server are filed under
        assertNotNull(cache.loadPack(-1));

        List<Animation> animations = cache.loadAnimations(1);
        assertEquals(2, animations.size());
        Animation clap = cache.loadAnimation(102);
        assertEquals("clap", clap.name);
        assertTrue(cache.isAnimationSpriteExists(clap));

        // a later start does not load them again
        DB.getInstance().getDatabase().delete("animation", null, null);
        // The rows are wiped straight from the database, bypassing the cache, so an empty result
        // after init shows that the preinstall step was skipped rather than rerun.
        cache.init(RuntimeEnvironment.getApplication());
        assertTrue(cache.loadAnimations(1).isEmpty());
    }
}
