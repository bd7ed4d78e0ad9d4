/*
 * Holds the atlases and ordered frames of a sprite animation, built from a parsed plist by
 * fromPlist or rebuilt from a Parcel. fromPlist walks each image entry, records it as an atlas and
 * creates one frame per subimage. It then sorts all frames by frame number, so frames from
 * different atlases interleave in playback order. writeToParcel and the Parcel constructor must
 * use exactly the same field order.
 */
package org.telegram.Animations.anim;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.telegram.Animations.plist.PlistArrayValue;
import org.telegram.Animations.plist.PlistBooleanValue;
import org.telegram.Animations.plist.PlistDictionaryValue;

public class AnimationSprite implements Parcelable {

    /**
     * Each frame's atlasIdx is a position in this list.
     */
    public List<AnimationAtlas> atlases = new ArrayList<>();
    /**
     * Ascending by frame number once fromPlist has finished.
     */
    public List<AnimationFrame> frames = new ArrayList<>();

	public AnimationSprite() {
    }

    /**
     * Reads values in the order writeToParcel writes them: the atlas count, then name, width and
     * height for each atlas, then the frame count and nine ints per frame.
     */
    protected AnimationSprite(Parcel in) {
        int atlasesCount = in.readInt();
        for (int i = 0; i < atlasesCount; i++) {
            AnimationAtlas atlas = new AnimationAtlas();
            atlas.fileName = in.readString();
            atlas.width = in.readInt();
            atlas.height = in.readInt();
            atlases.add(atlas);
        }
        int framesCount = in.readInt();
        for (int i = 0; i < framesCount; i++) {
            AnimationFrame frame = new AnimationFrame();
            frame.atlasIdx = in.readInt();
            frame.frame = in.readInt();
            // The flag is stored as an int; any nonzero value means rotated.
            frame.isRotated = in.readInt() != 0;

            frame.spriteOffset = new Point();
            frame.spriteOffset.x = in.readInt();
            frame.spriteOffset.y = in.readInt();

            frame.textureRect = new Rect();
            frame.textureRect.left = in.readInt();
            frame.textureRect.top = in.readInt();
            frame.textureRect.right = in.readInt();
            frame.textureRect.bottom = in.readInt();

            frames.add(frame);
        }
    }

    public static AnimationSprite fromPlist(PlistDictionaryValue plist) {

	    if (plist == null) {
            return null;
        }

        AnimationSprite sprite = new AnimationSprite();

        // A plist without "images" yields an empty sprite, not null.
        PlistArrayValue atlases = (PlistArrayValue)plist.getValue("images");

        if (atlases != null) {
            for (int i = 0; i < atlases.getValuesCount(); i++) {

                PlistDictionaryValue atlasDict = (PlistDictionaryValue) atlases.getValue(i);

                AnimationAtlas atlas = new AnimationAtlas();
                atlas.fileName = atlasDict.getValue("path").toString();

                Point atlasSize = parsePoint(atlasDict.getValue("size").toString());

                atlas.width = atlasSize.x;
                atlas.height = atlasSize.y;

                List<AnimationFrame> frames = new ArrayList<>();
                // This is the index the atlas will have, because it is appended only after its
                // frames are built.
                int atlasIdx = sprite.atlases.size();
                PlistArrayValue subimages = (PlistArrayValue) atlasDict.getValue("subimages");

                for (int k = 0; k < subimages.getValuesCount(); k++) {
                    PlistDictionaryValue subimageDict = (PlistDictionaryValue) subimages.getValue(k);

                    AnimationFrame frame = new AnimationFrame();
                    String frameName = subimageDict.getValue("name").toString();
                    // The frame number is the text between the last underscore and the first '@';
                    // for example, "run_07@2x" gives 7.
                    frame.frame = Integer.parseInt(frameName.substring(frameName.lastIndexOf('_') + 1, frameName.indexOf('@')));
                    frame.atlasIdx = atlasIdx;
                    frame.spriteOffset = parsePoint(subimageDict.getValue("spriteOffset").toString());
                    frame.textureRect = parseRect(subimageDict.getValue("textureRect").toString());
                    frame.isRotated = ((PlistBooleanValue) subimageDict.getValue("textureRotated")).getValue();
                    frames.add(frame);
                }

                sprite.atlases.add(atlas);
                sprite.frames.addAll(frames);
            }

            // Sorts across all atlases; Collections.sort is stable, so frames with equal numbers
            // keep their insertion order.
            Collections.sort(sprite.frames);
        }

		return sprite;
	}

	// Parses a point written as "{x,y}"
	private static Point parsePoint(String string) {

		// For example, "{3,-4}" gives x "3" and y "-4".
		int delimIdx = string.indexOf(',');
		int start = string.indexOf('{');
		int end = string.indexOf('}');

		String xStr = string.substring(start + 1, delimIdx);
		String yStr = string.substring(delimIdx + 1, end);

		return new Point(Integer.parseInt(xStr), Integer.parseInt(yStr));
	}

	// Parses a rectangle written as "{{x,y},{width,height}}"
	private static Rect parseRect(String string) {

        // Tracing "{{10,20},{30,40}}": pointSubStr becomes "{{10,20" and sizeSubStr becomes
        // ",{30,40}", which parse to x 10, y 20, width 30 and height 40.
        String pointSubStr = string.substring(0, string.indexOf('}'));
        String sizeSubStr = string.substring(string.indexOf('}') + 1, string.lastIndexOf('}'));

        int pointCommaIdx = pointSubStr.lastIndexOf(',');
        int sizeCommaIdx = sizeSubStr.lastIndexOf(',');

        int x = Integer.parseInt(pointSubStr.substring(pointSubStr.lastIndexOf('{') + 1, pointCommaIdx));
        int y = Integer.parseInt(pointSubStr.substring(pointSubStr.indexOf(',') + 1));

        int width = Integer.parseInt(sizeSubStr.substring(sizeSubStr.indexOf('{') + 1, sizeCommaIdx));
        int height = Integer.parseInt(sizeSubStr.substring(sizeCommaIdx + 1, sizeSubStr.indexOf('}')));

		// Size becomes right and bottom edges, so the example above gives Rect(10, 20, 40, 60).
		return new Rect(x, y, x + width, y + height);
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeInt(atlases.size());
        for (AnimationAtlas atlas : atlases) {
            dest.writeString(atlas.fileName);
            dest.writeInt(atlas.width);
            dest.writeInt(atlas.height);
        }
        dest.writeInt(frames.size());
        for (AnimationFrame frame : frames) {
            dest.writeInt(frame.atlasIdx);
            dest.writeInt(frame.frame);
            dest.writeInt(frame.isRotated ? 1 : 0);

            dest.writeInt(frame.spriteOffset.x);
            dest.writeInt(frame.spriteOffset.y);

            dest.writeInt(frame.textureRect.left);
            dest.writeInt(frame.textureRect.top);
            dest.writeInt(frame.textureRect.right);
            dest.writeInt(frame.textureRect.bottom);
        }
    }

    /**
     * Android unmarshalls Parcelable objects through this static CREATOR field.
     */
    public static final Parcelable.Creator<AnimationSprite> CREATOR = new Parcelable.Creator<AnimationSprite>() {
        @Override
        public AnimationSprite createFromParcel(Parcel in) {
            return new AnimationSprite(in);
        }

        @Override
        public AnimationSprite[] newArray(int size) {
            return new AnimationSprite[size];
        }
    };
}
