/*
 * Robolectric tests of the ad setup the app fetches at start: its settings and unit ids in Global,
 * banner rotation across networks with StartApp taking over at the failure limit, the editor's
 * save waiting on an interstitial before the share screen, and AdManager's slot assignment.
 * Global.adSettings and Global.adDatabase are static and shared by all tests. A test that needs
 * other settings saves an edited copy of the served JSON and re-reads adSettings from the
 * database.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest extends WithPublisherServer {
    @Before
    public void waitForConfiguration() {
        // Each test reads or replaces the settings loaded at start, so it first waits until they
        // are present; a timeout fails the test here rather than later.
        assertTrue(TestSupport.waitFor(() -> Global.adSettings != null));
    }

    @After
    public void noFill() {
        // fill is static, so it is set back to false after every test; tests that want a loaded
        // interstitial set it to true themselves.
        com.google.android.gms.ads.InterstitialAd.fill = false;
    }

    @Test
    public void startFetchesAndAppliesServedConfiguration() {
        assertTrue(Global.adSettings.isAdmobEnabled() && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isStartAppInterstitialEnabled());
        assertEquals(3, Global.adSettings.getFailureLimit());
        assertEquals("ca-app-pub-0000000000000000/1MainActivity", Global.adDatabase.getAdUnit("admob_banner_MainActivity").getId());
        assertEquals(null, Global.adDatabase.getAdUnit("admob_banner_Nowhere"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("200000000", StartAppSDK.appId);
    }

    @Test
    public void bannerRotatesThenFallsBackToStartApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout ads = activity.findViewById(R.id.llAds);
        List<String> shown = new ArrayList<>();
        // Polls the banner container and appends the class of its first child each time it differs
        // from the last one recorded, ignoring an empty container, until five banners are seen; if
        // the wait ends with fewer, subList below throws.
        TestSupport.waitFor(() -> {
            String now = ads.getChildCount() == 0 ? "" : ads.getChildAt(0).getClass().getName();
            if (!now.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
                shown.add(now);
            }
            return shown.size() >= 5;
        });
        String admob = com.google.android.gms.ads.AdView.class.getName();
        String facebook = com.facebook.ads.AdView.class.getName();
        String startApp = com.startapp.android.publish.ads.banner.Banner.class.getName();
        // Three failures (AdMob, Facebook, AdMob) reach the limit: StartApp takes over.
        assertEquals(Arrays.asList(admob, facebook, startApp, admob, startApp), shown.subList(0, 5));
    }

    @Test
    public void bannerRotationMovesPastADisabledNetwork() throws Exception {
        JSONObject config = TestSupport.servedAdConfig();
        config.getJSONObject("settings").put("admob_banner_enabled", "0");
        Global.adDatabase.save(config);
        Global.adSettings = Global.adDatabase.getSettings();
        Global global = (Global) RuntimeEnvironment.getApplication();
        // Each listed screen is built with this 40 by 30 cached bitmap, its size and an empty
        // album path list already in place.
        global.setCachedBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        global.setBitmapWidth(40);
        global.setBitmapHeight(30);
        ViewAlbumActivity.imagePaths = new ArrayList<>();
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, ImageDownloadActivity.class,
                EraseActivity.class, ShareImagePagerActivity.class)) {
            // bannerNetwork is shared by all screens, so it is reset to the same value before each
            // one; every screen must then skip the disabled network and show a Facebook banner
            // first.
            Global.getAppHelper().bannerNetwork = 1;
            LinearLayout ads = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.llAds);
            assertEquals(screen.getSimpleName(), com.facebook.ads.AdView.class, ads.getChildCount() == 0 ? null : ads.getChildAt(0).getClass());
        }
    }

    private static CutEditorActivity editor() throws Exception {
        File photo = TestSupport.photo(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg", 300, 200, 0xFF2196F3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutEditorActivity.class).putExtra("ImagePath", photo.getPath());
        return Robolectric.buildActivity(CutEditorActivity.class, intent).setup().get();
    }

    @Test
    public void editorSaveWaitsForInterstitialThenOpensShare() throws Exception {
        com.google.android.gms.ads.InterstitialAd.fill = true;
        CutEditorActivity activity = editor();
        activity.findViewById(R.id.save).performClick();
        // Right after the click the editor shows a waiting dialog and has started nothing; the
        // share screen opens only once the interstitial has loaded and the dialog is gone, and the
        // editor then finishes.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertTrue(!waiting.isShowing());
        assertEquals(ShareImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorSaveOpensShareWhenInterstitialIsStillLoadingAfterTheWait() throws Exception {
        // fill is not set to true here, so the editor's wait ends without a loaded interstitial
        // and must still lead to the share screen.
        CutEditorActivity activity = editor();
        activity.findViewById(R.id.save).performClick();
        assertTrue(TestSupport.waitWithClockStill(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(ShareImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorSaveWithInterstitialsOffOpensShareAtOnce() throws Exception {
        JSONObject config = TestSupport.servedAdConfig();
        // Turning off all three networks' interstitials leaves nothing to wait for, so the share
        // screen is already started when the click returns.
        for (String network : new String[]{"admob", "facebook", "startapp"}) {
            config.getJSONObject("settings").put(network + "_interstitial_enabled", "0");
        }
        Global.adDatabase.save(config);
        Global.adSettings = Global.adDatabase.getSettings();
        CutEditorActivity activity = editor();
        activity.findViewById(R.id.save).performClick();
        assertEquals(ShareImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adManagerGivesEachSlotOneNetworkByPriority() {
        Map<String, String> values = new HashMap<>();
        // All eight keys are set to 1: two entries claim the first slot, two the second, one the
        // third and none the fourth, which stays 0.
        for (String key : new String[]{"admob_enabled", "startapp_enabled", "preferred_network_enabled",
                "preferred_in_first", "admob_in_first", "admob_in_second", "startapp_in_second", "startapp_in_third"}) {
            values.put(key, "1");
        }
        AdManager manager = new AdManager(RuntimeEnvironment.getApplication());
        manager.applyConfig(new AppHelpers.AdSettings(values));
        assertEquals(Arrays.asList(2, 1, 3, 0), Arrays.asList(manager.firstAdState, manager.secondAdState, manager.thirdAdState, manager.fourthAdState));

        // Slots already given keep their network.
        values.put("preferred_in_second", "1");
        // applyConfig runs again on the same manager: the second slot keeps its 1 though it is now
        // also flagged for the preferred network, while the empty fourth slot takes
        // admob_in_fourth and gets 1 as well.
        values.put("admob_in_fourth", "1");
        manager.applyConfig(new AppHelpers.AdSettings(values));
        assertEquals(Arrays.asList(2, 1, 3, 1), Arrays.asList(manager.firstAdState, manager.secondAdState, manager.thirdAdState, manager.fourthAdState));
    }
}
