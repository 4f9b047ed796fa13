/*
 * Shows the album images in a swipeable pager and lets the user share the visible image, use it
 * via an attach-data chooser, or delete it, while rotating banner and interstitial ads across
 * AdMob, Facebook and StartApp. Each share or wallpaper action turns the path at the current pager
 * index of ViewAlbumActivity.imagePaths into a FileProvider URI and hands it to a chooser.
 * Deleting goes through startWithAd, which stores the next screen in the pending fields. An
 * AdLoadingTask then waits one second and shows whichever interstitial is ready. continueAfterAd
 * launches the stored screen, either at once or from the ad's close callback. The ad rotation
 * lives in Global.getAppHelper(): bannerNetwork and adState use 1 for AdMob, 2 for Facebook and 3
 * for StartApp, and every show or failure advances them to the next enabled network.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import com.altelor.ladiesstylishtopphotoeditor.util.AdUnitInfo;
import com.altelor.ladiesstylishtopphotoeditor.util.ConnectionChecker;

import java.io.File;
import java.util.ArrayList;

public class ShareImagePagerActivity extends AppCompatActivity {
    /**
     * Index of the page to open first, read from the "POSITION" extra (0 when absent); the swipe
     * listener later overwrites it with the pager's current item.
     */
    private int position = 0;
    /**
     * Set to the pager's current item by each share and wallpaper action just before it builds its
     * intent.
     */
    Integer currentPosition;
    Bundle extras;
    Toolbar toolbar;
    /**
     * Index of the leftmost visible page as last reported by onPageScrolled; the delete
     * confirmation picks the file by this value rather than by getCurrentItem().
     */
    private int currentPage = 0;
    ViewPager pager;
    ConnectionChecker connectionChecker = null;
    /**
     * Set in onCreate to the simple class name and appended to every ad-unit resource key, so ad
     * database lookups are specific to this screen.
     */
    String tag = "";
    /**
     * The ad objects stay null until their load method runs; the lifecycle callbacks and
     * showAdThenContinue null-check them for that reason.
     */
    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
    private com.google.android.gms.ads.AdView admobBanner = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
    private AdView fbBanner = null;
    private InterstitialAd fbInterstitial = null;
    /**
     * Screen size in pixels, filled from DisplayMetrics in onCreate.
     */
    int screenWidth, screenHeight;
    /**
     * Unit ids copied from the ad database just before the matching load method runs; the load
     * methods read these fields, so they must be set first.
     */
    String fbBannerId, fbInterstitialId, admobBannerId, admobInterstitialId;
    /**
     * Navigation held back until an interstitial finishes: the intent to start, a request code
     * (above 0 means startActivityForResult) and whether to finish this screen. startWithAd writes
     * them and continueAfterAd consumes them.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    /**
     * AdMob and Facebook banner failures since the last StartApp fallback. It is compared against
     * getFailureLimit().
     */
    int adFailCount = 0;
    int spareCounter = 0;
    String filePath;

    /**
     * Built once in onCreate and attached as EXTRA_TEXT to every share intent.
     */
    String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs inside one try, so an exception at any step skips every later step,
        // including the click listeners, and is only printed.
        try {
            setContentView(R.layout.activity_view_pic_pager);
            tag = ShareImagePagerActivity.class.getSimpleName();

            connectionChecker = new ConnectionChecker(this);
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAds);

            // Ads load only when a connection exists and the remote settings are present, because
            // showBannerAd and showInterstitialAd read Global.adSettings directly.
            if (connectionChecker.isConnected()) {
                if (Global.adSettings != null) {
                    showBannerAd(llAd);
                    // This only preloads an interstitial for the current adState network; it is
                    // shown later by showAdThenContinue.
                    showInterstitialAd();
                }
            }
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The toolbar's navigation icon closes this screen instead of going up through the
            // parent.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getSupportActionBar().setHomeButtonEnabled(true);
            pager = (ViewPager) findViewById(R.id.pager);
            // The layout holds both a single-image view and the pager; this screen hides the first
            // and shows only the pager.
            findViewById(R.id.imgPic).setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);

            // The store link comes from the remote share URL when settings exist and give one.
            // Otherwise, whether settings are missing or the URL is null, a store link is built
            // from this app's package name.
            if (Global.adSettings != null) {
                String url = Global.adSettings.getShareUrl();
                if (url != null) {
                    shareText = "Made with #" + (getResources().getString(R.string.app_name)) + " android app. \n Download now " + url;
                } else {
                    shareText = "Made with #" + (getResources().getString(R.string.app_name)) + " android app. \n Download now " + "https://play.google.com/store/apps/details?id=" + this.getPackageName();
                }
            } else {
                shareText = "Made with #" + (getResources().getString(R.string.app_name)) + " android app. \n Download now " + "https://play.google.com/store/apps/details?id=" + this.getPackageName();
            }

            // With no extras, position stays 0 and the pager opens on the first image.
            extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("POSITION");
            }

            // The adapter uses the static path list of ViewAlbumActivity; the share, wallpaper and
            // delete handlers index into the same list, so their indexes match the pages.
            final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, ViewAlbumActivity.imagePaths);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(position);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            // Returning false for every event leaves the touch unconsumed, so the ViewPager still
            // handles its own swipes.
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        default:
                            return false;
                    }
                }
            });

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Every offsetPixels value reported since the last settled swipe; a new empty list
                // replaces it after each direction check.
                ArrayList<Integer> scrollOffsets = new ArrayList<Integer>();

                @Override
                public void onPageScrolled(int page, float positionOffset, int offsetPixels) {
                    try {
                        scrollOffsets.add(offsetPixels);
                        // ViewPager reports the index of the leftmost visible page here. While
                        // dragging from page 3 toward page 4, this stays 3 until page 4 fully
                        // arrives.
                        currentPage = page;
                        if (isSettling) {
                            // With fewer than three offsets recorded, get(2) throws
                            // IndexOutOfBoundsException. The empty catch swallows it, isSettling
                            // stays true, and the check runs again on the next callback with a
                            // longer list.
                            try {
                                // Compare an early scroll offset with the latest one to tell the swipe direction
                                if (scrollOffsets.get(2) < scrollOffsets.get(scrollOffsets.size() - 1)) {
                                    // Post-increment passes the current item itself to
                                    // setCurrentItem and only then raises position by one. For
                                    // example, on item 2 the pager is asked for item 2 and
                                    // position becomes 3.
                                    position = pager.getCurrentItem();
                                    pager.setCurrentItem(position++);

                                } else if (scrollOffsets.get(2) > scrollOffsets.get(scrollOffsets.size() - 1)) {
                                    position = pager.getCurrentItem();
                                    pager.setCurrentItem(position--);
                                }
                                // Clearing the flag and the list means the next comparison uses
                                // only offsets from the next swipe.
                                isSettling = false;

                                scrollOffsets = new ArrayList<Integer>();
                            } catch (Exception e) {

                            }

                        }
                    } catch (Exception e) {

                    }
                }

                // mArmed starts true, so a settle that is not preceded by another state change is
                // ignored. isSettling tells onPageScrolled to run its direction check once.
                private boolean mArmed = true, isSettling = false;

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (!mArmed && state == ViewPager.SCROLL_STATE_SETTLING) {
                        mArmed = true;
                        isSettling = true;
                    } else {
                        mArmed = false;
                    }
                }

                @Override
                public void onPageSelected(int page) {

                }
            });

            // Shares the current image with the intent restricted to one package, so the chooser
            // offers only that app.
            findViewById(R.id.imgFB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPosition = pager.getCurrentItem();
                    File imgPath = new File(ViewAlbumActivity.imagePaths.get(pager.getCurrentItem()));
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared for the app; otherwise getUriForFile throws
                    // IllegalArgumentException, which this handler does not catch.
                    Uri imgUri = FileProvider.getUriForFile(ShareImagePagerActivity.this, getApplicationContext().getPackageName() + ".provider", imgPath);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // Lets the receiving app read the content URI, which it could not open
                    // otherwise.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // Request code 11 is passed, but onActivityResult only calls super, so the
                        // share result is ignored.
                        startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 11);
                    } catch (ActivityNotFoundException e) {
                        // This message appears only if startActivityForResult throws
                        // ActivityNotFoundException.
                        Toast.makeText(ShareImagePagerActivity.this, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Same flow as the previous button, restricted to a different package and with its own
            // message.
            findViewById(R.id.imgWP).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPosition = pager.getCurrentItem();
                    File imgPath = new File(ViewAlbumActivity.imagePaths.get(pager.getCurrentItem()));
                    Uri imgUri = FileProvider.getUriForFile(ShareImagePagerActivity.this, getApplicationContext().getPackageName() + ".provider", imgPath);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 11);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ShareImagePagerActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The general share has no package restriction and adds the app name as subject. Any
            // other exception, such as an index outside the path list, is caught and printed.
            findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        currentPosition = pager.getCurrentItem();
                        File imgPath = new File(ViewAlbumActivity.imagePaths.get(pager.getCurrentItem()));
                        Uri imgUri = FileProvider.getUriForFile(ShareImagePagerActivity.this, getApplicationContext().getPackageName() + ".provider", imgPath);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ShareImagePagerActivity.this, "Failed to Share", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.del_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        // This branch has no return of its own, so after it the code also checks the delete id and
        // then calls super.
        if (id == R.id.action_wallpaper) {
            try {
                currentPosition = pager.getCurrentItem();
                File imgPath = new File(ViewAlbumActivity.imagePaths.get(pager.getCurrentItem()));
                Uri imgUri = FileProvider.getUriForFile(ShareImagePagerActivity.this, getApplicationContext().getPackageName() + ".provider", imgPath);
                // ACTION_ATTACH_DATA asks the user to pick an app that will use the image, for
                // example as wallpaper or a contact photo.
                Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                shareIntent.setType("image/*");
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // setDataAndType must come after setType, because setType clears any data URI;
                // this call sets both the URI and the type together.
                shareIntent.setDataAndType(imgUri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                shareIntent.putExtra("mimeType", "image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 11);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Failed to take action.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
            }
        }

        // The file is only deleted after the user confirms in the dialog; cancel just closes it.
        if (id == R.id.action_delete) {
            try {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ShareImagePagerActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.title_confirm))
                        .setContentText(getResources().getString(R.string.msg_sure_delete))
                        .setConfirmText(getResources().getString(R.string.action_ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The file is chosen by currentPage, the last page index reported
                                // by onPageScrolled, and not by getCurrentItem().
                                filePath = ViewAlbumActivity.imagePaths.get(currentPage);
                                File path = new File(filePath);
                                path.delete();
                                // Closes the open album screen through its static reference, so
                                // the new album screen started below lists the folder without the
                                // deleted file.
                                ViewAlbumActivity.activity.finish();
                                sDialog.cancel();
                                // Rescanning the deleted path lets the media store drop its entry;
                                // the completion callback does nothing.
                                MediaScannerConnection.scanFile(ShareImagePagerActivity.this, new String[]{new File(filePath).toString()}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        });
                                Toast.makeText(getApplicationContext(), (getResources().getString(R.string.msg_delete)), Toast.LENGTH_SHORT).show();
                                // Reopens the album with choice 1 and the app's image folder from
                                // Global.appFilePath.
                                Intent intent = new Intent(getApplicationContext(), ViewAlbumActivity.class);
                                intent.putExtra("choice", 1);
                                intent.putExtra("path", Global.appFilePath);
                                // Request code 0 with finish true makes continueAfterAd start the
                                // album and close this screen once any ad is done. Without a
                                // connection or settings, this happens at once.
                                if (connectionChecker.isConnected() && Global.adSettings != null) {
                                    startWithAd(intent, 0, true);
                                } else {
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        })
                        .setCancelText(getResources().getString(R.string.action_cancel))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        });
                sweetAlertDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returns true so the delete item counts as handled.
            return true;
        }
        // Covers any other menu item, including the wallpaper item that falls through to here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
        if (startAppAd != null) {
            startAppAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // super runs first, then the ad objects resume, the reverse of the order in onPause.
        super.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (startAppAd != null) {
            startAppAd.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the ad views. The Facebook references are also nulled, so later null checks
        // treat them as gone.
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
     * Replaces the banner container's contents with a new AdMob smart banner for admobBannerId and
     * requests an ad. On failure it counts the failure and asks showBannerAd for the next network.
     */
    public void loadAdmobBanner(final LinearLayout ll) {
        // Removing old views keeps only one banner in the container when this runs again after a
        // failure.
        ll.removeAllViews();
        admobBanner = new com.google.android.gms.ads.AdView(ShareImagePagerActivity.this);
        // SMART_BANNER lets AdMob size the banner to the screen width.
        admobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobBanner.setAdUnitId(admobBannerId);
        ll.addView(admobBanner);

        com.google.android.gms.ads.AdRequest adRequest = null;
        // When Global.nonPersonalizedAds is set, the AdMob adapter gets the extras bundle from
        // Global.getNonPersonalizedAdsBundle(). Both requests add the test device ID from resources.
        if (Global.nonPersonalizedAds) {
            // The non-personalized bundle is passed as AdMob adapter network extras.
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(ShareImagePagerActivity.this.getResources().getString(R.string.a_TestDeviceID)).build();
        }

        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // showBannerAd has already advanced bannerNetwork after starting this load, so
                // this retry goes to the next network, or to StartApp once adFailCount reaches the
                // failure limit.
                adFailCount++;
                showBannerAd(ll);

            }

            @Override
            public void onAdLeftApplication() {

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
     * Creates and requests an AdMob interstitial for admobInterstitialId without showing it.
     * Closing the ad releases the pending navigation, and a failure releases it or moves on to
     * another network.
     */
    public void loadAdmobInterstitial() {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(admobInterstitialId);
        com.google.android.gms.ads.AdRequest adRequest = null;
        if (Global.nonPersonalizedAds) {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).addTestDevice(ShareImagePagerActivity.this.getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // If AdMob is still the current interstitial network, the pending navigation is
                // released at once; otherwise the now-current network gets a load attempt.
                if (Global.getAppHelper().adState == 1) {
                    continueAfterAd();
                } else {
                    showInterstitialAd();
                }

                // The two lines move adState off AdMob. They prefer Facebook (2) and fall back to
                // StartApp (3) only when the first line left it at 1. With neither enabled, it
                // stays 1.
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 1) && Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled() ? 2 : Global.getAppHelper().adState;
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 1) && Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled() ? 3 : Global.getAppHelper().adState;
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // onAdClosed releases the pending navigation once the AdMob interstitial is done.
                continueAfterAd();

            }
        });
    }

    /**
     * Runs the stored navigation and clears it. Ad close callbacks and the no-ad paths all end
     * here, and a second call finds nothing left to start.
     */
    public void continueAfterAd() {
        if (pendingIntent != null) {
            // A positive request code starts for result and keeps this screen open. pendingFinish
            // is not cleared in this branch.
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
            } else if (pendingFinish) {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                finish();
            } else {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
            }
        } else if (pendingFinish) {
            finish();
        }
    }

    /**
     * Replaces the banner container's contents with a Facebook banner of fixed 50-dp height and
     * loads it. An error counts as a failure and hands over to showBannerAd like the AdMob banner
     * does.
     */
    public void loadFacebookBanner(final LinearLayout ll) {
        ll.removeAllViews();
        fbBanner = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        ll.addView(fbBanner);
        fbBanner.loadAd();
        fbBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                adFailCount++;
                showBannerAd(ll);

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
     * Creates a Facebook interstitial for fbInterstitialId and starts loading it. Dismissal
     * releases the pending navigation, and an error either releases it or moves to another
     * network.
     */
    public void loadFacebookInterstitial() {
        fbInterstitial = new InterstitialAd(ShareImagePagerActivity.this, fbInterstitialId);
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                continueAfterAd();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // When Facebook is still the current network (2), the pending navigation is
                // released; otherwise the current network is loaded.
                if (Global.getAppHelper().adState == 2) {
                    continueAfterAd();
                } else {
                    showInterstitialAd();
                }
                // Moves adState off Facebook, preferring AdMob (1) and then StartApp (3). It stays
                // 2 when neither is enabled.
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 2) && Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled() ? 1 : Global.getAppHelper().adState;
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 2) && Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled() ? 3 : Global.getAppHelper().adState;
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
        });
        // Here the listener is attached before loadAd, so it is in place for every callback of
        // this load.
        fbInterstitial.loadAd();
    }

    /**
     * Creates a StartApp ad in automatic mode and loads it for later use by showAdThenContinue. A
     * failed load moves adState on and preloads the next network.
     */
    public void loadStartAppInterstitial() {
        startAppAd = new StartAppAd(ShareImagePagerActivity.this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

                // Moves adState off StartApp, preferring Facebook (2) and then AdMob (1), and
                // leaves it at 3 when neither is enabled.
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 3) && Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled() ? 2 : Global.getAppHelper().adState;
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 3) && Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled() ? 1 : Global.getAppHelper().adState;
                // Unlike the other interstitial failures, this path never calls continueAfterAd;
                // it only starts the next network's load.
                showInterstitialAd();
            }
        });
    }

    /**
     * Puts a full-width StartApp banner in the container, only while connected. A failure goes
     * back to showBannerAd without increasing adFailCount.
     */
    public void loadStartAppBanner(final LinearLayout ll) {
        try {
            if (connectionChecker.isConnected()) {
                ll.removeAllViews();
                startAppBanner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View ad) {

                    }

                    @Override
                    public void onFailedToReceiveAd(View banner) {
                        showBannerAd(ll);
                    }

                    @Override
                    public void onClick(View ad) {

                    }
                });
                // Full width with wrapped height lets the banner fill the row and size its own
                // height.
                LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.addView(startAppBanner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses and loads one banner for the current bannerNetwork, then advances the rotation so
     * the next call, such as a retry after a failure, uses a different enabled network.
     */
    public void showBannerAd(final LinearLayout ll) {
        try {
            if (connectionChecker.isConnected()) {

                // Once AdMob and Facebook failures reach the remote failure limit, the StartApp
                // banner is used regardless of the StartApp enabled flags, and the count starts
                // again from 0.
                if (adFailCount >= Global.adSettings.getFailureLimit()) {
                    loadStartAppBanner(ll);
                    adFailCount = 0;
                } else {
                    // With bannerNetwork 1 and AdMob enabled, the AdMob banner loads when its unit
                    // id exists and is non-empty. The rotation advances either way.
                    if ((Global.getAppHelper().bannerNetwork == 1) && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled()) {
                        // The key is the AdMob banner resource string followed by this class's
                        // simple name.
                        AdUnitInfo adUnitInfo = Global.adDatabase.getAdUnit(getResources().getString(R.string.admob_banner) + tag);
                        if (adUnitInfo != null) {
                            if (!adUnitInfo.getId().equalsIgnoreCase("")) {
                                admobBannerId = adUnitInfo.getId();
                                loadAdmobBanner(ll);
                            }
                        }
                        // Advance from AdMob: Facebook (2) if enabled, else StartApp (3) if
                        // enabled, else stay at 1. The second line checks for 1 so it only runs
                        // when the first made no change.
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 1) && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled() ? 2 : Global.getAppHelper().bannerNetwork;
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 1) && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled() ? 3 : Global.getAppHelper().bannerNetwork;
                    } else if ((Global.getAppHelper().bannerNetwork == 2) && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) {
                        AdUnitInfo adUnitInfo = Global.adDatabase.getAdUnit(getResources().getString(R.string.fb_banner) + tag);
                        if (adUnitInfo != null) {
                            if (!adUnitInfo.getId().equalsIgnoreCase("")) {
                                fbBannerId = adUnitInfo.getId();
                                loadFacebookBanner(ll);
                            }
                        }
                        // Advance from Facebook, preferring StartApp (3) and then AdMob (1).
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 2) && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled() ? 3 : Global.getAppHelper().bannerNetwork;
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 2) && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled() ? 1 : Global.getAppHelper().bannerNetwork;
                    } else if ((Global.getAppHelper().bannerNetwork == 3) && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled()) {
                        loadStartAppBanner(ll);
                        // Advance from StartApp, preferring AdMob (1) and then Facebook (2).
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 3) && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled() ? 1 : Global.getAppHelper().bannerNetwork;
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 3) && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled() ? 2 : Global.getAppHelper().bannerNetwork;
                    } else if ((Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) || (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) || (Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppBannerEnabled())) {
                        // The rotation points at a disabled network: move it on and show the next.
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork % 3 + 1;
                        // The recursion ends because this branch runs only when at least one
                        // network is enabled. Cycling 1→2→3→1 reaches it within two steps; for
                        // example, with only Facebook enabled, 3 becomes 1, then 2, which matches.
                        showBannerAd(ll);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only loads, never shows, the interstitial of the network adState points to, provided it is
     * enabled and, for AdMob or Facebook, has a non-empty unit id. Otherwise nothing happens.
     */
    public void showInterstitialAd() {
        if (Global.adSettings.isAdmobInterstitialEnabled() && (Global.getAppHelper().adState == 1) && Global.adSettings.isAdmobEnabled()) {
            AdUnitInfo adUnitInfo = Global.adDatabase.getAdUnit(getResources().getString(R.string.admob_inter) + tag);
            if (adUnitInfo != null) {
                if (!adUnitInfo.getId().equalsIgnoreCase("")) {
                    admobInterstitialId = adUnitInfo.getId();
                    loadAdmobInterstitial();
                }
            }
        } else if (Global.adSettings.isFacebookInterstitialEnabled() && (Global.getAppHelper().adState == 2) && Global.adSettings.isFacebookEnabled()) {
            AdUnitInfo adUnitInfo = Global.adDatabase.getAdUnit(getResources().getString(R.string.fb_inter) + tag);
            if (adUnitInfo != null) {
                if (!adUnitInfo.getId().equalsIgnoreCase("")) {
                    fbInterstitialId = adUnitInfo.getId();
                    loadFacebookInterstitial();
                }
            }
        } else if (Global.adSettings.isStartAppInterstitialEnabled() && (Global.getAppHelper().adState == 3) && Global.adSettings.isStartAppEnabled()) {
            // StartApp needs no unit id from the ad database.
            loadStartAppInterstitial();

        }
    }

    /**
     * Shows the interstitial of the current network if it has loaded, or else goes straight on
     * with the pending navigation. It then advances adState and preloads the next network's ad.
     */
    public void showAdThenContinue() {
        if (Global.adSettings.isAutoInterstitialEnabled()) {
            // StartApp's automatic interstitials are turned off while this manual one is handled
            // and turned back on at the end, so two interstitials do not appear for one action.
            StartAppAd.disableAutoInterstitial();
        }
        // When an ad is shown, navigation continues later from that ad's close callback; when
        // nothing is loaded, it continues at once.
        if ((Global.getAppHelper().adState == 1) && Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled()) {
            if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                admobInterstitial.show();
            } else {
                continueAfterAd();
            }
            // Advance from AdMob after this attempt: Facebook first, then StartApp.
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 1) && Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled() ? 2 : Global.getAppHelper().adState;
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 1) && Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled() ? 3 : Global.getAppHelper().adState;

        } else if ((Global.getAppHelper().adState == 2) && Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled()) {
            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
            } else {
                continueAfterAd();
            }
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 2) && Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled() ? 3 : Global.getAppHelper().adState;
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 2) && Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled() ? 1 : Global.getAppHelper().adState;

        } else if ((Global.getAppHelper().adState == 3) && Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled()) {
            // isReady() means the automatic-mode StartApp ad finished loading.
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        // Closing the StartApp ad releases the pending navigation.
                        continueAfterAd();

                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }
                });
            } else {
                continueAfterAd();
            }
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 3) && Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled() ? 1 : Global.getAppHelper().adState;
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 3) && Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled() ? 2 : Global.getAppHelper().adState;
        } else {
            // No enabled network matches adState, so navigation goes on without an ad.
            continueAfterAd();
        }
        // Preloads an interstitial for the network adState now points to, ready for the next
        // startWithAd.
        showInterstitialAd();
        if (Global.adSettings.isAutoInterstitialEnabled()) {
            StartAppAd.enableAutoInterstitial();
        }
    }

    /**
     * Stores the navigation and shows an interstitial first when connected and any interstitial
     * network is enabled. Otherwise it navigates immediately.
     */
    public void startWithAd(Intent intent, int requestCode, boolean finish) {
        try {
            // The pending fields are set before any branch, so every path, including ad callbacks,
            // can release them through continueAfterAd.
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = finish;
            if (connectionChecker.isConnected()) {
                // At least one network must have both its master and interstitial flags enabled
                // for the ad task to run.
                if ((Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) || (Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) || (Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())) {
                    new AdLoadingTask().execute();
                } else {
                    continueAfterAd();
                    // With no interstitial network enabled, Global.loadAdsIfDue is called with the
                    // package name after navigating.
                    Global.loadAdsIfDue(getPackageName());
                }
            } else {
                // Offline, navigation happens without any ad.
                continueAfterAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, gives an interstitial one second to load in the
     * background, then dismisses the dialog and calls showAdThenContinue on the UI thread.
     */
    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog is created when the task object is built, before onPreExecute shows it.
         */
        ProgressDialog progressDialog = new ProgressDialog(ShareImagePagerActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                // A load is started only when none of the three interstitials is already ready; an
                // ad loaded earlier is kept.
                if (!((admobInterstitial != null && admobInterstitial.isLoaded())
                        || (fbInterstitial != null && fbInterstitial.isAdLoaded())
                        || (startAppAd != null && startAppAd.isReady()))) {
                    showInterstitialAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // This fixed one-second wait is the only time a fresh load gets. For example, a
                // load that needs two seconds is not ready yet, so showAdThenContinue finds
                // nothing loaded and navigates at once.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // The dialog is dismissed first so it is not left on screen behind the ad or the
                // next screen.
                showAdThenContinue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
