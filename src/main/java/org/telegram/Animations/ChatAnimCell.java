/*
 * A chat list cell that shows one animation message in the left or right half of a two-column row,
 * depending on whether the message is outgoing. setMessage parses the message text into an
 * animation name, an id and a pack number. It looks the name up in that pack's cached animation
 * list, and if no name matches it fetches the animation by id through the REST client. When
 * playback is requested, it asks UploadService to download a missing sprite archive and runs at
 * most one LoadAnimationSpriteTask at a time, with animationToLoad holding the newest request. A
 * finished load installs the sprite on the target view and records it in ChatActivity.tempView,
 * which stops the view that was playing before.
 */
package org.telegram.Animations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.telegram.Animations.anim.AnimationSprite;
import org.telegram.Animations.anim.LoadAnimationSpriteTask;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.rest.RestClient;
import org.telegram.Animations.shop.AnimImageViewForGrid;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.LayoutHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatAnimCell extends FrameLayout {

    private LayoutInflater inflater;
    private List<Animation> items;
    private ChatAnimCellDelegate delegate;
    AnimationSprite sprite;
    private Context mContext;
    private ProgressBar pb;
    private ProgressBar pbO;


    private Animation loadedAnimation;
    /**
     * Newest animation asked for; a finishing task compares its id with this to decide whether to
     * show its result or start another load.
     */
    private Animation animationToLoad;
    private AnimationSprite loadedSprite;
    private Map<String, Bitmap> loadedBitmapMap;
    /**
     * True while a sprite-load task runs; the compareAndSet in runLoadAnimationTask keeps at most
     * one task in flight per cell, and the task callbacks reset it.
     */
    private AtomicBoolean isTaskWorking = new AtomicBoolean(false);
    private AnimImageViewForGrid AnimImageViewForGridOut;
    private AnimImageViewForGrid AnimImageViewForGridIn;
    private LinearLayout ll;
    /**
     * Message last passed to setMessage; reattaching the cell and tapping either view run
     * setMessage again with it.
     */
    private MessageObject currentMessege;
    private Map<String, Bitmap> bitmapMap;
    private AnimImageViewForGrid imageView;

    public ChatAnimCell(final Context context) {
        super(context);
        inflater = LayoutInflater.from(ApplicationLoader.applicationContext.getApplicationContext());
        FrameLayout fl = new FrameLayout(context);
        addView(fl, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bitmapMap = new HashMap<>();

        // Two halves of equal weight (sum 2, each child 1): the left frame holds the incoming view
        // and pb, the right frame holds the outgoing view and pbO.
        final LinearLayout ll = new LinearLayout(context);
        ll.setWeightSum(2);
        fl.addView(ll, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final FrameLayout in = new FrameLayout(context);
        ll.addView(in, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f));
        final FrameLayout out = new FrameLayout(context);
        ll.addView(out, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f));

        AnimImageViewForGridOut = new AnimImageViewForGrid(context);
        AnimImageViewForGridIn = new AnimImageViewForGrid(context);
        out.addView(AnimImageViewForGridOut, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        in.addView(AnimImageViewForGridIn, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        // Both views start hidden and both spinners gone until setMessage picks a side.
        AnimImageViewForGridIn.setVisibility(View.INVISIBLE);
        AnimImageViewForGridOut.setVisibility(View.INVISIBLE);
        pb = new ProgressBar(context);
        in.addView(pb, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER));
        pbO = new ProgressBar(context);
        out.addView(pbO, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER));
        pbO.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        // A tap runs setMessage again with p = 1, which goes past the preview and loads and plays
        // the full sprite.
        AnimImageViewForGridOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMessage(currentMessege, 1);
            }
        });
        AnimImageViewForGridIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMessage(currentMessege, 1);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public MessageObject getMessageObject() {
        return currentMessege;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding again on attach uses p = 0, so only the preview is shown, not the playing
        // sprite.
        setMessage(currentMessege, 0);
    }

    public interface ChatAnimCellDelegate {
        void didClickedImage(ChatAnimCell cell);
    }

    public void setDelegate(ChatAnimCellDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * p selects the mode: 0 shows only the preview, and any other value also loads and plays the
     * sprite.
     */
    public void setMessage(MessageObject message, int p) {
        currentMessege = message;

                String messageText = message.messageText.toString();
                Animation anim = null;
                char[] textChars = message.messageText.toString().toCharArray();
                char[] messageTextArray = messageText.toCharArray();
                int length = messageTextArray.length;
                // The last 73 characters are a trailer; the pack number is at the end of the rest
                String textWithoutTrailer = "";
                // With 73 or fewer characters this leaves textWithoutTrailer empty, so length
                // becomes 0 and reading the two pack digits below throws.
                for(int i = 0; i < length - 73; i++) {
                    textWithoutTrailer += messageTextArray[i];
                }
                messageTextArray = textWithoutTrailer.toCharArray();
                length = messageTextArray.length;
                // Name is the text before '!', animation id is between '!' and '#'
                String animationName = "";
                String animationIdText = "";
                // Scans the full text, not the trimmed one; with no '!' the whole text becomes the
                // name, animationIdText stays empty, and the id falls back to 259.
                for(int i = 0; i < textChars.length; i++) {
                    if(textChars[i] != '!') {
                        animationName += textChars[i];
                    } else {
                        int j = i + 1;
                        while (j < textChars.length && textChars[j] != '#') {
                            animationIdText += textChars[j];
                            j++;
                        }
                        break;
                    }
                }
                String packText = "01";
                int animationId = 259;
                int packId = 1;
                // The id and the pack digits are read in one try, so a failed pack read also
                // resets an id that parsed fine to 259.
                try {
                    animationId = Integer.valueOf(animationIdText);
                    packText = String.valueOf(messageTextArray[length - 2]) + String.valueOf(messageTextArray[length - 1]);


                } catch (Exception e) {
                    animationId = 259;
                }
                // A non-numeric pair such as "3a" throws here, leaving packId at 1 and setting
                // animationId to 259; "07" gives packId 7.
                try {
                    packId = Integer.valueOf(packText);
                } catch (Exception e) {
                    animationId = 259;
                }

                // Matching is by name only; the parsed id is used just when no cached entry of the
                // pack has that name.
                items = AnimCache.getInstance().loadAnimations(packId);
                for (int i = 0; i < items.size(); i++) {
                    if (animationName.equals(items.get(i).getName())) {
                        anim = items.get(i);
                        break;
                    }
                }




        // Outgoing messages use the right-hand view and pbO, incoming ones the left-hand view and
        // pb; the other view is made invisible rather than gone, so both halves keep their width.
        if (message.isOut()) {
            if (anim == null) {
                pbO.setVisibility(View.VISIBLE);
                AnimImageViewForGridIn.setVisibility(View.INVISIBLE);
                AnimImageViewForGridOut.setVisibility(View.VISIBLE);
                // With no cached match, the spinner shows while the animation is fetched by id;
                // the callback hides it when it only sets the preview or when the request fails.
                onUnknownAnimation(animationId, AnimImageViewForGridOut, p,animationName);
            } else {

                Picasso.with(getContext()).load("http://cdn.animations.example/" + anim.previewId).into(AnimImageViewForGridOut);
                AnimImageViewForGridIn.setVisibility(View.INVISIBLE);
                AnimImageViewForGridOut.setVisibility(View.VISIBLE);
                    imageView = AnimImageViewForGridOut;
                    // Unlike the incoming branch, no spinner is shown here before the sprite load
                    // starts.
                    if(p == 0){
                        Picasso.with(getContext()).load("http://cdn.animations.example/" + anim.previewId).into(AnimImageViewForGridOut);

                    }else {


                        loadAnimationNew(AnimImageViewForGridOut, anim);
                    }
                }
        } else {
            if (anim == null) {
                pb.setVisibility(View.VISIBLE);
                AnimImageViewForGridIn.setVisibility(View.VISIBLE);
                AnimImageViewForGridOut.setVisibility(View.INVISIBLE);
                onUnknownAnimation(animationId, AnimImageViewForGridIn, p,animationName);
            } else {
                Picasso.with(getContext()).load("http://cdn.animations.example/" + anim.previewId).into(AnimImageViewForGridIn);

                AnimImageViewForGridIn.setVisibility(View.VISIBLE);
                AnimImageViewForGridOut.setVisibility(View.INVISIBLE);

                    imageView = AnimImageViewForGridIn;

                    // pb stays visible until startAnimationForImageViewNew hides it after the
                    // sprite is loaded.
                    if(p != 0){
                        pb.setVisibility(View.VISIBLE);

                        loadAnimationNew(AnimImageViewForGridIn, anim);
                    }


            }
        }

    }
    /**
     * Notifies the delegate, when one is set, passing this cell.
     */
    public void onClick() {
        if(delegate != null)
            delegate.didClickedImage(this);
    }
    /**
     * Asynchronous: the callback runs after setMessage has returned and uses the items list loaded
     * by the latest setMessage call.
     */
    public void onUnknownAnimation(final int id, final AnimImageViewForGrid view, final int p,final String name){


        RestClient.getApiService().getAnimation(id, new Callback<Animation>() {
            @Override
            public void success(Animation animation, Response response) {
              // parentId -1 marks the animation as belonging to no pack, so
              // UploadService.updateAnimationPack skips pack bookkeeping for it.
              animation.parentId = -1;
                // Saved only when no animation with this id is cached yet, so an existing entry is
                // kept as it is.
                if (AnimCache.getInstance().loadAnimation(animation.id) == null) {
                    AnimCache.getInstance().saveAnimation(animation);
                }
               // If the fetched name differs from the name in the message and the pack list has
               // more than five entries, the sixth entry (index 5) is shown instead; with five or
               // fewer the fetched animation is kept.
               if(name.equals(animation.getName()) == false && items.size() > 5)  { animation = items.get(5);}
                // Here only p == 1 loads the sprite; any other value just shows the preview and
                // clears both spinners.
                if(p == 1){
                    Picasso.with(getContext()).load("http://cdn.animations.example/" + animation.getPreviewId()).into(view);
                    loadAnimationNew(view, animation);

                } else {
                    pb.setVisibility(View.GONE);
                    pbO.setVisibility(View.GONE);


                    Picasso.with(getContext()).load("http://cdn.animations.example/" + animation.getPreviewId()).into(view);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("UnknowAnim ", "failure: request animation " + id);
                // Both spinners are cleared, because the callback doesn't track which side started
                // the request.
                pb.setVisibility(View.GONE);
                pbO.setVisibility(View.GONE);
            }
        });






    }
    /**
     * animationToLoad is set first, so a task that is already running sees this newer request when
     * it finishes. The load task starts right away and doesn't wait for the download service.
     */
    public void loadAnimationNew(AnimImageViewForGrid anim, Animation animation) {
        animationToLoad = animation;
        boolean isExists = AnimCache.getInstance().isAnimationSpriteExists(animation);
        if (!isExists) {
            Intent intent = new Intent(ApplicationLoader.applicationContext, UploadService.class);
            intent.putExtra(UploadService.PARAM_ANIMATION, animation);
            getContext().startService(intent);
        }

        runLoadAnimationTask(anim,animation);
    }
    private void runLoadAnimationTask(final AnimImageViewForGrid animV,final Animation animation) {
        // If a task is already running, nothing starts here; that task's callback takes up
        // animationToLoad afterwards.
        if (isTaskWorking.compareAndSet(false, true)) {
            // The task is built from animationToLoad, not from the animation parameter, so it
            // always loads the newest request.
            LoadAnimationSpriteTask task = new LoadAnimationSpriteTask(animationToLoad) {
                @Override
                protected void onAnimationLoaded(Animation anim, AnimationSprite sprite, Map<String, Bitmap> bitmaps) {
                    isTaskWorking.set(false);
                    // If the request changed while loading, this result is dropped and a load for
                    // the newer animation starts.
                    if (animationToLoad.id == anim.id) {
                        animationToLoad = null;
                        loadedAnimation = anim;
                        loadedSprite = sprite;
                        loadedBitmapMap = bitmaps;
                        startAnimationForImageViewNew(animV,this.animation);
                    } else {
                        loadAnimationNew(animV,animationToLoad);
                    }
                }
                @Override
                protected void onAnimationLoadFailed(Animation anim) {
                    // After a failure, a newer pending request is retried; if the failed one is
                    // still the newest, it is cleared.
                    if (anim != null) {
                        isTaskWorking.set(false);
                        if (animationToLoad != null) {
                            if (animationToLoad.id != anim.id) {
                                loadAnimationNew(animV,animationToLoad);
                            } else {
                                animationToLoad = null;
                            }
                        }
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * ChatActivity.tempView is shared by all cells: the view it holds is stopped before this one
     * is recorded and started, so only one animation plays at a time.
     */
    private void startAnimationForImageViewNew(AnimImageViewForGrid anim, Animation animat) {
        if (anim != null) {

            String preId;
            pb.setVisibility(View.GONE);
            pbO.setVisibility(View.GONE);
            if (ChatActivity.tempView != null) {
                 preId = ChatActivity.tempView.animation.previewId;
                    ChatActivity.tempView.startAnimations(false);

            }
            anim.setAnimation(loadedAnimation);
            anim.setAnimationSprite(loadedSprite);
            anim.setBitmaps(loadedBitmapMap);
            ChatActivity.tempView = anim;
            anim.startAnimations(true);
        }
    }
}
