/*
 * Shows one animation pack as a grid of preview images and decides whether a download button
 * appears, and with which label. That choice depends on the cached copy of the pack, the shared
 * queue in LaunchActivity.AnimPackLoad, Shop.outdatedPackIds and UploadService.downloadingPackId.
 * start puts the pack into the launch intent, and onCreate reads it back into the static pack
 * field and sizes the static progress bar to the pack's animation count. A button click appends
 * the pack id to the queue, starts UploadService with the pack and disables the button. The fields
 * line, pack and mActionBar are static, so each new instance overwrites them.
 */
package org.telegram.Animations.shop;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import multi.messenger.pro.R;

import org.telegram.Animations.AnimCache;
import org.telegram.Animations.UploadService;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.ui.LaunchActivity;

public class DownloadAnim extends Activity {

  private static final String PARAM_ANIM_PACK = "anim_pack";

  /**
   * FLAG_ACTIVITY_NEW_TASK is needed because callers may pass a non-Activity context; Shop passes
   * getApplicationContext().
   */
  public static void start(Context context, AnimationPack pack) {
    Intent starter = new Intent(context, DownloadAnim.class);
    starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    starter.putExtra(PARAM_ANIM_PACK, pack);
    context.startActivity(starter);
  }

  GridView gridView;
  public static ProgressBar line;
  public static AnimationPack pack = null;
  /**
   * Used as the progress bar's maximum; it stays 0 when no pack arrived in the intent.
   */
  int count = 0;
  // 1 if this pack is first in the download queue, 0 if queued later, -1 if not queued
  int queueState = -1;
  Button download;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download_anim);

    Bundle arguments = getIntent().getExtras();
    pack = arguments.getParcelable(PARAM_ANIM_PACK);

    line = (ProgressBar)findViewById(R.id.progressBar);
    if (pack != null) {
        count = pack.animationList.size();
    }
    // The bar's range matches the pack's size; a pack listing 12 animations gives a range of 0 to
    // 12.
    line.setMax(count);
    initActionBar();
    mActionBar.setHomeButtonEnabled(true);
    mActionBar.setDisplayHomeAsUpEnabled(true);
    mActionBar.show();
    download = (Button) findViewById(R.id.download_pack_button1);
    gridView = (GridView) findViewById(R.id.grid_view1);
    gridView.setAdapter(new AnimationsAdapter(this, pack));

    // The pack is incomplete when the cached animation count differs from the listed count, e.g. 8
    // cached out of 10 listed sets countAn to 1.
    AnimationPack animationPack = AnimCache.getInstance().loadPack(pack.id);
    boolean isQueued = false;
    List<Animation> animations = AnimCache.getInstance().loadAnimations(pack.id);
    int countAn = -1;
    if (animations.size() != pack.animationList.size()) {
        countAn = 1;
    }

    // With no cached record, the button is shown only when the queue array exists, the pack is not
    // in it and the pack is incomplete. Queue index 0 sets queueState to 1 and any later index
    // sets it to 0.
    if (animationPack == null) {
        if (LaunchActivity.AnimPackLoad != null) {
            for (int i = 0; i < LaunchActivity.AnimPackLoad.length; i++) {
                if (pack.id == LaunchActivity.AnimPackLoad[i]) {
                    if (i == 0) {
                        queueState = 1;
                    } else {
                        queueState = 0;
                    }
                    isQueued = true;
                    break;
                }
            }

            if (isQueued != true) {

                if (countAn == 1) {
                    download.setVisibility(View.VISIBLE);
                    download.setText(R.string.fragment_anim_pack_download_download_text);
                }
            }
        }
    } else {
            // A downloaded pack needs attention only when its version changed or its animation
            // count differs. It then shows the update label if it is not queued, or else a
            // non-clickable downloading label and the progress bar. A cached pack that is not
            // downloaded gets the plain download label.
            if (animationPack.isDownloaded) {
                if (animationPack.version != pack.version || countAn == 1) {
                    if (LaunchActivity.AnimPackLoad != null) {
                        for (int i = 0; i < LaunchActivity.AnimPackLoad.length; i++) {
                            if (pack.id == LaunchActivity.AnimPackLoad[i]) {
                                if (i == 0) {
                                    queueState = 1;
                                } else {
                                    queueState = 0;
                                }
                                isQueued = true;
                                break;
                            }
                        }
                    }
                    if (isQueued != true) {
                        download.setVisibility(View.VISIBLE);
                        download.setText(R.string.fragment_anim_pack_download_update_text);
                    } else {
                        download.setVisibility(View.VISIBLE);
                        download.setClickable(false);
                        download.setText(R.string.fragment_anim_pack_download_downloading1);
                        line.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                download.setVisibility(View.VISIBLE);
                download.setText(R.string.fragment_anim_pack_download_download_text);
            }
    }

    // A match in the outdated ids that Shop records while binding its rows overrides the earlier
    // label with "Update".
    for (int j = 0; j < Shop.outdatedPackIds.length; j++) {
        if (Shop.outdatedPackIds[j] == pack.id) {
            download.setVisibility(View.VISIBLE);
            download.setText("Update");
        }
    }

    // The bar is visible only while the service is downloading this very pack; any exception here
    // hides it.
    try {
        if (pack.id != UploadService.downloadingPackId) {
            line.setVisibility(View.INVISIBLE);
         } else {
            line.setVisibility(View.VISIBLE);
        }
    } catch (Exception e) {
        line.setVisibility(View.INVISIBLE);
    }

      download.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // A value of -1 means no download is running, so the bar is shown at once only when
              // this pack starts immediately.
              if (UploadService.downloadingPackId == -1) {
                  line.setVisibility(View.VISIBLE);
              }
              // This appends to the shared queue at index countAnim, so the array must exist and
              // have a slot at that index.
              LaunchActivity.AnimPackLoad[LaunchActivity.countAnim] = pack.id;
              LaunchActivity.countAnim++;
              Toast.makeText(getApplicationContext(), getResources().getString(R.string.loadbegin), Toast.LENGTH_LONG).show();
              download.setText(R.string.fragment_anim_pack_download_downloading1);
              Intent newIntent = new Intent(DownloadAnim.this, UploadService.class);
              newIntent.putExtra(UploadService.PARAM_ANIMATION_PACK, pack);
              startService(newIntent);
              // Disabling the button prevents the same pack from being queued and started twice
              // from this screen.
              download.setEnabled(false);
          }
      });

  }

  static ActionBar mActionBar;

  public void initActionBar() {
    mActionBar = getActionBar();
  }

  /**
   * Builds a new AnimImageViewForGrid for every position without reusing convertView and loads its
   * preview through Picasso by previewId. isEnabled returns false for every position, so grid taps
   * do nothing.
   */
  private static class AnimationsAdapter extends BaseAdapter {

    private Context context;
    private AnimationPack pack;

    public AnimationsAdapter(Context context, AnimationPack pack) {
      this.context = context;
      this.pack = pack;
    }

    @Override
    public int getCount() {
      return pack.animationList.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AnimImageViewForGrid imageView = new AnimImageViewForGrid(context);

      Animation animation = pack.animationList.get(position);
      imageView.setAnimation(animation);
      Picasso.with(context)
          .load("http://previews.example/" + animation.previewId)
          .into(imageView);

      return imageView;
    }

    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      return false;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Goes up to Shop with FLAG_ACTIVITY_CLEAR_TOP, so an existing Shop in the task is reused
      // and the activities above it are finished. The event is still passed on to super.
      case android.R.id.home:
        Intent upIntent = new Intent(this, Shop.class);
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
