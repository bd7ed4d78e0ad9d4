/*
 * Acts as a singleton store for animation packs and their animations. Pack and animation records
 * live in two DAOs over one shared SQLite database, while sprite archives and parsed sprite data
 * are files in an "animcache" directory. init seeds the database once from a bundled JSON asset
 * and makes sure a pack row with id -1 exists, which loadPacks then leaves out. Archives are
 * looked up first in the app's assets and then in the cache directory, where downloads are written
 * through streamForAnimation. A parsed AnimationSprite can be kept beside its archive in a
 * ".build" file keyed by archiveId.
 */
package org.telegram.Animations;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.telegram.Animations.anim.AnimationSprite;
import org.telegram.Animations.cache.dao.Dao;
import org.telegram.Animations.cache.dao.DaoManager;
import org.telegram.Animations.cache.db.DB;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.utils.Prefs;
import org.telegram.Animations.utils.Utils;
import org.telegram.Animations.utils.parcelable.ParcelableUtils;
import org.telegram.messenger.ApplicationLoader;

public class AnimCache {

    private final static String TAG = AnimCache.class.getSimpleName();

    /**
     * Created when the class initializes, so DB and ApplicationLoader.applicationContext must
     * already be usable the first time AnimCache is touched.
     */
    private static AnimCache instance = new AnimCache();

    public static AnimCache getInstance() {
        return instance;
    }

    private Dao<AnimationPack> packsDao;

    private Dao<Animation> animationsDao;

    /**
     * Absolute directory holding archives named by archiveId and their "<archiveId>.build" sprite
     * files.
     */
    private String cacheDir;

    private AnimCache() {
        SQLiteDatabase db = DB.getInstance().getDatabase();
        packsDao = DaoManager.createDao(AnimationPack.class, db);
        animationsDao = DaoManager.createDao(Animation.class, db);

        Context context = ApplicationLoader.applicationContext.getApplicationContext();
        String state = Environment.getExternalStorageState();
        // External app-specific storage is preferred when it is mounted; getExternalFilesDir can
        // still return null, which leaves cacheDir null for the fallback below.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = context.getExternalFilesDir(null);
            if (f != null)
                cacheDir = f.getAbsolutePath() + "/animcache";
        }

        if (cacheDir == null)
            cacheDir = context.getFilesDir().getAbsolutePath() + "/animcache";

        File f = new File(cacheDir);
        // mkdir creates only the final "animcache" level, and its result is not checked.
        if (!f.exists())
            f.mkdir();

        Log.d(TAG, "Cache dir: " + cacheDir);
    }

    public void init(Context context) {
        // Preference flag saved after the bundled packs are imported, so later launches skip the
        // import.
        final String ANIM_SET_KEY = "anims_default";
        if (!Prefs.with(context).getBoolean(ANIM_SET_KEY, false)) {
            loadDefaultAnimations(context);
            // The flag is written even when the asset could not be read, because
            // loadDefaultAnimations catches that error itself, so a failed import is not retried.
            Prefs prefs = Prefs.with(context, true);
            prefs.save(ANIM_SET_KEY, true);
            prefs.apply();
        }

        // create the invalid pack (id -1) if it is missing
        List<AnimationPack> invalidList = packsDao.loadWhere("id=-1", null, null, null, null);

        // A null result skips the insert; only an empty list means the id -1 row is missing and
        // has to be created.
        if (null != invalidList && invalidList.isEmpty()) {
            AnimationPack fake = new AnimationPack();
            fake.id = -1;
            packsDao.save(fake);
        }
    }

    /**
     * Parses the bundled pack list and marks each pack as downloaded. It saves each pack, then its
     * animations with parentId set to the pack's id, so loadAnimations(pack.id) finds them. If the
     * read fails, jsonString stays null and nothing is saved.
     */
    private void loadDefaultAnimations(Context context) {
        InputStream is;
        String jsonString = null;

        try {
            is = context.getResources().getAssets().open("animations/PreinstalledPacks.json");
            jsonString = Utils.streamToString(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(jsonString)) {
            List<AnimationPack> animPacks = new Gson().fromJson(jsonString,
                    new TypeToken<List<AnimationPack>>() {
                    }.getType());
            for (int i = 0; i < animPacks.size(); i++) {
                AnimationPack pack = animPacks.get(i);
                pack.isDownloaded = true;

                packsDao.save(pack);

                for (int j = 0; j < pack.animationList.size(); j++) {
                    Animation animation = pack.animationList.get(j);
                    // Each animation is linked to its pack before the batch save below writes the
                    // whole list.
                    animation.parentId = pack.id;
                }

                animationsDao.save(pack.animationList);
            }
        }

    }

    /**
     * Both queries leave out the id -1 pack; onlyInstalled also drops packs whose is_downloaded
     * column is 0.
     */
    public List<AnimationPack> loadPacks(boolean onlyInstalled) {
        if (onlyInstalled)
            return packsDao.loadWhere("id!= -1 and is_downloaded != 0", null, null, null, null);
        else
            return packsDao.loadWhere("id!= -1", null, null, null, null);
    }

    /**
     * Returns the first row with that id, or null when there is none.
     */
    @Nullable
    public AnimationPack loadPack(int id) {
        List<AnimationPack> packs = packsDao.loadWhere("id=" + String.valueOf(id), null, null, null, null);
        if (packs != null && !packs.isEmpty()) {
            return packs.get(0);
        } else {
            return null;
        }
    }

    /**
     * Updates the row matched by pack.id, so the id must already be set on the object.
     */
    public void updatePack(AnimationPack pack) {
        packsDao.update("id=" + String.valueOf(pack.id), null, pack);
    }

    public void savePack(AnimationPack pack) {
        packsDao.save(pack);
    }

    /**
     * Matches parent_id, which loadDefaultAnimations fills with the owning pack's id.
     */
    public List<Animation> loadAnimations(int parentId) {
        return animationsDao.loadWhere("parent_id=?", new String[]{String.valueOf(parentId)}, null, null, null);
    }

    public Animation loadAnimation(int id) {
        List<Animation> animations = animationsDao.loadWhere("id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (animations != null && !animations.isEmpty()) {
            return animations.get(0);
        } else {
            return null;
        }
    }

    public void updateAnimation(Animation animation) {
        animationsDao.update("id=" + String.valueOf(animation.id), null, animation);
    }

    public void saveAnimation(Animation animation) {
        animationsDao.save(animation);
    }

    /**
     * Serializes the sprite with ParcelableUtils and writes it to <archiveId>.build, replacing any
     * older file. On a write error the partial file is deleted so that loadCachedAnimationSprite
     * finds nothing rather than truncated data.
     */
    public void saveCachedAnimationSprite(Animation anim, AnimationSprite sprite) {
        byte[] data = ParcelableUtils.marshall(sprite);

        File f = new File(cacheDir + "/" + anim.archiveId + ".build");
        if (f.exists())
            f.delete();

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            f.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the .build file is absent, reading throws, or one read call returns fewer
     * bytes than the file length; otherwise unmarshals the bytes with AnimationSprite.CREATOR.
     */
    public AnimationSprite loadCachedAnimationSprite(Animation anim) {
        AnimationSprite sprite = null;
        File f = new File(cacheDir + "/" + anim.archiveId + ".build");
        if (f.exists()) {
            byte[] data = null;
            FileInputStream is = null;
            try {
                is = new FileInputStream(f);
                data = new byte[(int) f.length()];
                int read = is.read(data, 0, (int) f.length());
                // A short read discards the buffer instead of unmarshalling partial data.
                if (read != f.length()) {
                    data = null;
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
            }

            if (data != null) {
                sprite = ParcelableUtils.unmarshall(data, AnimationSprite.CREATOR);
            }
        }

        return sprite;
    }

    /**
     * Opens the archive as a zip stream, trying the asset animations/<archiveId> first and then
     * cacheDir/<archiveId>. It returns null when neither opens, and the caller owns and must close
     * the returned stream.
     */
    public ZipInputStream openAnimationSpriteArchive(Animation anim) {
        AssetManager am = ApplicationLoader.applicationContext.getApplicationContext().getAssets();
        String assetFileName = "animations/" + anim.archiveId;
        InputStream is = null;
        try {
            is = am.open(assetFileName);
        } catch (IOException e) {
            Log.i(TAG, "Failed to load animation from assets: " + anim.name + ", archiveId = " + anim.archiveId);
        }
        ZipInputStream zis = null;
        if (is != null) {
            zis = new ZipInputStream(is);
        } else {
            try {
                FileInputStream fileIn = new FileInputStream(cacheDir + "/" + anim.archiveId);
                zis = new ZipInputStream(fileIn);
            } catch (FileNotFoundException e) {
                Log.i(TAG, "Failed to load animation from cache: " + anim.name + ", archiveId = " + anim.archiveId);
                zis = null;
            }
        }
        return zis;
    }

    /**
     * Returns true when the archive is a bundled asset or a non-empty cached file; if listing the
     * assets throws, it returns false without checking the cache.
     */
    public boolean isAnimationSpriteExists(Animation animation) {
        AssetManager am = ApplicationLoader.applicationContext.getApplicationContext().getAssets();

        try {
            List<String> assetsList = Arrays.asList(am.list("animations"));

            if (!assetsList.isEmpty() && assetsList.contains(animation.archiveId)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        File file = new File(cacheDir + "/" + animation.archiveId);

        // An empty file does not count, so a download that created the file but wrote nothing is
        // treated as absent.
        return file.exists() && file.length() > 0;
    }

    /**
     * Returns a stream that creates or truncates cacheDir/<archiveId>, or null if it cannot be
     * opened; the caller writes the download into it and closes it.
     */
    public OutputStream streamForAnimation(Animation animation) {
        File destFile = new File(cacheDir + "/" + animation.archiveId);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(destFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return stream;
    }

    /**
     * Deletes only the archive; any <archiveId>.build file written by saveCachedAnimationSprite
     * stays.
     */
    public void removeCachedAnimation(Animation animation) {
        File destFile = new File(cacheDir + "/" + animation.archiveId);
        destFile.delete();
    }
}
