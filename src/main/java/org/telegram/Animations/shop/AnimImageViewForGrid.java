/*
 * Shows an animation either as a plain ImageView image or, once a sprite and its atlas bitmaps are
 * supplied, as sprite frames cut from atlas bitmaps onto a canvas scaled to the view width.
 * onMeasure sizes the view from the animation's aspect ratio and sets the scale onDraw uses.
 * startAnimations runs a 60 ms timer whose ticks are posted to the UI thread to advance frameNum
 * and invalidate. A missing atlas bitmap stops the timer and drops the sprite, so later draws fall
 * back to the ImageView image; detaching cancels the timer and attaching restarts it if it was
 * running.
 */
package org.telegram.Animations.shop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.Animations.BuildConfig;
import org.telegram.Animations.anim.AnimationAtlas;
import org.telegram.Animations.anim.AnimationFrame;
import org.telegram.Animations.anim.AnimationSprite;
import org.telegram.Animations.model.Animation;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;

public class AnimImageViewForGrid extends ImageView {

    private AnimationSprite sprite;
    private int frameNum = 0;
    private Matrix matrix;
    private Rect destRect;
    private Map<String, Bitmap> bitmaps = new HashMap<>();
    private Timer timer;
    public int width, height;
    /**
     * Factor from animation units to view pixels, set in onMeasure only when an animation is
     * present.
     */
    private float scale;
    private AnimationListener listener;
    public Animation animation;
    public boolean isChat = false;
    int maxWidth;
    /**
     * Set on detach when a timer was running, so onAttachedToWindow knows to restart it.
     */
    boolean isAnimating = false;

    private MessageObject currentMessageObject;

    private static final String TAG = AnimImageViewForGrid.class.getSimpleName();

    public AnimImageViewForGrid(Context context) {
        super(context);
    }

    public AnimImageViewForGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageViewForGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AnimImageViewForGrid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        if (animation == null) {
            height = (int) (width * 0.71428573f);
        } else {
            height = (int) ((float) width * animation.height / animation.width);
            scale = (float) width / animation.width;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            isAnimating = true;
            timer.cancel();
            timer = null;
        }else {
            isAnimating = false;
        }
    }

    public Animation getanim(){ return animation;}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAnimating){
            startAnimations(true);
        }
    }

    /**
     * Storing the animation and requesting layout makes onMeasure recompute height and scale; if
     * requestLayout throws, the request is posted to the UI thread instead.
     */
    public void setAnimation(Animation animation) {
        this.animation = animation;
        try {
            requestLayout();
        } catch (Exception e) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Allocates the matrix and rectangle onDraw reuses; setAnimation and setBitmaps must also be
     * done before drawing, since onDraw reads animation.height and looks up atlas bitmaps.
     */
    public void setAnimationSprite(AnimationSprite sprite) {
        this.sprite = sprite;
        matrix = new Matrix();
        destRect = new Rect();
    }

    public void setBitmaps(Map<String, Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    /**
     * bitmaps is left null, so setBitmaps must be called again before a new sprite is drawn.
     */
    public void resetAnimation() {
        this.bitmaps = null;
        this.sprite = null;
        this.animation = null;
        this.frameNum = 0;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * maxWidth is recomputed only for a different message: outgoing ones subtract 60dp from width,
     * others add 100 pixels and subtract 56dp, plus another 61dp in chats when the sender id is
     * positive.
     */
    public void setMessage(MessageObject message){
        if (currentMessageObject != message){
            if (message.isOutOwner()){
                maxWidth = width - AndroidUtilities.dp(60);
            } else {
                maxWidth = width + 100 - AndroidUtilities.dp((isChat && message.messageOwner.from_id > 0 ? 61 : 0) + 56);
            }
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (sprite == null){
            super.onDraw(canvas);
        }else {
            AnimationFrame currentFrame;
            // An out-of-range frameNum falls back to the first frame instead of failing the draw.
            try {
                currentFrame = sprite.frames.get(frameNum);
            } catch (Exception e) {
                currentFrame = sprite.frames.get(0);
            }

            AnimationAtlas atlas = sprite.atlases.get(currentFrame.atlasIdx);
            String bitmapFileName = atlas.fileName;
            Bitmap bitmap = bitmaps.get(bitmapFileName);

            if (bitmap == null) {
                if (BuildConfig.DEBUG) {
                    Log.e(TAG, "BITMAP IS NULL!");
                    Log.e(TAG, "bitmap file name " + bitmapFileName);
                    Log.e(TAG, "Animation " + animation.name + ", id " + animation.archiveId);
                }
                // Stopping clears the sprite, so the next draw uses the ImageView's own image.
                startAnimations(false);
            } else {
                canvas.scale(scale, scale);

                matrix.reset();
                if (!currentFrame.isRotated) {
                    // The offset's y counts from the bottom, so the top edge is flipped against
                    // animation.height. Example: height 200, offset (10,30) and texture rect
                    // (50,60,110,100) give destRect (10,130,70,170) and a translation of (-40,70),
                    // putting atlas pixel (50,60) at (10,130); the clip keeps neighbouring atlas
                    // regions out.
                    destRect.left = currentFrame.spriteOffset.x;
                    destRect.top = animation.height - currentFrame.spriteOffset.y - currentFrame.textureRect.height();
                    destRect.right = destRect.left + currentFrame.textureRect.width();
                    destRect.bottom = destRect.top + currentFrame.textureRect.height();
                    canvas.clipRect(destRect);
                    matrix.postTranslate(-currentFrame.textureRect.left + currentFrame.spriteOffset.x, -currentFrame.textureRect.top + destRect.top);
                    canvas.drawBitmap(bitmap, matrix, null);
                } else {
                    // A rotated frame lies turned in the atlas, so texture width and height swap
                    // roles; rotating by -90 degrees then translating brings the region upright
                    // into destRect.
                    destRect.left = currentFrame.spriteOffset.x;
                    destRect.top = animation.height - currentFrame.spriteOffset.y - currentFrame.textureRect.width();
                    destRect.right = destRect.left + currentFrame.textureRect.height();
                    destRect.bottom = destRect.top + currentFrame.textureRect.width();
                    canvas.clipRect(destRect);
                    matrix.postRotate(-90);
                    matrix.postTranslate(-currentFrame.textureRect.top + currentFrame.spriteOffset.x, currentFrame.textureRect.right + destRect.top);
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            }
        }
    }

    /**
     * True starts a timer only if animation and sprite are set and none is running, so repeated
     * calls do not stack timers; false cancels it and drops the sprite.
     */
    public synchronized void startAnimations(boolean shouldStart) {
        if (shouldStart) {
            if (animation == null || sprite == null)
                return;
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread only posts, so frameNum changes and invalidate happen
                        // on the UI thread.
                        AnimImageViewForGrid.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sprite == null || animation == null)
                                    return;

                                frameNum++;

                                // With a listener the last frame is held: each later tick steps
                                // past the end, notifies the listener again and steps back.
                                // Without one, playback loops to frame 0.
                                if (frameNum >= sprite.frames.size()) {
                                    if (listener != null){
                                        listener.onAnimationFinished();
                                        frameNum--;
                                    } else {
                                        frameNum = 0;
                                    }
                                }

                                invalidate();
                            }
                        });
                    }
                }, 0, 60);
            }
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            sprite = null;
            invalidate();
        }
    }

    public interface AnimationListener {
        void onAnimationFinished();
    }
}
