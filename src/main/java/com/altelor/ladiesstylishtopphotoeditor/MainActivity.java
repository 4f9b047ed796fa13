/*
 * Runs the home screen, which links buttons to the camera, the album, the store page, the privacy
 * text and the consent form. It starts a GDPR consent lookup, lists the album folder on a
 * background thread, and rotates banner ads through AdMob, Facebook and StartApp. The consent
 * callbacks set Global.nonPersonalizedAds, and loadAdMobBanner reads that flag when it builds each
 * request. showNextAd chooses a network from the shared Global.getAppHelper().bannerNetwork. The
 * AdMob, Facebook and StartApp failure listeners call showNextAd again, so one call starts a chain
 * that only stops on success or loss of connection. A back press goes through ExitAppActivity with
 * request code 5.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import com.altelor.ladiesstylishtopphotoeditor.util.AdUnitInfo;
import com.altelor.ladiesstylishtopphotoeditor.util.ConnectionChecker;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Static so other screens can read it; each onCreate replaces it and AlbumFileLoader fills it
     * with absolute paths, newest first.
     */
    public static List<String> albumPaths;
    /**
     * Log tag shared by every consent-related message in this class.
     */
    public static String logTag = "GDPR";
    LinearLayout adContainer;
    ConnectionChecker connectionChecker = null;
    /**
     * The two ids are filled by showNextAd from the ad database just before the matching load
     * method reads them; simpleName is the suffix of those lookup keys.
     */
    String facebookBannerId, admobBannerId, simpleName = "";
    /**
     * Kept in a field so the form's load callback can show the same instance.
     */
    private ConsentForm consentForm;
    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
    /**
     * Kept so onPause, onResume and onDestroy can forward lifecycle calls to the most recently
     * created views.
     */
    private com.google.android.gms.ads.AdView admobAdView = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
    private com.facebook.ads.AdView facebookAdView = null;
    private com.facebook.ads.InterstitialAd facebookInterstitial = null;
    Intent launchIntent = null;
    int pendingCount = 0;
    Boolean adsDisabled = false;

    /**
     * Counts AdMob and Facebook banner failures; showNextAd compares it with the failure limit and
     * resets it to 0 after the StartApp fallback. StartApp failures do not add to it.
     */
    int failedAdCount = 0;
    int loadCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The consent result arrives later through a callback; until then loadAdMobBanner uses
            // whatever Global.nonPersonalizedAds already holds.
            setupConsent();

            // Must exist before showNextAd or loadStartAppBanner runs, because both call
            // isConnected on it.
            connectionChecker = new ConnectionChecker(this);
            setContentView(R.layout.activity_main);
            adContainer = (LinearLayout) findViewById(R.id.llAds);

            // Used as a key suffix, so the AdMob lookup key is the admob_banner string followed by
            // "MainActivity".
            simpleName = MainActivity.class.getSimpleName();


            findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(MainActivity.this, CamFrameActivity.class));
                }
            });

            findViewById(R.id.imgAlbum).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), ViewAlbumActivity.class);
                        // Both extras are passed as they are for ViewAlbumActivity to read.
                        intent.putExtra("choice", 1);
                        intent.putExtra("path", Global.appFilePath);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.imgRateUs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web store URL is tried first, and the market: scheme is used only when
                    // no activity can handle the web link.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    }
                }
            });

            findViewById(R.id.imgPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrivacyPolicy();
                }
            });

            // The GDPR button appears only under the same isRequestLocationInEeaOrUnknown() check
            // that triggers the automatic consent prompt.
            if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                findViewById(R.id.imgGDPRPolicy).setVisibility(View.VISIBLE);
                findViewById(R.id.imgGDPRPolicy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConsentForm();
                    }
                });
            } else {
                findViewById(R.id.imgGDPRPolicy).setVisibility(View.GONE);
            }

            // A new list is created before the loader starts, so the loader appends to this list
            // and not to the one from an earlier onCreate.
            albumPaths = new ArrayList<>();
            new AlbumFileLoader().execute();

            // Ads are set up only while connected. Settings are reloaded from Global.adDatabase
            // when it exists; otherwise the previous Global.adSettings is kept. With null
            // settings, no banner is requested.
            if (connectionChecker.isConnected()) {
                if (Global.adDatabase != null) {
                    Global.adSettings = Global.adDatabase.getSettings();
                }

                if (Global.adSettings != null) {
                    Global.getAppHelper().setAdSettings(Global.adSettings);
                    // Starts the banner chain; later calls come from the ad failure listeners.
                    showNextAd(adContainer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Only one publisher id, taken from resources, is sent with the consent update request.
        String[] publisherIds = {getResources().getString(R.string.a_PublisherID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(logTag, "Showing Personalized ads");
                        setPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(logTag, "Showing Non-Personalized ads");
                        setNonPersonalizedAds();
                        break;
                    // With no recorded consent, the form is shown only when the consent library's
                    // isRequestLocationInEeaOrUnknown() holds. Otherwise personalized ads are used
                    // with no prompt.
                    case UNKNOWN:
                        Log.d(logTag, "Requesting Consent");
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            setPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {

            }
        });
    }

    private void showConsentForm() {
        // If parsing fails, privacyUrl stays null and is passed to the builder as it is.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://publisher.example/2017/08/privacy-policy-for-photo-frames.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form offers both ad options. Building and load() only fetch it; it is shown from
        // onConsentFormLoaded.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(logTag, "Requesting Consent: onConsentFormLoaded");
                        showConsentFormIfLoaded();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Log.d(logTag, "Requesting Consent: onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(logTag, "Requesting Consent: onConsentFormClosed");
                        if (userPrefersAdFree) {
                            Log.d(logTag, "Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d(logTag, "Requesting Consent: Requesting consent again");
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    setNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String s) {
                        Log.d(logTag, "Requesting Consent: onConsentFormError. Error - " + s);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * Stores the consent choice and clears Global.nonPersonalizedAds, so AdMob requests are sent
     * without the non-personalized bundle.
     */
    private void setPersonalizedAds() {
        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
        Global.nonPersonalizedAds = false;
    }

    /**
     * Sets Global.nonPersonalizedAds, which makes loadAdMobBanner attach the non-personalized extras.
     */
    private void setNonPersonalizedAds() {
        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Global.nonPersonalizedAds = true;
    }

    /**
     * Called from onConsentFormLoaded, after consentForm has been assigned by showConsentForm.
     */
    private void showConsentFormIfLoaded() {
        if (consentForm == null) {
            Log.d(logTag, "Consent form is null");
        }
        if (consentForm != null) {
            Log.d(logTag, "Showing consent form");
            consentForm.show();
        } else {
            Log.d(logTag, "Not Showing consent form");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 5:
                        if (data.getStringExtra("code").equals("11")) {
                            finish();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving the app depends on ExitAppActivity's
        // result reaching onActivityResult.
        startActivityForResult(new Intent(MainActivity.this, ExitAppActivity.class), 5);
    }

    private void showPrivacyPolicy() {
        try {
            View privacyView = LayoutInflater.from(MainActivity.this).inflate(R.layout.privacy_policy, null);
            TextView txtHTML = (TextView) privacyView.findViewById(R.id.txtHTML);
            // The privacy text is an HTML string resource; LinkMovementMethod makes its links
            // clickable inside the dialog.
            String htmlText = getResources().getString(R.string.licesense_one);
            txtHTML.setText(Html.fromHtml(htmlText));
            txtHTML.setMovementMethod(LinkMovementMethod.getInstance());
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("Privacy Policy");
            alertBuilder.setView(privacyView);
            alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertBuilder.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        // Only the latest AdMob view and the StartApp ad object receive pause and resume; Facebook
        // views get no pause or resume calls here.
        if (admobAdView != null)
            admobAdView.pause();
        if (startAppAd != null)
            startAppAd.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (admobAdView != null)
            admobAdView.resume();
        if (startAppAd != null)
            startAppAd.onResume();
    }

    @Override
    public void onDestroy() {
        // The Facebook references are set to null after destroy, but admobAdView keeps its
        // reference.
        if (admobAdView != null)
            admobAdView.destroy();
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();
    }

    /**
     * Each call clears the container and creates a new SMART_BANNER view, replacing admobAdView.
     * Both request variants carry the test device id from resources. On failure the listener
     * increments failedAdCount and calls showNextAd, which moves on to the next network in the
     * rotation.
     */
    public void loadAdMobBanner(final LinearLayout container) {
        container.removeAllViews();
        admobAdView = new com.google.android.gms.ads.AdView(this);
        admobAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobAdView.setAdUnitId(admobBannerId);
        container.addView(admobAdView);
        com.google.android.gms.ads.AdRequest adRequest;
        // Global.nonPersonalizedAds is true only after non-personalized consent, so in that case the
        // request carries the non-personalized extras bundle.
        if (Global.nonPersonalizedAds) {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().
                    addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).
                    addTestDevice(getResources().
                            getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().
                    addTestDevice(getResources().
                            getString(R.string.a_TestDeviceID)).build();
        }
        admobAdView.loadAd(adRequest);
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                failedAdCount = failedAdCount + 1;
                showNextAd(container);
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

        });
    }


    /**
     * Creates a new 50dp-high Facebook banner on every call and replaces facebookAdView. onError
     * counts a failure and calls showNextAd to continue the chain.
     */
    public void loadFacebookBanner(final LinearLayout container) {
        container.removeAllViews();
        facebookAdView = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        container.addView(facebookAdView);
        facebookAdView.loadAd();
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                failedAdCount = failedAdCount + 1;
                showNextAd(container);
            }

            @Override
            public void onAdLoaded(Ad ad) {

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
     * Connectivity is checked again here because the fallback and the rotation both call this
     * method directly. A failure calls showNextAd without adding to failedAdCount, so StartApp
     * failures never count toward the fallback limit.
     */
    public void loadStartAppBanner(final LinearLayout container) {
        try {
            if (connectionChecker.isConnected()) {
                container.removeAllViews();
                startAppBanner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View arg0) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View arg0) {
                        showNextAd(container);
                    }

                    @Override
                    public void onClick(View view) {

                    }
                });
                // Full width and wrap-content height let the banner size itself inside the
                // container.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                container.addView(startAppBanner, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with all three networks enabled and bannerNetwork 1: AdMob loads, and the first
     * reassignment sets bannerNetwork to 2. The second reassignment then sees 2 and leaves it. The
     * next calls give Facebook then 3, and StartApp then 1, so the cycle is 1, 2, 3, 1.
     */
    public void showNextAd(LinearLayout container) {
        try {
            if (connectionChecker.isConnected()) {
                // After too many failed loads fall back to the StartApp banner
                if (failedAdCount >= Global.adSettings.getFailureLimit()) {
                    loadStartAppBanner(container);
                    failedAdCount = 0;
                } else {
                    // A network is chosen only when both its banner and its interstitial flags are
                    // on. If bannerNetwork points at a network whose flags are off, the rotation
                    // moves on to the next network.
                    if (Global.getAppHelper().bannerNetwork == 1 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) {
                        // A banner is loaded only when the unit exists and its id is non-empty,
                        // but the rotation below still moves on, so the next call tries the next
                        // network.
                        AdUnitInfo adUnitInfo = Global.adDatabase.getAdUnit(getResources().getString(R.string.admob_banner) + simpleName);
                        if (adUnitInfo != null && !adUnitInfo.getId().equalsIgnoreCase("")) {
                            admobBannerId = adUnitInfo.getId();
                            loadAdMobBanner(container);
                        }
                        // These two lines move bannerNetwork on only if it still holds the value set for
                        // this branch. Facebook comes next if it is enabled, otherwise StartApp.
                        // If neither is enabled, bannerNetwork stays 1 and AdMob is tried again on the
                        // next call.
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork == 1 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookInterstitialEnabled() ? 2 :  Global.getAppHelper().bannerNetwork;
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork == 1 && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppInterstitialEnabled() ? 3 :  Global.getAppHelper().bannerNetwork;

                    } else if (Global.getAppHelper().bannerNetwork == 2 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) {
                        AdUnitInfo adUnitInfo = Global.adDatabase.getAdUnit(getResources().getString(R.string.fb_banner) + simpleName);
                        if (adUnitInfo != null && !adUnitInfo.getId().equalsIgnoreCase("")) {
                            facebookBannerId = adUnitInfo.getId();
                            loadFacebookBanner(container);
                        }
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork == 2 && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppInterstitialEnabled() ? 3 : Global.getAppHelper().bannerNetwork;
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork == 2 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobInterstitialEnabled() ? 1 : Global.getAppHelper().bannerNetwork;
                    } else if (Global.getAppHelper().bannerNetwork == 3 && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) {
                        loadStartAppBanner(container);

                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork == 3 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobInterstitialEnabled() ? 1 : Global.getAppHelper().bannerNetwork;
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork == 3 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookInterstitialEnabled() ? 2 : Global.getAppHelper().bannerNetwork;
                    } else if ((Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) || (Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) || (Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppInterstitialEnabled())) {
                        // The rotation points at a network whose flags are off: move it on and
                        // show the next.
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork % 3 + 1;
                        showNextAd(container);
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Static, so it holds no reference to the activity; its only output is the static albumPaths
     * list.
     */
    private static class AlbumFileLoader extends AsyncTask<Void, Void, Void> {
        File albumDir;

        @Override
        protected void onPreExecute() {
            File file = new File(Global.appFolderPath);
            if (file.isDirectory() == false) {
                file.mkdir();
            }
            this.albumDir = file;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadFileList(params);
        }


        protected Void loadFileList(Void... params) {
            // listFiles returns null when the path is not a directory or cannot be read; in that
            // case no paths are added.
            File[] files = this.albumDir.listFiles();
            if ((files != null) && (files.length >= 0)) {
                // i is the last valid index, and the loop below visits j from 0 up to i inclusive.
                int i = -1 + files.length;
                // Newest files first
                Arrays.sort(files, new Comparator() {
                    // Sorts in descending order of lastModified: a file stamped 2000 comes before
                    // one stamped 1000, and equal stamps keep no particular order.
                    public int compare(Object first, Object second) {
                        long cur_mod_time = ((File) first).lastModified();
                        long next_mod_time = ((File) second).lastModified();
                        if (cur_mod_time > next_mod_time)
                            return -1;
                        else if (cur_mod_time < next_mod_time)
                            return 1;
                        return 0;
                    }
                });
                int j = 0;
                while (true) {
                    if (j > i)
                        return null;
                    do {
                        File file = files[j];
                        albumPaths.add(file.getAbsolutePath());
                        if (!isCancelled())
                            break;
                    } while (true);
                    j += 1;
                }
            }
            return null;
        }

    }
}
