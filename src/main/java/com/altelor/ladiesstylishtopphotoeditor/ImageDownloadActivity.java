/*
 * Shows a paged list of downloadable frames, overlays or backgrounds fetched from a server, with a
 * banner ad that rotates between AdMob, Facebook and StartApp. onCreate picks the request
 * parameters from the "choice" intent extra and, when online, calls loadFrames with the starting
 * id "0". Each JSON page becomes FrameItem objects appended to the static frames list, and
 * showLoadedFrames copies that whole list into items, the list the adapter displays. Reaching the
 * end of the list fires the adapter's load-more callback, which after a delay asks for the page
 * after the last frame held. Banner loading goes through loadAd, whose failure callbacks call
 * loadAd again; these calls share adFailureCount and the bannerNetwork value held by
 * Global.getAppHelper().
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altelor.ladiesstylishtopphotoeditor.util.AdUnitInfo;
import com.altelor.ladiesstylishtopphotoeditor.util.ConnectionChecker;
import com.altelor.ladiesstylishtopphotoeditor.util.FrameItem;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloadActivity extends AppCompatActivity
{
    RecyclerView recyclerView;
    LoadMoreAdapter adapter;
    Toolbar toolbar;

    /**
     * Read from the "choice" extra, default 3: 2 for overlays, 3 for frames, 4 for backgrounds.
     * Any other value leaves packageName and frameType null and keeps the layout's toolbar title.
     */
    int choice;
    String packageName;
    boolean isLoading = false;
    ConnectionChecker connectionManager = null;
    LinearLayout loadingLayout = null;
    public static int pageSize = 8;
    String frameType;
    /**
     * Sent as last_frame_id. "0" asks for the first page; later it holds the id of the last frame
     * loaded.
     */
    String lastFrameId = "0";
    /**
     * The id sent with the latest request. loadFrames compares against it to avoid asking for the
     * same page twice, and onError clears it.
     */
    String previousFrameId = "";
    /**
     * Static, so one class-wide list holds every frame loaded over all pages; onCreate replaces it
     * with an empty list.
     */
    public static ArrayList<FrameItem> frames;
    /**
     * Shared with the adapter, which shows frames plus at most one null entry acting as the
     * loading row.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Appended to the ad-unit key strings so loadAd looks up the units configured for this screen.
     */
    String activityName = "";
    String folderPath;

    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
    private com.google.android.gms.ads.AdView admobBanner = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;

    private AdView fbBanner = null;
    private InterstitialAd fbInterstitial = null;

    String admobBannerId;
    String fbBannerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {

            setContentView(R.layout.activity_image_download);

            activityName = ImageDownloadActivity.class.getSimpleName();
            // Each decrypted frame path is appended to this prefix to form the frame's full
            // location.
            folderPath = Global.baseUrl + getResources().getString(R.string.folder);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
            getSupportActionBar().setHomeButtonEnabled(true);

            connectionManager = new ConnectionChecker(this);
            loadingLayout = (LinearLayout) findViewById(R.id.loadingview);

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(false);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // The adapter is given this same items list, so changes to items show only after one
            // of the notify calls.
            adapter = new LoadMoreAdapter(ImageDownloadActivity.this, items, true, recyclerView);
            recyclerView.setAdapter(adapter);

            adapter.setOnLoadMoreListener(new OnLoadMoreListener()
            {
                @Override
                public void onLoadMore()
                {
                    // A null entry is appended as the loading row, at the end of the list.
                    items.add(null);
                    adapter.notifyItemInserted(items.size() - 1);

                    // The loading row stays visible for 4000 ms before the next page is requested.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // items may have been emptied in the meantime; then there is no
                            // last frame to page on.
                            if (items.size() > 0)
                            {
                                // A page that arrived meanwhile rebuilt items without the loading row.
                                if (items.remove(null))
                                {
                                    adapter.notifyItemRemoved(items.size());
                                }

                                // Pages are chained by id: if the last frame held has id "57", the
                                // next request sends last_frame_id "57".
                                FrameItem frameItem = frames.get(frames.size() - 1);
                                lastFrameId = frameItem.getFrameId();
                                loadFrames(lastFrameId);

                                // The new page arrives later through the network callback, which
                                // lets the adapter trigger loading again. This only refreshes the
                                // list with the loading row removed.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, 4000);
                }
            });

            // Created before the first loadFrames call, so every response appends to this screen's
            // list.
            frames = new ArrayList<FrameItem>();
            choice = getIntent().getIntExtra("choice", 3);

            // The if / else-if that follows does not match 2, so the overlay title and package set
            // here are kept.
            if(choice == 2)
            {
                toolbar.setTitle(getResources().getString(R.string.get_overlay));
                frameType = "0";
                packageName = "myOverlay";
            }

            if (choice == 3)
            {
                toolbar.setTitle(getResources().getString(R.string.get_frames));
                frameType = "0";
                packageName = getPackageName();
            }
            else if(choice == 4)
            {
                toolbar.setTitle(getResources().getString(R.string.get_backgrounds));
                frameType = "0";
                packageName = "com.myBackgrounds";
            }

            // When offline at start, only the no-internet view is shown, and neither frames nor
            // ads are requested.
            if (connectionManager.isConnected()) {
                loadFrames(lastFrameId);
                hideNoInternet();

                LinearLayout llAdview = (LinearLayout) findViewById(R.id.llAds);
                // Without ad settings no banner is requested, which also keeps loadAd from reading
                // a null Global.adSettings.
                if(Global.adSettings != null)
                {
                    loadAd(llAdview);
                }

            }

            else
            {
                showNoInternet();

            }
        }
        catch (Exception ex)
        {
            // Any setup failure is only printed; the screen keeps whatever views were set up
            // before it.
            ex.printStackTrace();
        }
    }

    private void hideNoInternet()
    {
        try
        {
            findViewById(R.id.llNoInternet).setVisibility(View.GONE);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void showNoInternet()
    {
        try
        {
            findViewById(R.id.llNoInternet).setVisibility(View.VISIBLE);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Posts package_name, last_frame_id, frame_type and pub_name to Global.framesUrl and handles
     * the reply asynchronously. With success 1 the frames are appended and items rebuilt; with
     * success 0 the loading row is dropped, load-more is switched off and the server's msg is
     * shown as a toast.
     */
    void loadFrames(String lastFrameId)
    {
        try
        {

            // The != test compares String references. The delayed load-more task passes the same
            // String object again when no frame has arrived since the last request, so this branch
            // then switches off load-more and shows the "no more data" toast instead of sending a
            // request.
            if (lastFrameId != previousFrameId)
            {
                AndroidNetworking.post(Global.framesUrl.trim())
                        .addBodyParameter("package_name", packageName)
                        .addBodyParameter("last_frame_id", lastFrameId)
                        .addBodyParameter("frame_type", frameType)
                        .addBodyParameter("pub_name", getResources().getString(R.string.account_name))
                        .setPriority(Priority.IMMEDIATE)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                if (response != null)
                                {
                                    try
                                    {

                                        // A missing "success" key throws JSONException, which is
                                        // caught below, so neither branch runs.
                                        int success = response.getInt("success");

                                        if (success == 1)
                                        {
                                            JSONArray array = response.getJSONArray("frames");
                                            // An empty page adds nothing and leaves items as they
                                            // are, but resetLoading below still runs.
                                            if (array != null && array.length() != 0)
                                            {
                                                for (int i = 0; i < array.length(); i++)
                                                {
                                                    // A missing key in any entry ends the loop in the
                                                    // catch below. Entries added before it stay in
                                                    // frames but are not shown, and resetLoading is
                                                    // skipped.
                                                    JSONObject finalObject = array.getJSONObject(i);

                                                    FrameItem frameItem = new FrameItem();
                                                    frameItem.setChoice(choice);
                                                    frameItem.setFrameId(finalObject.getString("frame_id"));
                                                    frameItem.setFrameName(finalObject.getString("frame_name"));

                                                    String path = finalObject.getString("frame_path");
                                                    // The path arrives encrypted; its decrypted bytes
                                                    // are turned into a String with the platform default
                                                    // charset and trimmed before being joined to
                                                    // folderPath.
                                                    byte[] bytesPath = Global.decryptor.decrypt(path);
                                                    String framePath = new String(bytesPath);
                                                    frameItem.setFramePath(folderPath + framePath.trim());

                                                    frames.add(frameItem);
                                                }

                                                showLoadedFrames();
                                            }
                                            // Lets the adapter fire load-more again after any
                                            // successful page, even an empty one.
                                            adapter.resetLoading();
                                        }

                                        else if (success == 0)
                                        {
                                            // On the first page items is still empty, so only the
                                            // toast is shown and load-more stays attached.
                                            if (items.size() > 0)
                                            {
                                                //remove loading item, unless the delayed task already did
                                                if (items.remove(null))
                                                {
                                                    adapter.notifyItemRemoved(items.size());
                                                }
                                                // Without a listener the adapter has nothing to call
                                                // on later scrolls, so no further pages are
                                                // requested from this screen.
                                                adapter.setOnLoadMoreListener(null);

                                                adapter.notifyDataSetChanged();
                                                adapter.resetLoading();
                                            }

                                            // A reply without "msg" throws here after the list
                                            // changes above have been made, so no toast appears.
                                            String msg = response.getString("msg");
                                            Toast.makeText(ImageDownloadActivity.this, msg, Toast.LENGTH_SHORT).show();

                                        }

                                    }
                                    catch (JSONException jex)
                                    {
                                        jex.printStackTrace();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError)
                            {
                                // The failed page is asked for again on the next scroll.
                                previousFrameId = "";
                                adapter.resetLoading();
                            }
                        });

            }
            else
            {
                adapter.setOnLoadMoreListener(null);
                Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            }

            // Runs right after the request is queued and before its reply, so a later onError
            // still clears the value set here.
            previousFrameId = lastFrameId;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces items with the full frames list. This drops any loading row, and an empty frames
     * list leaves items untouched.
     */
    void showLoadedFrames()
    {
        try
        {
            if (frames.size() > 0)
            {
                items.clear();
                items.addAll(frames);
                adapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The ads are paused before super.onPause, and onResume resumes them after super.onResume.
     */
    @Override
    public void onPause()
    {
        if (admobBanner != null) {
            admobBanner.pause();
        }
        if(startAppAd != null)
        {
            startAppAd.onPause();
        }

        super.onPause();
    }



    @Override
    public void onResume()
    {
        super.onResume();

        if (admobBanner != null) {
            admobBanner.resume();
        }
        if(startAppAd != null)
        {
            startAppAd.onResume();
        }

    }

    /**
     * The Facebook objects are also set to null after being destroyed.
     */
    @Override
    public void onDestroy()
    {
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (fbBanner != null) {
            fbBanner.destroy();
            fbBanner = null;
        }
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }

        super.onDestroy();
    }

    /**
     * Swaps whatever is in llAds for a new smart banner that uses admobBannerId, which loadAd sets
     * just before calling here.
     */
    public void loadAdmobBanner(final LinearLayout llAds)
    {
        llAds.removeAllViews();

        admobBanner = new com.google.android.gms.ads.AdView(this);
        admobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

        admobBanner.setAdUnitId(admobBannerId);
        llAds.addView(admobBanner);

        com.google.android.gms.ads.AdRequest adRequest;
        // When Global.nonPersonalizedAds is set, the request carries the non-personalized ads extras
        // bundle.
        if (Global.nonPersonalizedAds) {
            Bundle extras = Global.getNonPersonalizedAdsBundle();
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        } else {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        }

        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adFailureCount++;
                loadAd(llAds);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Works like loadAdmobBanner but with a 50dp Facebook banner using fbBannerId. A load error
     * counts towards adFailureCount and calls loadAd again.
     */
    public void loadFacebookBanner(final LinearLayout llAds)
    {
        llAds.removeAllViews();
        fbBanner = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        llAds.addView(fbBanner);
        fbBanner.loadAd();

        fbBanner.setAdListener(new AdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError) {
                adFailureCount++;
                loadAd(llAds);
            }

            @Override
            public void onAdLoaded(Ad ad)
            {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Only when online: the StartApp banner replaces the contents of llAds and fills its width. A
     * connection or layout error is only printed.
     */
    public void loadStartAppBanner(final LinearLayout llAds)
    {
        try {
            if (connectionManager.isConnected()) {
                llAds.removeAllViews();
                startAppBanner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        // Moves on to the next network without touching adFailureCount.
                        loadAd(llAds);
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
                LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llAds.addView(startAppBanner, bannerParameters);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Intent intent = null;
    int clickCount = 0;
    Boolean adsShown = false;
    /**
     * Counts failed AdMob and Facebook banner loads; loadAd compares it with
     * Global.adSettings.getFailureLimit().
     */
    int adFailureCount = 0;
    int requestCount = 0;
    /**
     * Shows one banner in llAdview. The network comes from bannerNetwork (1 AdMob, 2 Facebook, 3
     * StartApp), which is then moved to the next enabled network. Failure callbacks call back in
     * here.
     */
    public void loadAd(LinearLayout llAdview)
    {
        try {
            // When offline nothing is shown, and both the counter and the rotation stay as they
            // are.
            if (connectionManager.isConnected()) {
                // Once failed banner loads reach the configured retry limit, StartApp is shown
                // regardless of the rotation and the counter restarts at 0. StartApp failures do
                // not increment adFailureCount, so a failing StartApp banner calls loadAd again with
                // the counter already reset.
                if (adFailureCount >= Global.adSettings.getFailureLimit()) {
                    loadStartAppBanner(llAdview);
                    adFailureCount = 0;
                } else {
                    // Show the banner of the current network, then move the rotation on to the next enabled one
                    if (Global.getAppHelper().bannerNetwork == 1 && Global.adSettings.isAdmobEnabled() == true && Global.adSettings.isAdmobBannerEnabled() == true) {
                        // The key is the admob_banner string plus activityName. If the unit is
                        // missing or its id is empty, no banner loads on this call, but the
                        // rotation below still advances.
                        AdUnitInfo admobUnit = Global.adDatabase.getAdUnit(getResources().getString(R.string.admob_banner) + activityName);
                        if (admobUnit != null) {
                            String bannerId = admobUnit.getId();
                            if (!bannerId.equalsIgnoreCase("")) {
                                admobBannerId = bannerId;
                                loadAdmobBanner(llAdview);
                            }
                        }

                        // Rotation step after an AdMob attempt: if Facebook banners are enabled
                        // the next call uses network 2, otherwise StartApp (3) if enabled; if
                        // neither is enabled bannerNetwork stays 1. The second line only fires
                        // when the first left the value at 1, so Facebook wins over StartApp.
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork != 1 || Global.adSettings.isFacebookEnabled() != true || Global.adSettings.isFacebookBannerEnabled() != true) ? Global.getAppHelper().bannerNetwork : 2;
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork != 1 || Global.adSettings.isStartAppEnabled() != true || Global.adSettings.isStartAppBannerEnabled() != true) ? Global.getAppHelper().bannerNetwork : 3;

                    } else if (Global.getAppHelper().bannerNetwork == 2 && Global.adSettings.isFacebookEnabled() == true && Global.adSettings.isFacebookBannerEnabled() == true) {
                        // Same lookup as for AdMob, with the fb_banner string as the key prefix.
                        AdUnitInfo fbUnit = Global.adDatabase.getAdUnit(getResources().getString(R.string.fb_banner) + activityName);
                        if (fbUnit != null) {
                            String bannerId = fbUnit.getId();
                            if (!bannerId.equalsIgnoreCase("")) {
                                fbBannerId = bannerId;
                                loadFacebookBanner(llAdview);
                            }
                        }

                        // Rotation step after a Facebook attempt: StartApp (3) if enabled,
                        // otherwise AdMob (1), otherwise it stays at 2. For example, with StartApp
                        // off and AdMob on, the first line keeps 2 and the second sets 1.
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork != 2 || Global.adSettings.isStartAppEnabled() != true || Global.adSettings.isStartAppBannerEnabled() != true) ? Global.getAppHelper().bannerNetwork : 3;
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork != 2 || Global.adSettings.isAdmobEnabled() != true || Global.adSettings.isAdmobBannerEnabled() != true) ? Global.getAppHelper().bannerNetwork : 1;

                    } else if (Global.getAppHelper().bannerNetwork == 3 && Global.adSettings.isStartAppEnabled() == true && Global.adSettings.isStartAppBannerEnabled() == true) {
                        loadStartAppBanner(llAdview);

                        // After StartApp, AdMob (1) is preferred over Facebook (2). With all three
                        // enabled the rotation runs 1, 2, 3, 1.
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork != 3 || Global.adSettings.isAdmobEnabled() != true || Global.adSettings.isAdmobBannerEnabled() != true) ? Global.getAppHelper().bannerNetwork : 1;
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork != 3 || Global.adSettings.isFacebookEnabled() != true || Global.adSettings.isFacebookBannerEnabled() != true) ? Global.getAppHelper().bannerNetwork : 2;
                    } else if ((Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) || (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) || (Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppBannerEnabled())) {
                        // The rotation points at a disabled network: move it on and show the next.
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork % 3 + 1;
                        // The recursion ends because at least one network passed the check above.
                        // For example, with only Facebook enabled and bannerNetwork 3: 3 % 3 + 1 =
                        // 1, then 1 % 3 + 1 = 2, and the next call shows Facebook.
                        loadAd(llAdview);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
