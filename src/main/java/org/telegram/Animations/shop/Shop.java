/*
 * Lists animation packs fetched from the server page by page and opens DownloadAnim for a tapped
 * pack. onCreate builds three per-category lists and a paging adapter. Both the adapter's
 * page-load callback and updateTopBar call getAnimationsFromServer, which allows one request at a
 * time through isRunningRequest. Each response appends packs to the selected category and the
 * adapter, and an empty page marks that category as fully loaded. The adapter builds the static
 * installedPacks map from the cache and records outdated installed packs in outdatedPackIds for
 * DownloadAnim. A nested AsyncTask queries a translation endpoint using the static text and
 * targetLanguage fields.
 */
package org.telegram.Animations.shop;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import multi.messenger.pro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.Animations.AnimCache;
import org.telegram.Animations.adapter.AbsPagingAdapter;
import org.telegram.Animations.model.AnimationPack;
import org.telegram.Animations.rest.RestClient;
import org.telegram.Animations.rest.service.responses.GetAnimationsResponse;
import org.telegram.messenger.BuildVars;
import org.telegram.ui.Components.ChatActivityEnterView;
import org.telegram.ui.LaunchActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Shop extends Activity implements AbsPagingAdapter.OnPageLoadListener {

  /**
   * Holds one list per category (three), with allLoaded kept parallel to it. selectedCategory
   * indexes both and stays 0 here, since no method assigns it.
   */
  private List<List<AnimationPack>> animations;
  private int selectedCategory = 0;
  private boolean[] allLoaded;
  private boolean isRunningRequest;
  ListView listView;

  private AnimationPacksAdapter adapter;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shop);
    initActionBar();
    mActionBar.setHomeButtonEnabled(true);
    mActionBar.setDisplayHomeAsUpEnabled(true);
    mActionBar.show();
    allLoaded = new boolean[3];
    animations = new ArrayList<>();
    for (int index = 0; index < 3; index++) {
      animations.add(new ArrayList<AnimationPack>());
    }
    // The adapter is still null at this point, so this call does nothing; the first request comes
    // from the last line of onCreate.
    updateTopBar();
    listView = (ListView) findViewById(R.id.listView2);
    adapter = new AnimationPacksAdapter(this, new ArrayList<AnimationPack>());
    adapter.setPageLoadListener(this);
    adapter.shouldShowPageLoading(true);
    listView.setAdapter(adapter);
     listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The static update flag records whether the tapped pack is already installed, according
        // to installedPacks. Any Throwable from launching DownloadAnim is swallowed.
        AnimationPack animationPack = adapter.getItem(position);
        if(animationPack != null) {
            AnimationPack installedPack = installedPacks.get(animationPack.id);
            try {
                if(installedPack != null) {
                    update = true;
                } else {
                    update = false;
                }
                DownloadAnim.start(getApplicationContext(), animationPack);
            }
            catch (Throwable e) {}
        }
      }
    });
    getAnimationsFromServer();
  }
  /**
   * The offset is the number of packs already held for category 0; after 40 packs have arrived,
   * the next request starts at 40. Category 0 asks for "all" and any other category for "free".
   */
  private void getAnimationsFromServer() {
    if (!isRunningRequest) {
      isRunningRequest = true;

      int offset = animations.get(0).size();
      runRegularRequest(offset, selectedCategory == 0 ? "all" : "free");
    }
  }

  static ActionBar mActionBar;
  public static boolean update = true;

  public void initActionBar() {
      mActionBar = getActionBar();
  }


  /**
   * The flag is cleared on both success and failure so later page loads can run. A failure changes
   * nothing else, so the next load retries the same offset.
   */
  private void runRegularRequest(int offset, String category) {
    RestClient.getApiService().getAnimations(offset, category, new Callback<GetAnimationsResponse>() {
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

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case android.R.id.home:
              Intent upIntent = new Intent(this, LaunchActivity.class);
              upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(upIntent);
              break;
      }
      return super.onOptionsItemSelected(item);
  }



  /**
   * Refills the adapter from category 0 and shows the loading row unless the category is fully
   * loaded. It requests more data when category 0 is incomplete, then scrolls to the top.
   */
  private void updateTopBar() {

    if(adapter != null) {
        adapter.reset(animations.get(0), !allLoaded[selectedCategory]);

        if (allLoaded[0] != true) {
            getAnimationsFromServer();
        }
        listView.scrollTo(0, 0);
    }
  }

  /**
   * An empty page ends paging for the category and hands the adapter a null page instead of a
   * list. Otherwise the packs go to both the category list and the adapter.
   */
  private void processResponse(GetAnimationsResponse getAnimationsResponse) {

    if (getAnimationsResponse.animationPacks.size() == 0) {
        allLoaded[selectedCategory] = true;
        adapter.addPageData(null);
    } else {
        animations.get(selectedCategory).addAll(getAnimationsResponse.animationPacks);
        adapter.addPageData(getAnimationsResponse.animationPacks);
    }
  }

    /**
     * Ignores its arguments and translates the static text toward targetLanguage, sending the
     * URL-encoded text and the API key in a GET request. It reads the whole body, takes
     * data.translations[0], stores the detected language in detect and the HTML-decoded
     * translation in text, and sets enter to 1. On any exception it prints the trace, leaves enter
     * unchanged and returns the original text.
     */
    public static class MyTranslate extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... name) {
            String trans = text;
            StringBuilder total = new StringBuilder();
            try {
                URL url = new URL("https://www.googleapis.com/language/translate/v2?key=" +
                                BuildVars.API_KEY + "&q=" +
                                URLEncoder.encode(trans, "UTF-8") + "&target=" +
                                targetLanguage
                        );
                URLConnection urlConnection = url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    total.append(line);
                }
                JSONObject jsonObject = new JSONObject(total.toString());
                // The data object and the translations array are each re-parsed from their string
                // form.
                jsonObject = new JSONObject(jsonObject.getString("data"));
                trans = jsonObject.getString("translations");
                JSONArray array = new JSONArray(trans);
                JSONObject obj = array.getJSONObject(0);
                trans = obj.getString(ChatActivityEnterView.TAG_TRANSLATE);
                obj = array.getJSONObject(0);
                detect = obj.getString(ChatActivityEnterView.TAG_DETECTER);
                text = Html.fromHtml(trans).toString();
                enter = 1;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return trans;
        }

        /**
         * Nothing is done with the result on the UI thread; callers read the static fields
         * instead.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

  /**
   * installedPacks is rebuilt by every adapter constructor. enter stays -1 until a translation
   * succeeds. updateCount counts the filled slots of outdatedPackIds, which has room for 1000 ids.
   */
  static SparseArray<AnimationPack> installedPacks;
  static String text;
  static String detect;
  static String targetLanguage;
  static int enter = -1;
  static int updateCount = 0;
  static int[] outdatedPackIds = new int[1000];

  public static class AnimationPacksAdapter extends AbsPagingAdapter<AnimationPack> {


    /**
     * Indexes the packs downloaded to the cache by id. The map is empty when the cache returns
     * null or nothing.
     */
    public AnimationPacksAdapter(@NonNull Context context, List<AnimationPack> items) {
      super(context, items);
      List<AnimationPack> downloadedPacks = AnimCache.getInstance().loadPacks(true);
      if (downloadedPacks != null && !downloadedPacks.isEmpty()) {
        installedPacks = new SparseArray<>(downloadedPacks.size());
        for (AnimationPack animationPack : downloadedPacks) {
          installedPacks.put(animationPack.id, animationPack);
        }
      } else {
        installedPacks = new SparseArray<>();
      }
    }


    @Override
      @SuppressWarnings("All")
      protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final AnimationPack animationPack = getItem(position);
        AnimationPack installedPack = installedPacks.get(animationPack.id);

        AnimationPacksAdapter.ViewHolder viewHolder;

        if (view == null) {
          view = inflater.inflate(R.layout.fragment_shop_list_item, parent, false);
          viewHolder = AnimationPacksAdapter.ViewHolder.from(view);


        } else {
          viewHolder = (AnimationPacksAdapter.ViewHolder) view.getTag(R.id.view_holder);

        }
        Picasso.with(context)
                .load("http://previews.example/" + animationPack.previewId)
                .into(viewHolder.packImage);

        viewHolder.packName.setText(animationPack.name);

        if (installedPack != null) {
            viewHolder.packStatus.setText(R.string.fragment_shop_already_downloaded);
            if (installedPack.version != animationPack.version) {
                // remember each outdated pack once; rows are rebound on every scroll
                boolean recorded = false;
                for (int i = 0; i < updateCount; i++) {
                    if (outdatedPackIds[i] == installedPack.id) {
                        recorded = true;
                    }
                }
                // Recording stops once all 1000 slots are filled; the label still shows.
                if (!recorded && updateCount < outdatedPackIds.length) {
                    outdatedPackIds[updateCount] = installedPack.id;
                    updateCount++;
                }
                viewHolder.updateLabel.setVisibility(View.VISIBLE);
          } else {

                    viewHolder.updateLabel.setVisibility(View.GONE);
          }
        } else {
            viewHolder.updateLabel.setVisibility(View.GONE);
          if (animationPack.priceInDollars == 0)
          {
            viewHolder.packStatus.setText(R.string.fragment_shop_free);
          }
          else {
            viewHolder.packStatus.setText(String.valueOf(animationPack.priceInDollars) + "$");
          }
        }

        return view;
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

      /**
       * Binds the fields through ButterKnife and stores the holder under the view_holder tag, so
       * getItemView can fetch it when a row is recycled.
       */
      public static ViewHolder from(View view) {
        ViewHolder viewHolder = new ViewHolder();
        ButterKnife.bind(viewHolder, view);

        view.setTag(R.id.view_holder, viewHolder);

        return viewHolder;
      }

    }

    /**
     * Copies the given list, so later additions to the category list reach the adapter only
     * through addPageData or another reset.
     */
    public void reset(List<AnimationPack> items, boolean showLoadingLayout) {
      this.showLoadingLayout = showLoadingLayout;
      this.items = new ArrayList<>(items);
      notifyDataSetChanged();
    }
  }

    /**
     * Called through the listener registered in onCreate when the adapter wants another page; a
     * running request makes the call a no-op.
     */
    @Override
    public void onLoadPage() {
        getAnimationsFromServer();
    }
}
