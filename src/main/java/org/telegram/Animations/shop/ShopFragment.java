/*
 * Shows a paged list of animation packs in three tabs (new, free, top), keeping a cache of loaded
 * packs and an all-loaded flag for each tab. A tab click changes selectedCategory and calls
 * updateTopBar, which restyles the tabs, resets the adapter to that tab's cache and fetches more
 * if the tab is not complete. Fetches go through getAnimationsFromServer, which allows one request
 * at a time through isRunningRequest. Each non-empty response is appended to both the tab's cache
 * and the adapter. The nested adapter marks packs found in the local cache as downloaded and flags
 * those whose version differs.
 */
package org.telegram.Animations.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import multi.messenger.pro.R;

import org.telegram.Animations.AbsFragment;
import org.telegram.Animations.AnimCache;
import org.telegram.Animations.adapter.AbsPagingAdapter;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.rest.RestClient;
import org.telegram.Animations.rest.service.responses.GetAnimationsResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopFragment extends AbsFragment implements AdapterView.OnItemClickListener, AbsPagingAdapter.OnPageLoadListener {

    @Bind(R.id.list_view)
    ListView listView;

    /**
     * Index order here (0 new, 1 free, 2 top) must match topTexts, the animations lists and
     * allLoaded, since all are indexed by selectedCategory.
     */
    @Bind({R.id.new_container, R.id.free_container, R.id.top_container})
    List<ViewGroup> topContainers;
    @Bind({R.id.new_text, R.id.free_text, R.id.top_text})
    List<TextView> topTexts;

    private AnimationPacksAdapter adapter;
    /**
     * Set per tab once a fetch shows nothing more to load, so reopening that tab skips the
     * network.
     */
    private boolean[] allLoaded = new boolean[3];
    /**
     * Per-tab cache that outlives adapter resets; its size is the offset for the next paged
     * request.
     */
    private List<List<AnimationPack>> animations = new ArrayList<>();
    private int selectedCategory;
    /**
     * Guards against overlapping requests and, through the click handlers, keeps selectedCategory
     * fixed while a response is pending.
     */
    private boolean isRunningRequest;

    public ShopFragment() {
        // Creates the three empty tab caches so that get(selectedCategory) never fails.
        for (int i = 0; i < 3; i++) {
            animations.add(new ArrayList<>());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        ButterKnife.bind(this, view);

        initNavBar(view);
        setNavBarCaption(R.string.fragment_shop_nav_bar);
        setNavBarRightButtonIcon(R.drawable.nav_bar_icon_settings);

        // adapter is still null here, so this only styles the tabs; the adapter setup and first
        // fetch follow below.
        updateTopBar();

        listView.setOnItemClickListener(this);

        // The adapter gets its own copy of the cache, so cache and adapter are each appended to
        // separately in processResponse.
        adapter = new AnimationPacksAdapter(getActivity(), new ArrayList<>(animations.get(selectedCategory)));
        adapter.setPageLoadListener(this);
        adapter.shouldShowPageLoading(!allLoaded[selectedCategory]);
        listView.setAdapter(adapter);

        if (!allLoaded[selectedCategory]) {
            getAnimationsFromServer();
        }

        return view;
    }

    @Override
    protected void onNavBarRightButtonClick() {
        ShopSettingsActivity.startActivity(getActivity());
    }

    @OnClick(R.id.new_container)
    public void onNewClicked() {
        // Tab switches are ignored while a request is running, so a response is always stored
        // under the tab that asked for it.
        if (selectedCategory != 0 && !isRunningRequest) {
            selectedCategory = 0;
            updateTopBar();
        }
    }

    @OnClick(R.id.free_container)
    public void onFreeClicked() {
        if (selectedCategory != 1 && !isRunningRequest) {
            selectedCategory = 1;
            updateTopBar();
        }
    }

    @OnClick(R.id.top_container)
    public void onTopClicked() {
        // Same guard as the other tabs, written as an early return.
        if (selectedCategory == 2 | isRunningRequest) {
            return;
        }

        selectedCategory = 2;
        updateTopBar();
    }

    /**
     * Uses the current selectedCategory; every tab except the selected one gets gray text and
     * background.
     */
    private void updateTopBar() {
        for (int idx = 0; idx < 3; ++idx) {
            ViewGroup topContainer = topContainers.get(idx);

            if (idx != selectedCategory) {
                topTexts.get(idx).setTextColor(getResources().getColor(R.color.fragment_shop_text_gray_color));
                topContainer.setBackgroundColor(getResources().getColor(R.color.fragment_shop_text_gray_background));
            } else {
                topTexts.get(idx).setTextColor(getResources().getColor(R.color.default_blue));
                topContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
            }

            View line = topContainer.findViewById(R.id.line_left);
            if (line != null) {
                // The selected tab shows its left, right and top lines and hides its bottom line,
                // while the other tabs do the reverse.
                line.setVisibility(idx == selectedCategory ? View.VISIBLE : View.GONE);
            }

            line = topContainer.findViewById(R.id.line_right);
            if (line != null) {
                line.setVisibility(idx == selectedCategory ? View.VISIBLE : View.GONE);
            }

            line = topContainer.findViewById(R.id.line_top);
            if (line != null) {
                line.setVisibility(idx == selectedCategory ? View.VISIBLE : View.GONE);
            }

            line = topContainer.findViewById(R.id.line_bottom);
            if (line != null) {
                line.setVisibility(idx == selectedCategory ? View.GONE : View.VISIBLE);
            }
        }

        // Skipped during onCreateView's first call, because the adapter is not yet built.
        if (adapter != null) {
            // Shows what is cached for the tab and keeps the loading row only while more pages may
            // exist.
            adapter.reset(animations.get(selectedCategory), !allLoaded[selectedCategory]);

            if (!allLoaded[selectedCategory]) {
                getAnimationsFromServer();
            }

            // Scrolls back to the top, so a new tab does not open at the old scroll position.
            listView.setSelection(0);
        }
    }

    private void getAnimationsFromServer() {
        // A second trigger, such as the adapter asking for a page during a fetch, is dropped here.
        if (isRunningRequest) {
            return;
        }

        isRunningRequest = true;

        if (selectedCategory == 2) {
            runTopRequest();
        } else {
            // Pages by count already held, e.g. 20 cached "free" packs request offset 20 with
            // scope "free".
            int offset = animations.get(selectedCategory).size();
            runRegularRequest(offset, selectedCategory == 0 ? "all" : "free");
        }
    }

    /**
     * Top packs are requested without an offset; processResponse treats this as the whole list.
     */
    private void runTopRequest() {
        RestClient.getApiService().getTopAnimations(new Callback<GetAnimationsResponse>() {
            @Override
            public void success(GetAnimationsResponse getAnimationsResponse, Response response) {
                processResponse(getAnimationsResponse);
                // The flag is cleared only after processResponse, so the adapter's page requests
                // made during that update are ignored.
                isRunningRequest = false;
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the flag is cleared; allLoaded stays false, so a later tab visit
                // or page request retries.
                isRunningRequest = false;
            }
        });
    }

    private void runRegularRequest(int offset, String scope) {
        RestClient.getApiService().getAnimations(offset, scope, new Callback<GetAnimationsResponse>() {
            @Override
            public void success(GetAnimationsResponse getAnimationsResponse, Response response) {
                processResponse(getAnimationsResponse);
                isRunningRequest = false;
            }

            @Override
            public void failure(RetrofitError error) {
                isRunningRequest = false;
            }
        });
    }

    private void processResponse(GetAnimationsResponse getAnimationsResponse) {
        // An empty page marks the tab complete and passes null to the adapter's page hook instead
        // of adding items.
        if (getAnimationsResponse.animationPacks.size() == 0) {
            allLoaded[selectedCategory] = true;
            adapter.addPageData(null);
            return;
        }

        // Writes to both the cache and the adapter, which hold separate lists after reset or
        // construction.
        animations.get(selectedCategory).addAll(getAnimationsResponse.animationPacks);
        adapter.addPageData(getAnimationsResponse.animationPacks);

        // The top list arrives in a single response, so no further pages are loaded
        if (selectedCategory == 2) {
            allLoaded[2] = true;
            adapter.shouldShowPageLoading(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null pack is skipped, so positions with no pack, such as the loading row, do not open
        // the download screen.
        AnimationPack pack = adapter.getItem(position);
        if (pack != null) {
            AnimPackDownloadActivity.startActivity(getActivity(), pack);
        }
    }

    @Override
    public void onLoadPage() {
        getAnimationsFromServer();
    }

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    public static class AnimationPacksAdapter extends AbsPagingAdapter<AnimationPack> {

        /**
         * Maps pack id to the locally cached pack, built once when the adapter is created.
         */
        private SparseArray<AnimationPack> installedPacks;

        public AnimationPacksAdapter(@NonNull Context context, List<AnimationPack> items) {
            super(context, items);

            List<AnimationPack> packs = AnimCache.getInstance().loadPacks(true);
            // With a null or empty local cache the map stays empty, so every pack shows a price or
            // "free".
            if (packs == null || packs.isEmpty()) {
                installedPacks = new SparseArray<>();
            } else {
                installedPacks = new SparseArray<>(packs.size());

                for (AnimationPack pack : packs) {
                    installedPacks.put(pack.id, pack);
                }
            }
        }

        @Override
        protected View getItemView(int position, View view, ViewGroup parent) {
            AnimationPack animationPack = getItem(position);
            // Lookup is by id only; a version mismatch below shows the update label.
            AnimationPack installedPack = installedPacks.get(animationPack.id);

            ViewHolder holder;

            // Recycled views carry their holder in the view_holder tag set by ViewHolder.from.
            if (view == null) {
                view = inflater.inflate(R.layout.fragment_shop_list_item, parent, false);
                holder = ViewHolder.from(view);
            } else {
                holder = (ViewHolder) view.getTag(R.id.view_holder);
            }

            Picasso.with(context).load("http://images.example/" + animationPack.previewId).into(holder.packImage);
            holder.packName.setText(animationPack.name);

            if (installedPack != null) {
                holder.packStatus.setText(R.string.fragment_shop_already_downloaded);
                if (installedPack.version != animationPack.version) {
                    holder.updateLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.updateLabel.setVisibility(View.GONE);
                }
            } else {
                holder.updateLabel.setVisibility(View.GONE);

                // A price of exactly 0 shows the free label; otherwise the float is printed with a
                // dollar sign, e.g. 1.99 becomes "1.99$".
                if (animationPack.priceInDollars == 0f) {
                    holder.packStatus.setText(R.string.fragment_shop_free);
                } else {
                    holder.packStatus.setText(String.valueOf(animationPack.priceInDollars) + "$");
                }
            }

            return view;
        }

        public void reset(List<AnimationPack> list, boolean isShouldShowLoading) {
            showLoadingLayout = isShouldShowLoading;
            // Copies the list, so later additions to the tab's cache do not appear in the adapter
            // unless addPageData adds them too.
            items = new ArrayList<>(list);

            notifyDataSetChanged();
        }

        public static class ViewHolder {
            @Bind(R.id.pack_image)
            ImageView packImage;
            @Bind(R.id.pack_name)
            TextView packName;
            @Bind(R.id.pack_status)
            TextView packStatus;
            @Bind(R.id.update_label)
            TextView updateLabel;

            public static ViewHolder from(View view) {
                ViewHolder holder = new ViewHolder();
                ButterKnife.bind(holder, view);

                // Stores the holder on the row so getItemView can reuse it when the row is
                // recycled.
                view.setTag(R.id.view_holder, holder);

                return holder;
            }
        }
    }
}
