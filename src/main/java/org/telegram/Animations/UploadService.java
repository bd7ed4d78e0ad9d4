/*
 * An IntentService that downloads animation sprite archives into AnimCache, handling one intent at
 * a time on its worker thread. An intent with PARAM_ANIMATION downloads a single archive, and one
 * with PARAM_ANIMATION_PACK records the pack and downloads its animations one after another. After
 * each download attempt it advances a progress bar through DownloadAnim.line and sends a local
 * ACTION_ANIMATION_DOWNLOADED broadcast with the result. Once every animation listed under a pack
 * has its sprite cached, the pack is marked downloaded. downloadingPackId and currCount are public
 * static, so they are visible outside the service.
 */
package org.telegram.Animations;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import multi.messenger.pro.R;

import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.rest.RestClient;
import org.telegram.Animations.shop.DownloadAnim;

import retrofit.client.Response;

public class UploadService extends IntentService {

    private static final String TAG = UploadService.class.getSimpleName();

    public static final String PARAM_ANIMATION_PACK = "animation_pack";
    public static final String PARAM_ANIMATION = "animation";
    public static final String PARAM_STATUS = "status";
    public static final String ACTION_ANIMATION_DOWNLOADED = "anim_downloaded";
    /**
     * Id of the pack being processed, -1 when none; set when a pack starts and reset after its
     * loop.
     */
    public static int downloadingPackId = -1;
    /**
     * Count of animations handled in the current pack run, reset to 0 at the start and end of each
     * pack; drives the progress bar.
     */
    public static int currCount = 0;

    /**
     * Set in onCreate to an "upload" subfolder of the files directory, or null if that folder
     * couldn't be created.
     */
    private String tempFilesFolder;

    /**
     * Ordered by ServiceTaskComparator, so the task with the lowest priority number is taken
     * first.
     */
    private PriorityBlockingQueue<ServiceTask> tasksQueue;

    public UploadService() {
        super("myname");
    }

    private static class ServiceTask {

        public AnimationPack pack;
        public Animation animation;
        public int priority;

        public ServiceTask(Animation animation, boolean isFromChat) {
            // Priority numbers: pack 1, animation from chat 2, any other animation 3; lower
            // numbers come first.
            this.priority = isFromChat ? 2 : 3;
            this.animation = animation;
        }

        public ServiceTask(AnimationPack pack) {
            this.priority = 1;
            this.pack = pack;
        }

        public static class ServiceTaskComparator implements Comparator<ServiceTask> {
            @Override
            public int compare(ServiceTask task1, ServiceTask task2) {
                // Ascending order by priority number, e.g. a pack (1) sorts before a chat
                // animation (2).
                return task1.priority - task2.priority;
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onStartCommand");

        Animation animation = null;
        AnimationPack animationPack = null;

        if (intent != null) {
            animation = intent.getParcelableExtra(PARAM_ANIMATION);
            animationPack  = intent.getParcelableExtra(PARAM_ANIMATION_PACK);
        }
        if (animation != null) {
            downloadAnimation(animation);
        }
        if (animationPack != null) {
            downloadAnimationPack(animationPack);
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        String fileFolder = null;
        // Prefers the app's external files directory when storage is mounted, and otherwise falls
        // back to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir != null) {
                fileFolder = externalFilesDir.toString();
            }
        }

        if (fileFolder == null) {
            fileFolder = getFilesDir().getAbsolutePath();
        }

        tempFilesFolder = fileFolder + "/upload";

        File tempDir = new File(tempFilesFolder);
        if (!tempDir.exists()) {
            // mkdir creates only the last path element; on failure tempFilesFolder becomes null.
            boolean status = tempDir.mkdir();
            if (!status) {
                Log.e(TAG, "Failed to create temp dir: " + tempFilesFolder);
                tempFilesFolder = null;
            }
        }

        tasksQueue = new PriorityBlockingQueue<>(10, new ServiceTask.ServiceTaskComparator());
    }

    private void downloadAnimation(Animation animation) {

        // Already cached: the download is skipped, but pack status is still refreshed; it returns
        // without counting progress or broadcasting.
        if (AnimCache.getInstance().isAnimationSpriteExists(animation)) {
            updateAnimationPack(animation.parentId);
            return;
        }

            long countDownloadAnim = 0;
            boolean status = false;
            Response resp;

                // If the request throws, it is tried once more with a fixed archive id; if that
                // also throws, the method returns without counting progress or broadcasting.
                try {
                    resp = RestClient.getFixappService().downloadFile(animation.archiveId);
                } catch (Exception e) {
                    try {
                        resp = RestClient.getFixappService().downloadFile("3c14e852e7d8dc9e1bbd1517b8356a91");
                    } catch (Exception ex) {
                        return;
                    }
                }
                // A status other than 200 skips writing and leaves status false, but progress is
                // still counted and the result broadcast.
                if (resp.getStatus() == 200) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = resp.getBody().in();
                        out = AnimCache.getInstance().streamForAnimation(animation);

                        // Copies in 4096-byte chunks and counts the bytes so completeness can be
                        // checked against the body length.
                        byte[] buffer = new byte[4096];
                        int byteRead;
                        while ((byteRead = in.read(buffer)) != -1) {
                            countDownloadAnim += byteRead;
                            out.write(buffer, 0, byteRead);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An IOException partway through also lands here; e.g. a 10000-byte body cut
                    // off after 8192 bytes leaves status false.
                    if (resp.getBody().length() != countDownloadAnim) {
                        AnimCache.getInstance().removeCachedAnimation(animation); //Удаляем если загрузилось не полностью
                    }
                    else { status = true; }
                    if (status) {
                        updateAnimationPack(animation.parentId);
                    }
                }
            // Any Throwable from updating the progress bar is swallowed, so the broadcasts below
            // still go out.
            try {
                currCount++;
                postProgress(currCount);
            } catch (Throwable e) {
            }
            // "AnimUpdate" with update 2 is sent once per pack run, when the first animation is
            // counted.
            if (currCount == 1) {
                Intent update = new Intent("AnimUpdate");
                update.putExtra("update", 2);
                sendBroadcast(update);
            }
            Intent intent = new Intent(ACTION_ANIMATION_DOWNLOADED);
            intent.putExtra(PARAM_ANIMATION, animation);
            intent.putExtra(PARAM_STATUS, status);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * -1 means no pack. The pack is marked downloaded only when every animation listed under it
     * has a cached sprite; an empty list counts as complete.
     */
    private void updateAnimationPack(int parentId) {
        if (parentId != -1) {
            List<Animation> animationsWithIds = AnimCache.getInstance().loadAnimations(parentId);
            boolean isPackDownloaded = true;
            for (Animation anim : animationsWithIds) {
                boolean isExists = AnimCache.getInstance().isAnimationSpriteExists(anim);
                if (!isExists) {
                    isPackDownloaded = false;
                    break;
                }
            }

            if (isPackDownloaded) {
                AnimationPack animPack = AnimCache.getInstance().loadPack(parentId);
                if (animPack != null) {
                    animPack.isDownloaded = true;
                    AnimCache.getInstance().updatePack(animPack);
                }

            }
        }
    }

    private void queueAnimationDownload(Animation animation, boolean isFromChat) {
        if (BuildConfig.DEBUG)
            Log.i(TAG, "Queue animation download: " + animation.id);

        // The queue is unbounded, so put never blocks.
        tasksQueue.put(new ServiceTask(animation, isFromChat));
    }

    private void queueAnimationPackDownload(AnimationPack animationPack) {
        if (BuildConfig.DEBUG)
            Log.i(TAG, "Queue animation pack download: " + animationPack.id);

        ServiceTask task = new ServiceTask(animationPack);
        tasksQueue.put(task);
    }

    /**
     * Runs synchronously on the worker thread. The pack is first saved, or updated, with
     * isDownloaded false. Each downloadAnimation call itself runs updateAnimationPack, so the pack
     * is flagged once its last sprite arrives.
     */
    private void downloadAnimationPack(final AnimationPack pack) {
        currCount = 0;
        int queuedCount = 0;
        downloadingPackId = pack.id;

            AnimationPack animationPack = AnimCache.getInstance().loadPack(pack.id);
            pack.isDownloaded = false;
            if (animationPack != null) {
                AnimCache.getInstance().updatePack(pack);
            } else {
                AnimCache.getInstance().savePack(pack);
            }

            for (Animation packAnimation : pack.animationList) {
                Animation anim = AnimCache.getInstance().loadAnimation(packAnimation.id);
                // A cached animation is reattached to this pack and downloaded only if its sprite
                // is missing; an unknown one is saved first and then always downloaded.
                if (anim != null) {
                    anim.parentId = pack.id;
                    AnimCache.getInstance().updateAnimation(anim);
                    if (!AnimCache.getInstance().isAnimationSpriteExists(anim)) {
                        queuedCount++;
                        downloadAnimation(anim);
                    }
                    Log.d(TAG, " Load anim"+queuedCount);
                } else {
                    packAnimation.parentId = pack.id;
                    AnimCache.getInstance().saveAnimation(packAnimation);
                    queuedCount++;
                    downloadAnimation(packAnimation);
                    Log.d(TAG, " save anim"+queuedCount);
                }
            }
            downloadingPackId = -1;
            // Covers the case where every sprite was already present, so no downloadAnimation call
            // updated the pack.
            if (queuedCount == 0) {
                updateAnimationPack(pack.id);
            }
            // The broadcast and toast are posted to the main looper, since Toast needs a thread
            // with a looper; they run whether or not each download succeeded.
            Handler h = new Handler(getApplicationContext().getMainLooper());
            currCount = 0;
            h.post(new Runnable() {
                @Override
                public void run() {
                    Intent update = new Intent("AnimUpdate");
                    update.putExtra("update", 1);
                    sendBroadcast(update);
                    Toast.makeText(getApplicationContext(), pack.name + ' ' + getResources().getString(R.string.fragment_shop_already_downloaded), Toast.LENGTH_LONG).show();
                }
            });

    }

    /**
     * Callers pass currCount, so outside the 0 case the primary and secondary progress get the
     * same value.
     */
    private void postProgress(final int progress) {
        DownloadAnim.line.setProgress(progress);
        if(progress == 0){
            DownloadAnim.line.setSecondaryProgress(0);

        }else {
            DownloadAnim.line.setSecondaryProgress(currCount);

        }


    }

}
