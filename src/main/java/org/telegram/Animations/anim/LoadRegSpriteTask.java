/*
 * Loads an animation archive stored in the app's assets under "registration/<name>.zip". Unlike
 * the cached loader, it reads the sprite only from the archive and stores nothing. onPostExecute
 * is final, so subclasses supply only the success and failure callbacks.
 */
package org.telegram.Animations.anim;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.telegram.messenger.ApplicationLoader;

public abstract class LoadRegSpriteTask extends AbsLoadSpriteTask {

	private static final String TAG = LoadRegSpriteTask.class.getSimpleName();

    private String animationName;

    public LoadRegSpriteTask(String animationName) {
        this.animationName = animationName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!TextUtils.isEmpty(animationName)) {
            ZipInputStream spriteIs = openAnimationSpriteArchive();
            // When the asset cannot be opened, the stream is null and loadAnimationFromZip returns
            // false. sprite then stays null, so onPostExecute reports failure.
            loadAnimationFromZip(spriteIs, animationName);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        if (sprite != null && bitmapMap != null) {
            onAnimationLoaded(sprite, bitmapMap);
        } else {
            onAnimationLoadFailed();
        }
    }

    /**
     * Returns null and logs the asset path when the asset cannot be opened.
     */
    private ZipInputStream openAnimationSpriteArchive() {
        AssetManager am = ApplicationLoader.applicationContext.getApplicationContext().getAssets();

        InputStream spriteIs = null;

        ZipInputStream zipIs = null;
        String spriteFileName = "registration/" + animationName + ".zip";

        try {
            spriteIs = am.open(spriteFileName);
            zipIs = new ZipInputStream(spriteIs);
        } catch (IOException e) {
            Log.e(TAG, "Failed to load animation from assets: " + spriteFileName);
        }

        return zipIs;
    }

    protected abstract void onAnimationLoaded(AnimationSprite sprite, Map<String, Bitmap> bitmapMap);
	protected abstract void onAnimationLoadFailed();
}
