/*
 * Robolectric tests of the frame composer and its preview. The composer's frame strip is built
 * from MainActivity.albumPaths, and a picked gallery photo is placed in a PhotoEditView that
 * synthetic touches drag and pinch. Done puts the composed bitmap into BitmapStore for the
 * preview, whose OK writes a JPEG into Global.appFilePath, broadcasts a media scan and opens the
 * editor. Movement is measured from outside, by drawing the layout and finding the bounds of the
 * green photo's pixels.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamFrameActivityTest {

    /** The bounds of the mostly green pixels: the photo. */
    private static Rect greenBounds(Bitmap bitmap) {
        // Starts with inverted bounds so the first matching pixel sets them; every second pixel in
        // each direction is tested, so edges are known to about 2 pixels, which the drag checks
        // allow for with a tolerance of 3.
        Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int c = bitmap.getPixel(x, y);
                // Only strongly green pixels count: the 0xFF00FF00 photo passes, while the first
                // frame colour fails on red and the second on green.
                if (Color.green(c) > 180 && Color.red(c) < 80 && Color.blue(c) < 80) {
                    bounds.union(x, y);
                }
            }
        }
        return bounds;
    }

    /**
     * Builds an event from flat x, y pairs, giving pointer i the id i; the pointer count is half
     * the array length, and the other fields are zero or a precision of 1.
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void composesPhotoInFrameThenPreviewSavesAndOpensEditor() throws Exception {
        File frames = new File(Global.appFolderPath);
        File frame = TestSupport.photo(frames, "frame.png", 200, 200, 0xFFE91E63);
        MainActivity.albumPaths = new ArrayList<>(Arrays.asList(frame.getPath(), TestSupport.photo(frames, "frame2.png", 200, 200, 0xFF3F51B5).getPath()));
        CamFrameActivity composer = Robolectric.buildActivity(CamFrameActivity.class).setup().get();
        assertEquals(2, ((LinearLayout) composer.findViewById(R.id.llFrames)).getChildCount());

        composer.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = TestSupport.photo(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg", 80, 80, 0xFF00FF00);
        shadowOf(composer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked frame covers the photo; show a transparent one to see the photo move.
        ((LinearLayout) composer.findViewById(R.id.llFrames)).getChildAt(0).performClick();
        FrameLayout layout = composer.findViewById(R.id.flFrame);
        View photoView = layout.getChildAt(0);
        assertTrue(photoView instanceof PhotoEditView);
        // The picked frame is hidden so its pixels do not cover the green photo, and the looper
        // runs the layout before the first measurement.
        composer.findViewById(R.id.imgFrame).setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idle();

        Rect start = greenBounds(TestSupport.draw(layout, 0, 0));
        // A one-finger drag from (100, 100) to (160, 110) must move the photo 60 pixels right and
        // 10 down.
        photoView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        photoView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 100));
        photoView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 110));
        photoView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 160, 110));
        Rect dragged = greenBounds(TestSupport.draw(layout, 0, 0));
        assertEquals(60, dragged.left - start.left, 3);
        assertEquals(10, dragged.top - start.top, 3);

        photoView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Shifting 1 by 8 puts pointer index 1 into the action's index bits, so this is the second
        // finger going down at (200, 100).
        photoView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 200, 100));
        photoView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 100, 220, 100));
        // The fingers go from 100 to 140 to 200 pixels apart, so the photo should end twice as
        // wide as after the drag.
        photoView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        Rect spread = greenBounds(TestSupport.draw(layout, 0, 0));
        assertEquals(2.0, spread.width() / (double) dragged.width(), 0.15);

        // The frame is shown again before Done, so the composed bitmap's corner is the frame's
        // colour: red above 200 and green below 60.
        composer.findViewById(R.id.imgFrame).setVisibility(View.VISIBLE);
        composer.findViewById(R.id.btnDone).performClick();
        Intent preview = shadowOf(composer).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap composed = BitmapStore.getInstance().getBitmap();
        assertEquals(layout.getWidth(), composed.getWidth());
        int corner = composed.getPixel(1, 1);
        assertTrue(Color.red(corner) > 200 && Color.green(corner) < 60);

        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first save makes the photo folder.
        assertTrue(new File(Global.appFilePath).delete());
        previewActivity.findViewById(R.id.imgOK).performClick();
        Intent editor = shadowOf(previewActivity).getNextStartedActivity();
        assertEquals(CutEditorActivity.class.getName(), editor.getComponent().getClassName());
        File saved = new File(editor.getStringExtra("ImagePath"));
        assertEquals(new File(Global.appFilePath), saved.getParentFile());
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(written);
        assertTrue(saved.getName().endsWith(".jpeg"));
        // The first broadcast sent is a media scan request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(previewActivity.isFinishing());
    }

    @Test
    public void downloadedFramesJoinTheListNewestFirst() throws Exception {
        File frame = TestSupport.photo(new File(Global.appFolderPath), "frame.png", 50, 50, 0xFFE91E63);
        MainActivity.albumPaths = new ArrayList<>(Arrays.asList(frame.getPath()));
        CamFrameActivity composer = Robolectric.buildActivity(CamFrameActivity.class).setup().get();
        composer.findViewById(R.id.btnMoreFrames).performClick();
        ShadowActivity.IntentForResult download = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(ImageDownloadActivity.class.getName(), download.intent.getComponent().getClassName());
        // More frames opens the download screen for a result, with choice 3.
        assertEquals(3, download.intent.getIntExtra("choice", 0));
        File downloaded = TestSupport.photo(new File(Global.appFolderPath), "frame_01.png", 50, 50, 0xFF3F51B5);
        // The file is added before the result arrives, and even a cancelled result reloads the
        // list, with the newer download first.
        shadowOf(composer).receiveResult(download.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(downloaded.getPath(), frame.getPath()), MainActivity.albumPaths);
        assertEquals(2, ((LinearLayout) composer.findViewById(R.id.llFrames)).getChildCount());
    }

    @Test
    public void previewCancelGoesBackToComposer() {
        // The preview takes its bitmap from the BitmapStore singleton, so one is put there before
        // the preview is built.
        BitmapStore.getInstance().setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        preview.findViewById(R.id.imgCancel).performClick();
        assertEquals(CamFrameActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
