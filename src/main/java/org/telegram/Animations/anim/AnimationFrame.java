/*
 * One animation frame: the atlas it comes from, the region within that atlas, its offset and its
 * rotation; frames sort by frame number.
 */
package org.telegram.Animations.anim;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public class AnimationFrame implements Comparable<AnimationFrame> {

    public int atlasIdx;
    public int frame;
    public Point spriteOffset;
    public boolean isRotated;

    public Rect textureRect;

    @Override
    public int compareTo(@NonNull AnimationFrame another) {
        // Orders by frame number only and ignores every other field.
        return frame == another.frame
                ? 0
                : frame > another.frame
                    ? 1
                    : -1;
    }
}
