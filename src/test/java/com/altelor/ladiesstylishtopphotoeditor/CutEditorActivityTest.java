/*
 * Exercises the cut editor activity under Robolectric with native graphics, against a 300 by 200
 * JPEG that setUp writes afresh before each test. The picture is red on the left half and blue on
 * the right, so colour probes can tell rotation and mirroring apart. Each test builds the editor
 * through open(), which hands over the photo path and drains the main looper. Tests then drive it
 * by clicking views and feeding child-activity results back with receiveResult. Assertions read
 * static state on ThemeSettings, Global and PhotoEditView, so setUp resets the font index and text
 * colour first.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutEditorActivityTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        // ThemeSettings fields are static, so a font index or colour left by an earlier test, such
        // as index 2 or 3 or a picked swatch, would otherwise change what the text tests see.
        ThemeSettings.fontIndex = 0;
        ThemeSettings.textColor = Color.BLACK;
        TestSupport.registerFontProvider(RuntimeEnvironment.getApplication());
        // Left half red, right half blue.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Covers x 150 to 300, so probes with x below 150 read red and those at or above read
        // blue.
        canvas.drawRect(150, 0, 300, 200, blue);
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG is lossy even at quality 95, so later checks compare one channel against 200
            // instead of exact colours.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private CutEditorActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutEditorActivity.class).putExtra("ImagePath", photo.getPath());
        // setup() takes the activity through create, start and resume. The idle call then runs
        // anything the editor posted to the main thread, so the edit area and bitmap are in place
        // before a test looks.
        CutEditorActivity editor = Robolectric.buildActivity(CutEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static StickerView stickers(CutEditorActivity editor) {
        return editor.findViewById(R.id.sticker_view_new);
    }

    /**
     * Goes through the text tool and its add button, types into the dialog's EditText and confirms
     * with the positive button. The sticker may appear later, so callers that expect one poll the
     * sticker count.
     */
    private static void addText(CutEditorActivity editor, String text) {
        editor.findViewById(R.id.text).performClick();
        editor.findViewById(R.id.btnTextAdd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.tvw)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensPhotoInTheEditArea() {
        CutEditorActivity editor = open();
        FrameLayout area = editor.findViewById(R.id.camera_preview1);
        assertTrue(area.getChildAt(0) instanceof PhotoEditView);
        // Loaded without downsampling at the full width of 300, while the application object
        // records the height of 200.
        assertEquals(300, editor.bitmap.getWidth());
        assertEquals(200, ((Global) editor.getApplication()).getBitmapHeight());
    }

    @Test
    public void loadPhotoTurnsPhotoUprightFromExif() throws Exception {
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Orientation 90 means the stored pixels need a quarter turn, so loadPhoto swaps the
        // sides: 300 by 200 becomes 200 by 300.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap upright = open().loadPhoto(photo.getPath());
        assertEquals(200, upright.getWidth());
        assertEquals(300, upright.getHeight());
        // The red left half is now on top.
        assertTrue(Color.red(upright.getPixel(100, 20)) > 200);
        assertTrue(Color.blue(upright.getPixel(100, 280)) > 200);
    }

    @Test
    public void loadPhotoDownsamplesBySizeBands() throws Exception {
        CutEditorActivity editor = open();
        // Each pair is a file size in bytes and the width loadPhoto must return; 500_001 + 9_999
        // is 510,000. The widths are 300 divided by 1, 2, 4, 8, 12 and 16, rounded up (37.5 to 38,
        // 18.75 to 19). Neighbouring pairs pin the band edges: 2,500,009 still gives 150 but
        // 2,510,000 gives 75, and 45,009,999 gives 25 while one byte more gives 19.
        long[][] bands = {{500_000, 300}, {500_001 + 9_999, 150}, {2_500_009, 150}, {2_510_000, 75}, {15_000_000, 38}, {45_009_999, 25}, {45_010_000, 19}};
        for (long[] band : bands) {
            try (RandomAccessFile padded = new RandomAccessFile(photo, "rw")) {
                // setLength only changes the byte count that the size check sees, and the JPEG
                // data at the start still decodes. The sizes grow, so each call extends the file.
                padded.setLength(band[0]);
            }
            assertEquals("file of " + band[0] + " bytes", band[1], editor.loadPhoto(photo.getPath()).getWidth());
        }
    }

    @Test
    public void textBecomesStickerInChosenFontAndEmptyTextIsRefused() {
        CutEditorActivity editor = open();
        // Input of only spaces counts as empty: it is refused with a toast and adds no sticker.
        addText(editor, "   ");
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stickers(editor).getStickers().size());

        ThemeSettings.fontIndex = 2;
        addText(editor, "Hello");
        assertTrue(TestSupport.waitFor(() -> stickers(editor).getStickers().size() == 1));
        TextSticker sticker = (TextSticker) stickers(editor).getCurrentSticker();
        assertEquals("Hello", sticker.getText());
        assertNotNull(sticker.getTypeface());
        assertNotSame(Typeface.DEFAULT, sticker.getTypeface());
        // The font gallery is moved to match the font index the new text was made with.
        assertEquals(2, editor.fontGallery.getSelectedItemPosition());
    }

    @Test
    public void fontGalleryChangesOnlyASelectedText() {
        CutEditorActivity editor = open();
        // With no text sticker selected, picking a font leaves ThemeSettings.fontIndex at 0; only
        // a selected text makes the choice stick.
        editor.onItemSelected(editor.fontGallery, null, 3, 3);
        assertEquals(0, ThemeSettings.fontIndex);

        addText(editor, "Hello");
        assertTrue(TestSupport.waitFor(() -> stickers(editor).getStickers().size() == 1));
        TextSticker sticker = (TextSticker) stickers(editor).getCurrentSticker();
        Typeface before = sticker.getTypeface();
        editor.onItemSelected(editor.fontGallery, null, 3, 3);
        assertEquals(3, ThemeSettings.fontIndex);
        // Typefaces are compared by reference, and the change may land later, so it is polled.
        assertTrue(TestSupport.waitFor(() -> sticker.getTypeface() != before));
    }

    @Test
    public void pickedColourRecoloursSelectedText() {
        CutEditorActivity editor = open();
        editor.findViewById(R.id.btnTextColor).performClick();
        // With no text sticker selected, the colour button shows a toast instead of the picker.
        assertEquals("Select Text", ShadowToast.getTextOfLatestToast());

        addText(editor, "Hello");
        assertTrue(TestSupport.waitFor(() -> stickers(editor).getStickers().size() == 1));
        editor.findViewById(R.id.btnTextColor).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView swatches = (ColorPickerView) shadowOf(picker).getView();
        // The picker view is given a known 600 by 150 size so the touch at (260, 75) maps to a
        // swatch.
        swatches.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        swatches.layout(0, 0, 600, 150);
        swatches.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 260, 75, 0));
        // The expected colour is whatever colorAt(5, 1) reports for that layout. After confirming,
        // both the sticker and ThemeSettings.textColor must hold it.
        int picked = swatches.colorAt(5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, ((TextSticker) stickers(editor).getCurrentSticker()).getTextColor());
        assertEquals(picked, ThemeSettings.textColor);
    }

    @Test
    public void emojiAddsPictureSticker() {
        CutEditorActivity editor = open();
        editor.findViewById(R.id.emoji_smily).performClick();
        // The recorded intent is used both to build the smiley picker and to route its result
        // back.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        SmileyActivity smileys = Robolectric.buildActivity(SmileyActivity.class, request.intent).setup().get();
        android.widget.GridView grid = smileys.findViewById(R.id.gridSmiley);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        // Grid position 1 returns the path ending in 2.png, so file names run one ahead of
        // positions.
        assertEquals("smiley1/2.png", shadowOf(smileys).getResultIntent().getStringExtra("imgPath"));
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(smileys).getResultIntent());
        assertTrue(stickers(editor).getCurrentSticker() instanceof DrawableSticker);
    }

    @Test
    public void pickedOverlayShowsWithSliderAlphaAndBackgroundShowsBehind() throws Exception {
        CutEditorActivity editor = open();
        // Written into the overlay folder so the album picker lists it at position 0.
        File overlay = TestSupport.photo(new File(Global.overlayFolderPath), "overlay.jpg", 50, 50, Color.GREEN);
        editor.findViewById(R.id.overlay).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, request.intent.getIntExtra("choice", 0));
        ViewAlbumActivity picker = Robolectric.buildActivity(ViewAlbumActivity.class, request.intent).setup().get();
        android.widget.GridView grid = picker.findViewById(R.id.gridAlbum);
        grid.performItemClick(null, 0, 0);
        assertEquals(overlay.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("FILE_PATH"));
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(editor.findViewById(R.id.imgOverlay).getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.topBar_Overlay).getVisibility());
        SeekBar slider = editor.findViewById(R.id.sb_overlay);
        // Slider progress maps to alpha as progress divided by 10: 5 gives 0.5, and 1 gives 0.1.
        slider.setProgress(5);
        assertEquals(0.5f, editor.findViewById(R.id.imgOverlay).getAlpha(), 0.001f);
        slider.setProgress(1);
        assertEquals(0.1f, editor.findViewById(R.id.imgOverlay).getAlpha(), 0.001f);

        File background = TestSupport.photo(new File(Global.backColorFolderPath), "background.jpg", 50, 50, Color.YELLOW);
        editor.findViewById(R.id.backgrounds).performClick();
        request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Global.backColorFolderPath, request.intent.getStringExtra("path"));
        // This result is built by hand with a FILE_PATH extra, so only the editor's handling of
        // the returned path is checked.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("FILE_PATH", background.getPath()));
        assertTrue(editor.findViewById(R.id.camera_preview1).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void flipMirrorsPhoto() {
        CutEditorActivity editor = open();
        // PhotoEditView.sourceBitmap is static and holds the edit-area picture; x 10 lies in the
        // red half.
        assertTrue(Color.red(PhotoEditView.sourceBitmap.getPixel(10, 100)) > 200);
        editor.findViewById(R.id.flip).performClick();
        // After a horizontal mirror x maps to 299 minus x, so x 10 reads the old blue side and x
        // 290 the old red side.
        assertTrue(Color.blue(PhotoEditView.sourceBitmap.getPixel(10, 100)) > 200);
        assertTrue(Color.red(PhotoEditView.sourceBitmap.getPixel(290, 100)) > 200);
    }

    @Test
    public void saveWritesEditAreaAndOpensShareScreen() {
        Global.adSettings = null;
        CutEditorActivity editor = open();
        // The first save makes the photo folder.
        assertTrue(new File(Global.appFilePath).delete());
        // delete() on a folder succeeds only when it exists and is empty, so the assertion above
        // also proves no earlier save left files. The save must then recreate the folder.
        editor.findViewById(R.id.save).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(Global.savedImagePath);
        assertEquals(new File(Global.appFilePath), saved.getParentFile());
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        View area = editor.findViewById(R.id.galleryImageLayout);
        // The written image has the laid-out size of galleryImageLayout, not that of the source
        // photo.
        assertEquals(area.getWidth(), written.getWidth());
        assertEquals(area.getHeight(), written.getHeight());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAsksThenLeavesWithoutSaving() {
        CutEditorActivity editor = open();
        editor.onBackPressed();
        cn.pedant.SweetAlert.SweetAlertDialog dialog = (cn.pedant.SweetAlert.SweetAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(editor.isFinishing());
        // list() returns null for a missing folder, so this also requires the folder to exist. It
        // must be empty, since the cancel button leaves without writing a photo.
        assertFalse(new File(Global.appFilePath).list().length > 0);
    }
}
