/*
 * Holds the ad state shared across screens and turns stored settings into typed values.
 * setAdSettings creates one AdManager on its first call and hands that same manager every later
 * settings object. AdSettings wraps the name-to-value map read from the ad store and exposes each
 * setting through a getter. Flags count as on only for the exact string "1".
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.content.Context;

import java.util.Map;

/**
 * The ad rotation shared by every screen: which network shows the next banner and the next
 * interstitial (1 AdMob, 2 Facebook, 3 StartApp), and the AdManager that starts the networks.
 */
public class AppHelpers {
    /**
     * Both counters start at 1, the first network in the numbering the class comment gives.
     */
    public int bannerNetwork = 1;
    public int adState = 1;
    private final Context context;
    private AdManager adManager;

    public AppHelpers(Context context) {
        this.context = context;
    }

    /**
     * The manager is built lazily from the stored context and then reused, so repeated calls apply
     * new settings to the same instance.
     */
    public void setAdSettings(AdSettings settings) {
        if (adManager == null) {
            adManager = new AdManager(context);
        }
        adManager.applyConfig(settings);
    }

    /**
     * The publisher's ad configuration, one getter per setting. Flags are stored as "1" or "0".
     */
    public static class AdSettings {
        /**
         * The map is kept as given, so later changes to it by the caller show through the getters.
         */
        private final Map<String, String> values;

        public AdSettings(Map<String, String> values) {
            this.values = values;
        }

        /**
         * Only an exact "1" is true; a missing name, "0", "true" or any other text reads as false.
         */
        private boolean flag(String name) {
            return "1".equals(values.get(name));
        }

        public boolean isAdmobEnabled() { return flag("admob_enabled"); }
        public boolean isAdmobBannerEnabled() { return flag("admob_banner_enabled"); }
        public boolean isAdmobInterstitialEnabled() { return flag("admob_interstitial_enabled"); }
        public boolean isFacebookEnabled() { return flag("facebook_enabled"); }
        public boolean isFacebookBannerEnabled() { return flag("facebook_banner_enabled"); }
        public boolean isFacebookInterstitialEnabled() { return flag("facebook_interstitial_enabled"); }
        public boolean isStartAppEnabled() { return flag("startapp_enabled"); }
        public boolean isStartAppBannerEnabled() { return flag("startapp_banner_enabled"); }
        public boolean isStartAppInterstitialEnabled() { return flag("startapp_interstitial_enabled"); }
        public boolean isStartAppSplashEnabled() { return flag("startapp_splash_enabled"); }
        public boolean isAutoInterstitialEnabled() { return flag("startapp_auto_interstitial_enabled"); }
        public boolean getStartAppReturnAds() { return flag("startapp_return_ads"); }
        public boolean isPreferredNetworkEnabled() { return flag("preferred_network_enabled"); }
        public boolean showPreferredInFirst() { return flag("preferred_in_first"); }
        public boolean showPreferredInSecond() { return flag("preferred_in_second"); }
        public boolean showPreferredInThird() { return flag("preferred_in_third"); }
        public boolean showPreferredInFourth() { return flag("preferred_in_fourth"); }
        public boolean showAdMobInFirst() { return flag("admob_in_first"); }
        public boolean showAdMobInSecond() { return flag("admob_in_second"); }
        public boolean showAdMobInThird() { return flag("admob_in_third"); }
        public boolean showAdMobInFourth() { return flag("admob_in_fourth"); }
        public boolean showStartAppInFirst() { return flag("startapp_in_first"); }
        public boolean showStartAppInSecond() { return flag("startapp_in_second"); }
        public boolean showStartAppInThird() { return flag("startapp_in_third"); }
        public boolean showStartAppInFourth() { return flag("startapp_in_fourth"); }
        /**
         * These string getters return null when the server sent no such setting.
         */
        public String getAdMobAppId() { return values.get("admob_app_id"); }
        public String getStartAppAppId() { return values.get("startapp_app_id"); }
        public String getShareUrl() { return values.get("share_url"); }

        /** Banner failures after which the StartApp banner takes over. */
        public int getFailureLimit() {
            // parseInt throws NumberFormatException for null as well as for bad text, so a missing
            // setting, "five" or " 3" all give 0, while "3" gives 3.
            try {
                return Integer.parseInt(values.get("failure_limit"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
