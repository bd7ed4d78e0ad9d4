/*
 * Displays one animation pack passed through the newInstance arguments: a grid of preview images,
 * the pack description and a download button whose state comes from the pack record stored in
 * AnimCache. Pressing the button hands the pack to UploadService. While the fragment is resumed,
 * each ACTION_ANIMATION_DOWNLOADED local broadcast recounts the downloaded animations and rewrites
 * the button's percentage. onCreate reads the pack back before onCreateView, which dereferences
 * it.
 */
package org.telegram.Animations.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import multi.messenger.pro.R;

import org.telegram.Animations.AbsFragment;
import org.telegram.Animations.AnimCache;
import org.telegram.Animations.UploadService;
import org.telegram.Animations.model.Animation;
import org.telegram.Animations.model.AnimationPack;

public class AnimPackDownloadFragment extends AbsFragment {
    private static final String PARAM_ANIM_PACK = "anim_pack";

    /**
     * Creating the fragment this way puts the pack in the arguments; without them pack stays null,
     * and onCreateView needs it.
     */
    public static AnimPackDownloadFragment newInstance(AnimationPack pack) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_ANIM_PACK, pack);

        AnimPackDownloadFragment newFragment = new AnimPackDownloadFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            pack = bundle.getParcelable(PARAM_ANIM_PACK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anim_pack_download, container, false);
        ButterKnife.bind(this, view);
        initNavBar(view);

        setNavBarCaption(pack.name);
        setNavBarLeftButtonIcon(R.drawable.nav_bar_icon_back);

        gridView.setAdapter(new AnimationsAdapter(getActivity(), pack));

        downloadButton = ButterKnife.findById(view, R.id.download_pack_button);
        TextView tv = ButterKnife.findById(view, R.id.pack_description);
        tv.setText(pack.description);

        // The stored record decides the button: none means download, downloaded with the same
        // version hides it, another version offers an update, and a stored but incomplete pack
        // shows progress.
        AnimationPack loadedPack = AnimCache.getInstance().loadPack(pack.id);

        if (loadedPack == null) {
                downloadButton.setText(R.string.fragment_anim_pack_download_download_text);
        } else if (loadedPack.isDownloaded) {
            if (loadedPack.version == pack.version) {
                    downloadButton.setVisibility(View.GONE);
            } else {
                    downloadButton.setText(R.string.fragment_anim_pack_download_update_text);
            }
        } else {
            updateButtonProgress(view);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits progress updates to the time the
        // fragment is visible.
        IntentFilter filter = new IntentFilter(UploadService.ACTION_ANIMATION_DOWNLOADED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(animationDownloaded, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(animationDownloaded);
    }

    private BroadcastReceiver animationDownloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getView can return null once the view is destroyed; updateButtonProgress ignores a
            // null view.
            if (intent.getAction().equals(UploadService.ACTION_ANIMATION_DOWNLOADED)) {
                if (!isFinished()) {
                    updateButtonProgress(getView());
                }
            }
        }
    };

    @Bind(R.id.grid_view)
    GridView gridView;

    public static Button downloadButton;

    @Override
    protected void onNavBarLeftButtonClick() {
        getActivity().finish();
    }

    private AnimationPack pack;

    /**
     * The service receives the whole pack; progress then arrives through the broadcast receiver.
     */
    @OnClick(R.id.download_pack_button)
    public void onDownloadButtonClicked() {

        Intent intent = new Intent(getActivity(), UploadService.class);
        intent.putExtra(UploadService.PARAM_ANIMATION_PACK, pack);
        getActivity().startService(intent);

        downloadButton.setText(getString(R.string.fragment_anim_pack_download_downloading1));
    }

    /**
     * Items are disabled, so the grid cells only display previews and take no clicks.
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
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as AnimImageViewForGrid. setAnimation runs before the
            // image load so the cell height follows the new animation's aspect ratio; no sprite is
            // set here, so the view draws the loaded preview image.
            AnimImageViewForGrid view = (AnimImageViewForGrid) convertView;

            if (view == null) {
                view = new AnimImageViewForGrid(context);
            }

            Animation animation = pack.animationList.get(position);

            view.setAnimation(animation);

            Picasso.with(context)
                    .load("http://previews.example/" + animation.previewId)
                    .into(view);

            return view;
        }
    }

    //обновление процентов на кнопке загрузки пакета
    private void updateButtonProgress(View view) {
        if (view != null) {
            // An animation counts as downloaded only if AnimCache has its record and its sprite
            // exists.
            int totalCount = pack.animationList.size();
            int downloadCount = 0;
            for (Animation an : pack.animationList) {
                Animation existingAnimation = AnimCache.getInstance().loadAnimation(an.id);
                if (existingAnimation != null) {
                    boolean isDownloaded = AnimCache.getInstance().isAnimationSpriteExists(existingAnimation);
                    if (isDownloaded) {
                        downloadCount++;
                    }
                }
            }

            Button downloadButton = ButterKnife.findById(view, R.id.download_pack_button);
            // An empty pack gives 0 of 0 and hides the button, so the percentage never divides by
            // zero. Example: 3 of 8 downloaded gives (int)(100f / 8 * 3) = 37.
            if (downloadCount == totalCount) {
                downloadButton.setVisibility(View.GONE);
            } else {
                int percent = (int)(100f / pack.animationList.size() * downloadCount);
                // While a download is partial the button is disabled, so it cannot start the
                // service again.
                downloadButton.setEnabled(false);
                downloadButton.setText(getString(R.string.fragment_anim_pack_download_downloading, percent));
            }
        }
    }
}
