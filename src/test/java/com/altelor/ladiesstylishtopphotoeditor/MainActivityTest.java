/*
 * Checks the home screen: its buttons, the ad-consent handling at launch, the privacy dialog, the
 * store link, the exit confirmation and the album path list. consentSetting writes the consent
 * library's stored state, meaning the in-region flag and the saved status, before launch() builds
 * the activity. launch() then drains the main looper so start-up work has run before assertions.
 * The consent outcome shows in two places: the static Global.nonPersonalizedAds flag and the
 * status the consent library stores.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The flag is static, so without this a value left by an earlier test could satisfy or break
     * the assertions.
     */
    @Before
    public void resetConsent() {
        Global.nonPersonalizedAds = false;
    }

    private static void consentSetting(boolean inRegion, ConsentStatus stored) {
        // commit() writes at once, so the stored region flag is in place before the activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConsentInformation.PREFS, 0).edit()
                .putBoolean(ConsentInformation.KEY_IN_CONSENT_REGION, inRegion).commit();
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(stored);
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so work posted during start-up has run before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsHomeButtons() {
        MainActivity activity = launch();
        assertEquals("Camera", ((Button) activity.findViewById(R.id.imgCamera)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgAlbum).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgRateUs).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPrivacyPolicy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgGDPRPolicy).getVisibility());
    }

    @Test
    public void storedConsentDecidesPersonalisedAds() {
        consentSetting(false, ConsentStatus.NON_PERSONALIZED);
        launch();
        // A stored status is used as is: NON_PERSONALIZED sets the flag and PERSONALIZED clears
        // it.
        assertTrue(Global.nonPersonalizedAds);

        consentSetting(false, ConsentStatus.PERSONALIZED);
        launch();
        assertFalse(Global.nonPersonalizedAds);

        // No consent outside the consent region: personalised, stored, no form.
        Global.nonPersonalizedAds = true;
        // The flag is preset to true, so the next launch must clear it.
        consentSetting(false, ConsentStatus.UNKNOWN);
        launch();
        assertFalse(Global.nonPersonalizedAds);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unknownConsentInRegionShowsTheForm() {
        consentSetting(true, ConsentStatus.UNKNOWN);
        launch();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Item 2 of the form is the ad-free choice.
        shadowOf(form).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Ad-free stores nothing.
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus());
    }

    @Test
    public void gdprButtonOpensFormAndNonPersonalisedChoiceSetsFlag() {
        consentSetting(true, ConsentStatus.PERSONALIZED);
        MainActivity activity = launch();
        View gdpr = activity.findViewById(R.id.imgGDPRPolicy);
        // Inside the consent region the GDPR button is shown, and clicking it reopens the form.
        assertEquals(View.VISIBLE, gdpr.getVisibility());
        gdpr.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Item 1 is the non-personalised choice: it sets the flag and stores the status.
        shadowOf(form).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Global.nonPersonalizedAds);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus());
    }

    @Test
    public void privacyButtonShowsPolicy() {
        MainActivity activity = launch();
        activity.findViewById(R.id.imgPrivacyPolicy).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.txtHTML);
        assertTrue(text.getText().toString().contains("This app edits photos"));
    }

    @Test
    public void rateUsOpensStorePage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.imgRateUs).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store address is built from the running package name.
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), started.getDataString());
    }

    @Test
    public void backAsksAndYesClosesHome() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // The same exit intent is reused to build two exit screens and route each result back.
        Intent exitIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ExitAppActivity.class.getName(), exitIntent.getComponent().getClassName());

        ExitAppActivity no = Robolectric.buildActivity(ExitAppActivity.class, exitIntent).setup().get();
        no.findViewById(R.id.btnNo).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
        shadowOf(activity).receiveResult(exitIntent, shadowOf(no).getResultCode(), shadowOf(no).getResultIntent());
        // No returns RESULT_CANCELED, and the home screen stays open.
        assertFalse(activity.isFinishing());

        ExitAppActivity yes = Robolectric.buildActivity(ExitAppActivity.class, exitIntent).setup().get();
        yes.findViewById(R.id.btnYes).performClick();
        assertTrue(yes.isFinishing());
        shadowOf(activity).receiveResult(exitIntent, shadowOf(yes).getResultCode(), shadowOf(yes).getResultIntent());
        // Yes finishes the exit screen, and its result makes home finish too.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void framesFolderListedNewestFirst() throws Exception {
        File older = TestSupport.photo(new File(Global.appFolderPath), "older.png", 10, 10, 0xFFFF0000);
        File newer = TestSupport.photo(new File(Global.appFolderPath), "newer.png", 10, 10, 0xFF00FF00);
        // Only the order matters: the newer file gets the larger modification time.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_100_000_000_000L);
        launch();
        // The list is static and filled by work started at launch, so its size is polled.
        assertTrue(TestSupport.waitFor(() -> MainActivity.albumPaths.size() == 2));
        // Paths come sorted by modification time, newest first.
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), MainActivity.albumPaths);
    }
}
