/*
 * Checks the eraser screen, where one-finger strokes clear pixels of a mask bitmap in a
 * TouchImageView and two fingers zoom and pan. Most tests seed the picture through the eraser()
 * helper. The first reaches the screen through the editor's cut button to check the round trip
 * back at full size. Strokes are sent with y shifted down by OFFSET, so that after the screen's
 * own shift they land on the intended row. A pixel counts as erased when its alpha is 0.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import static com.altelor.ladiesstylishtopphotoeditor.CamFrameActivityTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.altelor.ladiesstylishtopphotoeditor.eraser.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseActivityTest {
    /** The default finger offset: strokes land this far above the finger. */
    private static final int OFFSET = 250;

    /**
     * Seeds the picture as the application's cached bitmap with its width and height, which the
     * eraser reads at start since no intent is passed. The picture is opaque red, so an alpha of 0
     * can only come from erasing.
     */
    private static EraseActivity eraser(int width, int height) {
        Global global = (Global) RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        global.setCachedBitmap(photo);
        global.setBitmapWidth(width);
        global.setBitmapHeight(height);
        return Robolectric.buildActivity(EraseActivity.class).setup().get();
    }

    private static TouchImageView image(EraseActivity eraser) {
        return eraser.findViewById(R.id.drawingImageView);
    }

    /**
     * Tests hold this bitmap across strokes, undo and redo, so they rely on the drawable's bitmap
     * being changed in place rather than swapped.
     */
    private static Bitmap mask(EraseActivity eraser) {
        return ((BitmapDrawable) image(eraser).getDrawable()).getBitmap();
    }

    /** A one-finger stroke from (x1, y) to (x2, y) on the picture, in steps of 10 px. */
    private static void stroke(EraseActivity eraser, float x1, float x2, float y) {
        View view = image(eraser);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x1, y + OFFSET));
        // One move every 10 px: from 20 to 200 that is 19 moves, and x2 is hit exactly only when
        // the span is a multiple of 10.
        for (float x = x1; x <= x2; x += 10) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y + OFFSET));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x2, y + OFFSET));
    }

    private static boolean erased(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y)) == 0;
    }

    @Test
    public void strokeErasesUndoRedoAndDoneHandsFullSizeBackToEditor() throws Exception {
        File photo = TestSupport.photo(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg", 640, 480, Color.RED);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CutEditorActivity.class).putExtra("ImagePath", photo.getPath());
        CutEditorActivity editor = Robolectric.buildActivity(CutEditorActivity.class, open).setup().get();
        editor.findViewById(R.id.cutImg).performClick();
        Intent cut = shadowOf(editor).getNextStartedActivityForResult().intent;
        EraseActivity eraser = Robolectric.buildActivity(EraseActivity.class, cut).setup().get();

        Bitmap mask = mask(eraser);
        // The eraser works on a copy scaled below the 640-pixel photo width.
        assertTrue(mask.getWidth() < 640);
        View undo = eraser.findViewById(R.id.iv_undo);
        View redo = eraser.findViewById(R.id.iv_redo);
        assertFalse(undo.isEnabled());
        stroke(eraser, 20, 200, 100);
        assertTrue(erased(mask, 100, 100));
        // The pixel 80 below the stroke is untouched, so the brush reaches less than that far.
        assertFalse(erased(mask, 100, 180));
        assertTrue(undo.isEnabled());

        undo.performClick();
        assertFalse(erased(mask, 100, 100));
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(erased(mask, 100, 100));

        // Maps mask coordinates to full-size ones: with a 320-wide mask, mask point 100 becomes
        // 200 on the photo.
        float scale = 640f / mask.getWidth();
        eraser.findViewById(R.id.iv_done).performClick();
        // Finishing is polled because done does not complete within the click.
        assertTrue(TestSupport.waitFor(eraser::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        shadowOf(editor).receiveResult(cut, Activity.RESULT_OK, shadowOf(eraser).getResultIntent());
        assertEquals(640, editor.bitmap.getWidth());
        assertTrue(erased(editor.bitmap, (int) (100 * scale), (int) (100 * scale)));
        assertFalse(erased(editor.bitmap, (int) (100 * scale), (int) (180 * scale)));
        // The editor's static source bitmap for the edit area carries the erasure too.
        assertTrue(erased(PhotoEditView.sourceBitmap, (int) (100 * scale), (int) (100 * scale)));
    }

    @Test
    public void strokeMapsThroughZoomAndPan() {
        EraseActivity eraser = eraser(200, 150);
        View view = image(eraser);
        // A second finger at once zooms: the spread doubles.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 0));
        // (1 << 8) puts pointer index 1 in the action. The fingers start 50 px apart and the move
        // spreads them to 100, so the zoom doubles.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 50, 0, 100, 0));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 25, 0, 125, 0));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 25, 0, 125, 0));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 25, 0));
        float zoom = image(eraser).getCurrentZoom();
        PointF pan = image(eraser).getTransForm();
        assertEquals(2f, zoom, 0.01f);

        stroke(eraser, 100, 180, 120);
        Bitmap mask = mask(eraser);
        // Screen point (140, 120), the middle of the stroke, is taken into mask coordinates by
        // removing the pan and then dividing by the zoom. The same numbers read directly as mask
        // coordinates must stay unerased.
        int x = (int) ((140 - pan.x) / zoom);
        int y = (int) ((120 - pan.y) / zoom);
        assertTrue(erased(mask, x, y));
        assertFalse(erased(mask, 140, 120));
    }

    @Test
    public void historyKeepsTenAndBakesTheOldest() {
        EraseActivity eraser = eraser(300, 400);
        // Eleven strokes at y 20, 50 and so on up to 320, all inside the 400-pixel height.
        for (int i = 0; i < 11; i++) {
            stroke(eraser, 20, 200, 20 + 30 * i);
        }
        View undo = eraser.findViewById(R.id.iv_undo);
        for (int i = 0; i < 10; i++) {
            assertTrue(undo.isEnabled());
            undo.performClick();
        }
        // Only ten steps can be undone; the eleventh-newest, the first stroke, is kept in the mask
        // for good.
        assertFalse(undo.isEnabled());
        Bitmap mask = mask(eraser);
        // The first stroke (70 px wide at y 20) stays; the second, at y 50, is undone.
        assertTrue(erased(mask, 100, 20));
        assertFalse(erased(mask, 100, 75));
    }

    @Test
    public void strokeOutsidePictureIsNotRecorded() {
        EraseActivity eraser = eraser(300, 200);
        // y 350 lies below the 200-pixel picture, so every point misses and no undo step is
        // stored.
        stroke(eraser, 20, 200, 350);
        assertFalse(eraser.findViewById(R.id.iv_undo).isEnabled());
    }

    @Test
    public void secondFingerBeforeTwentyPointsSwitchesToZoom() {
        EraseActivity eraser = eraser(300, 200);
        View view = image(eraser);
        // DOWN plus five moves gives fewer than twenty points when the second finger lands.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 100 + OFFSET));
        for (int x = 20; x < 120; x += 20) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, 100 + OFFSET));
        }
        assertTrue(erased(mask(eraser), 60, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100 + OFFSET, 200, 100 + OFFSET));
        // The second finger restores what the unfinished stroke had erased and switches to zoom,
        // and nothing reaches the history.
        assertFalse(erased(mask(eraser), 60, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 100, 100 + OFFSET, 200, 100 + OFFSET));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 100 + OFFSET));
        assertFalse(eraser.findViewById(R.id.iv_undo).isEnabled());
    }
}
