/*
 * Starts the ad SDKs from an AdSettings object and gives each of four ad slots one network.
 * applyConfig stores the settings, initializes AdMob only if it is enabled, and always initializes
 * StartApp, with either the configured options or fixed defaults. It then fills the slot states in
 * three passes: the preferred network first, then AdMob, then StartApp. Each pass takes a slot
 * only when that network is enabled and its flag for that slot is set.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.content.Context;

import com.altelor.ladiesstylishtopphotoeditor.util.ConnectionChecker;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class AdManager {
    /**
     * Null until applyConfig runs; the init helpers read it, so applyConfig stores it before
     * calling them.
     */
    public AppHelpers.AdSettings settings;
    Context context;
    // network chosen per ad slot: 0=none, 1=AdMob, 2=preferred network, 3=StartApp
    int firstAdState = 0;
    int secondAdState = 0;
    int thirdAdState = 0;
    int fourthAdState = 0;
    ConnectionChecker networkChecker = null;

    public AdManager(Context context) {
        this.context = context;
        this.networkChecker = new ConnectionChecker(context);
    }

    /**
     * A state changes only while it is 0, so a slot keeps the network an earlier call gave it; a
     * later call can fill empty slots but cannot reassign filled ones.
     */
    public void applyConfig(AppHelpers.AdSettings settings) {
        this.settings = settings;
        if(this.settings.isAdmobEnabled()) {
            initAdMob();
        }
        if(this.settings.isStartAppEnabled()) {
            initStartApp();
        } else {
            initStartAppDefault();
        }

        // The preferred network gets first pick of each slot
        this.firstAdState = (this.firstAdState == 0 && this.settings.showPreferredInFirst() && this.settings.isPreferredNetworkEnabled()) ? 2 : this.firstAdState;
        this.secondAdState = (this.secondAdState == 0 && this.settings.showPreferredInSecond() && this.settings.isPreferredNetworkEnabled()) ? 2 : this.secondAdState;
        this.thirdAdState = (this.thirdAdState == 0 && this.settings.showPreferredInThird() && this.settings.isPreferredNetworkEnabled()) ? 2 : this.thirdAdState;
        this.fourthAdState = (this.fourthAdState == 0 && this.settings.showPreferredInFourth() && this.settings.isPreferredNetworkEnabled()) ? 2 : this.fourthAdState;

        // AdMob fills the slots that are still free
        this.firstAdState = (this.firstAdState == 0 && this.settings.showAdMobInFirst() && this.settings.isAdmobEnabled()) ? 1 : this.firstAdState;
        // Example: the preferred network is disabled and AdMob is enabled with showAdMobInSecond
        // set, so the second slot is still 0 here and becomes 1.
        this.secondAdState = (this.secondAdState == 0 && this.settings.showAdMobInSecond() && this.settings.isAdmobEnabled()) ? 1 : this.secondAdState;
        this.thirdAdState = (this.thirdAdState == 0 && this.settings.showAdMobInThird() && this.settings.isAdmobEnabled()) ? 1 : this.thirdAdState;
        this.fourthAdState = (this.fourthAdState == 0 && this.settings.showAdMobInFourth() && this.settings.isAdmobEnabled()) ? 1 : this.fourthAdState;

        // StartApp fills whatever is left
        this.firstAdState = (this.firstAdState == 0 && this.settings.showStartAppInFirst() && this.settings.isStartAppEnabled()) ? 3 : this.firstAdState;
        // A slot with no network that is both enabled and flagged for it stays 0.
        this.secondAdState = (this.secondAdState == 0 && this.settings.showStartAppInSecond() && this.settings.isStartAppEnabled()) ? 3 : this.secondAdState;
        this.thirdAdState = (this.thirdAdState == 0 && this.settings.showStartAppInThird() && this.settings.isStartAppEnabled()) ? 3 : this.thirdAdState;
        this.fourthAdState = (this.fourthAdState == 0 && this.settings.showStartAppInFourth() && this.settings.isStartAppEnabled()) ? 3 : this.fourthAdState;
    }

    private void initAdMob() {
        com.google.android.gms.ads.MobileAds.initialize(this.context, this.settings.getAdMobAppId());
    }

    private void initStartApp() {
        StartAppSDK.init(this.context, this.settings.getStartAppAppId(), this.settings.getStartAppReturnAds());
        // Splash is disabled only when the settings turn it off; otherwise the SDK's default
        // stands.
        if(!this.settings.isStartAppSplashEnabled()) {
            StartAppAd.disableSplash();
        }
        if(this.settings.isAutoInterstitialEnabled()) {
            StartAppAd.enableAutoInterstitial();
        } else {
            StartAppAd.disableAutoInterstitial();
        }
        // The consent value sent to StartApp is always the opposite of
        // Global.nonPersonalizedAds, stamped with the current time.
        if (Global.nonPersonalizedAds)
        {
            StartAppSDK.setUserConsent(this.context, "pas", System.currentTimeMillis(), false);
        } else {
            StartAppSDK.setUserConsent(this.context, "pas", System.currentTimeMillis(), true);
        }
    }

    private void initStartAppDefault() {
        // Runs when StartApp is disabled in the settings: the SDK is still initialized, with the
        // startapp_app string resource as its id, and with splash and auto interstitials switched
        // off.
        StartAppSDK.init(this.context, this.context.getResources().getString(R.string.startapp_app), false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        // Consent follows the same rule as in initStartApp.
        if (Global.nonPersonalizedAds)
        {
            StartAppSDK.setUserConsent(this.context, "pas", System.currentTimeMillis(), false);
        } else {
            StartAppSDK.setUserConsent(this.context, "pas", System.currentTimeMillis(), true);
        }
    }
}
