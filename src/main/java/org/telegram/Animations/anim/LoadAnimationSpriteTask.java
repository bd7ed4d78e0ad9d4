/*
 * Loads the sprite of an Animation in the background. A sprite from AnimCache is taken first, then
 * the archive is read for bitmaps, and its plist is parsed only when no cached sprite exists.
 * After a successful read the sprite is saved back to the cache. On the UI thread, onPostExecute
 * passes the result to one of two abstract callbacks.
 */
package org.telegram.Animations.anim;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.zip.ZipInputStream;

import org.telegram.Animations.AnimCache;
import org.telegram.Animations.model.Animation;

public abstract class LoadAnimationSpriteTask extends AbsLoadSpriteTask {

    protected Animation animation;

    public LoadAnimationSpriteTask(Animation animation) {
        this.animation = animation;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (animation != null) {
            sprite = AnimCache.getInstance().loadCachedAnimationSprite(animation);
            ZipInputStream spriteIs = AnimCache.getInstance().openAnimationSpriteArchive(animation);

            if (spriteIs != null) {
                boolean status = loadAnimationFromZip(spriteIs, animation.name);

                // A sprite that came from the cache is saved again here as well.
                if (status && sprite != null) {
                    AnimCache.getInstance().saveCachedAnimationSprite(animation, sprite);
                }
            }
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        // The failure callback also runs when animation is null.
        if (animation != null && sprite != null && bitmapMap != null) {
            onAnimationLoaded(this.animation, sprite, bitmapMap);
        } else {
            onAnimationLoadFailed(this.animation);
        }
    }

    protected abstract void onAnimationLoaded(Animation animation, AnimationSprite sprite, Map<String, Bitmap> bitmapMap);
    protected abstract void onAnimationLoadFailed(Animation animation);
}
