/*
 * Reads a sprite animation archive in one pass over a zip stream. It builds an AnimationSprite
 * from the matching plist entry and decodes every PNG entry into bitmapMap. Subclasses call
 * loadAnimationFromZip from a background task and then read sprite and bitmapMap. If sprite is
 * already set before the call, the plist entry is skipped.
 */
package org.telegram.Animations.anim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.telegram.Animations.plist.PlistDictionaryValue;
import org.telegram.Animations.plist.PlistParser;

public abstract class AbsLoadSpriteTask extends AsyncTask<Void, Void, Void> {

    /**
     * Keys are entry file names without their directory, so PNGs with the same name in different
     * folders replace one another.
     */
    protected Map<String, Bitmap> bitmapMap = new HashMap<>();
    protected AnimationSprite sprite;

    protected boolean loadAnimationFromZip(ZipInputStream zipIs, String animationName) {
        if (zipIs != null && !TextUtils.isEmpty(animationName)) {
            // For example, "walk" gives "walk.atlasc/walk.plist", which is matched without regard
            // to case.
            String plistFileName = animationName + ".atlasc/" + animationName + ".plist";

            try {
                ZipEntry zipEntry;

                while ((zipEntry = zipIs.getNextEntry()) != null) {
                    String entryName = zipEntry.getName();
                    if (entryName.equalsIgnoreCase(plistFileName)) {
                        // A sprite set earlier, such as one restored from a cache, is kept and
                        // this plist is not parsed.
                        if (sprite == null) {
                            sprite = loadAnimationPlist(zipIs);
                        }
                    } else {
                        // A name with no dot yields the whole name as its extension, so it is
                        // skipped unless it is literally "png".
                        String extension = entryName.substring(entryName.lastIndexOf('.') + 1);
                        if (extension.equalsIgnoreCase("png")) {
                            loadBitmap(entryName, zipIs);
                        }
                    }
                }

                // True only means the archive was read without an IOException; it does not mean a
                // plist or any PNG was found.
                return true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private AnimationSprite loadAnimationPlist(ZipInputStream zipIs) {
        PlistParser parser = new PlistParser();
        // The parser reads from the stream's current position, which is the start of this entry;
        // the cast requires the plist root to be a dictionary.
        PlistDictionaryValue plist = (PlistDictionaryValue) parser.parse(zipIs);
        return plist != null
                ? AnimationSprite.fromPlist(plist)
                : null;
    }

    private void loadBitmap(String entryName, ZipInputStream zipIs) {
        // The bitmap is decoded from the current entry's bytes; a failed decode returns null, and
        // that null is still stored under the name.
        Bitmap bitmap = BitmapFactory.decodeStream(zipIs);
        // For example, "walk.atlasc/walk.1.png" is stored as "walk.1.png".
        String bitmapFileName = entryName.substring(entryName.lastIndexOf('/') + 1);
        bitmapMap.put(bitmapFileName, bitmap);
    }
}
