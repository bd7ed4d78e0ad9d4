/*
 * Background worker that takes an Animation or an AnimationPack from the incoming intent's extras.
 * For an animation not yet cached, it fetches the archive from the REST service, streams it into
 * the cache, keeps it only when the bytes written match the response body length, and broadcasts
 * the outcome locally. For a pack, it records the pack with isDownloaded false and links each of
 * its animations to it through parentId, without fetching any files itself. updateAnimationPack,
 * run after a successful or already-cached animation, marks the pack downloaded once the cache
 * reports a sprite for every animation in it.
 */
package org.telegram.Animations;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.rest.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class uploadAnim extends IntentService {
    private static final String TAG = uploadAnim.class.getSimpleName();
    /**
     * Broadcast after each download attempt, carrying the animation under PARAM_ANIMATION and a
     * boolean success flag under PARAM_STATUS.
     */
    public static final String ACTION_ANIMATION_DOWNLOADED = "anim_downloaded";

    public static final String PARAM_ANIMATION = "animation";
    public static final String PARAM_ANIMATION_PACK = "animation_pack";
    public static final String PARAM_STATUS = "status";

    private String tempFilesFolder;

    public uploadAnim() {
        super("myname");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onStartCommand");

        Animation animation = null;
        AnimationPack animationPack = null;

        // An intent may carry both extras; the animation is handled before the pack.
        if (intent != null) {
            animation = intent.getParcelableExtra(PARAM_ANIMATION);
            animationPack = intent.getParcelableExtra(PARAM_ANIMATION_PACK);
        }

        if (animation != null) {
            downloadAnimation(animation);
        }

        if (animationPack != null) {
            downloadAnimationPack(animationPack);
        }
    }

    private void downloadAnimation(Animation anim) {
        // An animation already in the cache is not fetched again and no broadcast is sent; only
        // the pack's completion is re-checked.
        if (AnimCache.getInstance().isAnimationSpriteExists(anim)) {
            updateAnimationPack(anim.parentId);
        } else {
            boolean status = false;

            //Download file from server
            Response response = null;
            try {
                // A RetrofitError leaves response null, so nothing is written, status stays false
                // and a failure broadcast is still sent.
                response = RestClient.getFixappService().downloadFile(anim.archiveId);
            } catch (RetrofitError e) {
                e.printStackTrace();
            }
            long totalBytesRead = 0;

            //Save downloaded file to cache
            if (response != null && response.getStatus() == 200) {
                InputStream is = null;
                OutputStream os = null;

                try {
                    is = response.getBody().in();
                    os = AnimCache.getInstance().streamForAnimation(anim);

                    byte[] data = new byte[4096];
                    int byteRead;

                    while ((byteRead = is.read(data)) != -1) {
                        totalBytesRead += byteRead;
                        os.write(data, 0, byteRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A short read, for example 8192 of 10000 bytes after an IOException, deletes the
                // partial cache entry so it is not later taken as a complete sprite.
                if (response.getBody().length() != totalBytesRead) {
                    AnimCache.getInstance().removeCachedAnimation(anim);
                } else {
                    status = true;
                }
            }

            if (status) {
                updateAnimationPack(anim.parentId);
            }

            Intent localIntent = new Intent(ACTION_ANIMATION_DOWNLOADED);
            localIntent.putExtra(PARAM_ANIMATION, anim);
            localIntent.putExtra(PARAM_STATUS, status);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }

    }

    private void updateAnimationPack(int animationPackId) {
        // A parentId of -1 means the animation belongs to no pack, so there is nothing to update.
        if (animationPackId != -1) {
            // update animationPack
            List<Animation> animations = AnimCache.getInstance().loadAnimations(animationPackId);

            // Returns at the first animation without a sprite, leaving isDownloaded false until a
            // later download finishes the set.
            for (Animation anim : animations) {
                if (AnimCache.getInstance().isAnimationSpriteExists(anim)) {
                    // Everything is downloaded for current animation
                } else {
                    // There is at least one animation that is not downloaded -> return without setting isDownloaded param
                    return;
                }
            }

            // All animations are already downloaded
            AnimationPack animPack = AnimCache.getInstance().loadPack(animationPackId);
            // A pack missing from the cache is skipped rather than created here.
            if (animPack != null) {
                animPack.isDownloaded = true;
                AnimCache.getInstance().updatePack(animPack);
            }

        }
    }

    private void downloadAnimationPack(AnimationPack animPack) {
        // A pack already in the cache, matched by id, is being processed or finished, so a
        // repeated request changes nothing.
        AnimationPack animationPack = AnimCache.getInstance().loadPack(animPack.id);

        if (animationPack != null) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "Animation " + animPack.id  + " already downloaded");
            }
            // It's being downloaded or already downloaded -> do nothing
        } else {
            // Saved as not downloaded before its animations so updateAnimationPack can load and
            // update it later.
            animPack.isDownloaded = false;

            //save animation pack
            AnimCache.getInstance().savePack(animPack);

            //save animations
            int numberOfAnimationsInQueue = 0;
            // Counts animations that still need a sprite: every newly saved one, plus existing
            // ones without a sprite; existing animations are re-linked to this pack, so the last
            // pack saved wins.
            for (Animation anim : animPack.animationList) {
                Animation animation = AnimCache.getInstance().loadAnimation(anim.id);
                if (animation == null) {
                    // Current animation was not downloaded previously
                    anim.parentId = animPack.id;
                    AnimCache.getInstance().saveAnimation(anim);
                    numberOfAnimationsInQueue++;
                } else {
                    animation.parentId = animPack.id;
                    AnimCache.getInstance().updateAnimation(animation);

                    if (!AnimCache.getInstance().isAnimationSpriteExists(animation)) {
                        numberOfAnimationsInQueue++;
                    }
                }
            }

            // When every animation already has a sprite, no download is needed to finish the pack,
            // so it is checked and marked here.
            if (numberOfAnimationsInQueue == 0) {
                updateAnimationPack(animPack.id);
            }
        }
    }
}
