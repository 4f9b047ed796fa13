/*
 * Robolectric tests of the saved-photo album and the screens it leads to: the grid, the pager
 * opened from it, its share, wallpaper and delete actions, the picker that sends the user to
 * downloads, and the share screen shown after saving. Each test starts from three photos in
 * Global.appFilePath with modification times one second apart, so the album's newest-first order
 * is fixed, with photos[2] at position 0. Ad settings are cleared before each test; only the
 * delete-with-ads tests load them, which puts an interstitial wait between confirming and
 * reopening the album.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumShareTest {
    private File[] photos;

    @Before
    public void savedPhotos() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has its own storage.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Without ad settings the confirmed delete reopens the album with no wait.
        Global.adSettings = null;
        photos = new File[3];
        for (int i = 0; i < 3; i++) {
            // Each photo gets its own green: (0x40 * (i + 1)) is shifted into the green byte
            // before the OR, so i = 2 gives 0xFF00C000.
            photos[i] = TestSupport.photo(new File(Global.appFilePath), "photo" + i + ".jpeg", 120, 90, 0xFF000000 | (0x40 * (i + 1)) << 8);
            photos[i].setLastModified(1_000_000_000_000L + i * 1000);
        }
    }

    private static ViewAlbumActivity album() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAlbumActivity.class)
                .putExtra("choice", 1).putExtra("path", Global.appFilePath);
        return Robolectric.buildActivity(ViewAlbumActivity.class, intent).setup().get();
    }

    /**
     * Taps the grid cell, takes the intent the album started and builds the pager from it; idling
     * the main looper runs the pager's posted work before the caller checks it.
     */
    private static ShareImagePagerActivity pagerAt(ViewAlbumActivity album, int position) {
        ((GridView) album.findViewById(R.id.gridAlbum)).performItemClick(null, position, position);
        Intent open = shadowOf(album).getNextStartedActivity();
        ShareImagePagerActivity pager = Robolectric.buildActivity(ShareImagePagerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /**
     * Every share button is expected to start a chooser; the intent the chooser wraps is returned
     * so the caller can check its target package and stream.
     */
    private static Intent sharedBy(android.app.Activity activity, int button) {
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void albumShowsPhotosAndTapOpensPagerThere() {
        ViewAlbumActivity album = album();
        assertEquals(3, ((GridView) album.findViewById(R.id.gridAlbum)).getAdapter().getCount());
        assertEquals(photos[2].getAbsolutePath(), ViewAlbumActivity.imagePaths.get(0));
        ShareImagePagerActivity pager = pagerAt(album, 1);
        // The pager opens at the tapped position, not at the start.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void pickerOffersDownloadsAndShowsDownloadedFilesOnReturn() throws Exception {
        // choice 4 with the background folder opens the album as a picker; the folder is empty, so
        // the grid starts with nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAlbumActivity.class)
                .putExtra("choice", 4).putExtra("path", Global.backColorFolderPath);
        org.robolectric.android.controller.ActivityController<ViewAlbumActivity> controller =
                Robolectric.buildActivity(ViewAlbumActivity.class, intent).setup();
        ViewAlbumActivity picker = controller.get();
        GridView grid = picker.findViewById(R.id.gridAlbum);
        assertEquals(0, grid.getAdapter().getCount());
        picker.findViewById(R.id.btnDownload).performClick();
        Intent download = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(4, download.getIntExtra("choice", 0));

        TestSupport.photo(new File(Global.backColorFolderPath), "background_01.png", 20, 20, 0xFFFFFF00);
        // A file added while the picker is away appears once reloadRequested is set and the
        // activity resumes; the resume also clears the flag.
        ViewAlbumActivity.reloadRequested = true;
        controller.pause().resume();
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(ViewAlbumActivity.reloadRequested);
    }

    @Test
    public void shareButtonsSendContentUriOfCurrentPhoto() {
        ShareImagePagerActivity pager = pagerAt(album(), 1);
        // The expected URI joins the provider authority, the external_files root, the photo
        // folder's own name and the file name; position 1 is photos[1], the middle of the three.
        Uri expected = Uri.parse("content://com.altelor.ladiesstylishtopphotoeditor.provider/external_files/"
                + new File(Global.appFilePath).getName() + "/" + photos[1].getName());
        Intent facebook = sharedBy(pager, R.id.imgFB);
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(expected, facebook.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).contains(pager.getString(R.string.app_name)));
        assertEquals("com.whatsapp", sharedBy(pager, R.id.imgWP).getPackage());
        Intent any = sharedBy(pager, R.id.imgShare);
        // The general share button sets no package, so any app may take the photo.
        assertEquals(null, any.getPackage());
        assertEquals(expected, any.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperStartsAttachDataChooser() {
        ShareImagePagerActivity pager = pagerAt(album(), 0);
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.action_wallpaper));
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Position 0 is the newest photo, photos[2].
        assertTrue(attach.getDataString().endsWith(photos[2].getName()));
    }

    @Test
    public void deleteAfterConfirmReopensAlbumWithoutThePhoto() {
        ViewAlbumActivity album = album();
        ShareImagePagerActivity pager = pagerAt(album, 0);
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes the newest file, finishes both the album and the pager, and starts a
        // fresh album that finds only the two photos left.
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(photos[2].exists());
        assertTrue(album.isFinishing());
        assertTrue(pager.isFinishing());
        Intent reopened = shadowOf(pager).getNextStartedActivity();
        ViewAlbumActivity again = Robolectric.buildActivity(ViewAlbumActivity.class, reopened).setup().get();
        assertEquals(2, ((GridView) again.findViewById(R.id.gridAlbum)).getAdapter().getCount());
    }

    /** Opens the newest photo and confirms its deletion, with the served ad configuration. */
    private static ShareImagePagerActivity confirmDeleteWithAds() throws Exception {
        // Saving the served configuration and re-reading the settings turns ads on for the delete
        // that follows.
        Global.adDatabase.save(TestSupport.servedAdConfig());
        Global.adSettings = Global.adDatabase.getSettings();
        ShareImagePagerActivity pager = pagerAt(album(), 0);
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return pager;
    }

    @Test
    public void deleteWithAdsWaitsThenReopensAlbum() throws Exception {
        ShareImagePagerActivity pager = confirmDeleteWithAds();
        // The confirmed delete first shows a waiting dialog; the pager finishes and reopens the
        // album only when that wait ends.
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertTrue(TestSupport.waitFor(pager::isFinishing));
        assertEquals(ViewAlbumActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteReopensAlbumWhenInterstitialIsStillLoadingAfterTheWait() throws Exception {
        ShareImagePagerActivity pager = confirmDeleteWithAds();
        // The same delete, with the wait run by waitWithClockStill; the album must still be
        // reopened.
        assertTrue(TestSupport.waitWithClockStill(pager::isFinishing));
        assertEquals(ViewAlbumActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareScreenShowsSavedPhotoAndShares() {
        // The share screen takes its photo from Global.savedImagePath, so it is set before the
        // screen is built; the 120 pixel width shows that file was loaded.
        Global.savedImagePath = photos[0].getPath();
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        assertEquals(120, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) share.findViewById(R.id.imgPic))
                .getDrawable()).getBitmap().getWidth());
        Intent any = sharedBy(share, R.id.imgShare);
        assertTrue(((Uri) any.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(photos[0].getName()));
    }
}
