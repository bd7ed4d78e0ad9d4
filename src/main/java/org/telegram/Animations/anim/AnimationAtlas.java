/*
 * One texture image of a sprite, with its file name and pixel size.
 */
package org.telegram.Animations.anim;

public class AnimationAtlas {
    public String fileName;
    public int width;
    public int height;
}
