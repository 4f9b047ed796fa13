/*
 * Lets the user erase parts of a picture by painting transparent strokes over a working copy, then
 * hands the erased picture back through the application object and closes. onCreate copies the
 * cached bitmap, and initCanvas shrinks it to fit the screen and draws it into maskBitmap. The
 * touch listener turns one-finger drags into Paths that clear pixels on maskCanvas. Finished
 * strokes go into a bounded undo list with their widths; undo and redo move entries between the
 * lists, and redrawStrokes rebuilds the mask from baseBitmap plus the remaining strokes. On done,
 * composeErasedBitmap maps the mask back to full resolution and SaveTask stores it, while a banner
 * ad is picked in rotation among three networks.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.altelor.ladiesstylishtopphotoeditor.eraser.EraseImageView;
import com.altelor.ladiesstylishtopphotoeditor.eraser.TouchImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.Vector;

import com.altelor.ladiesstylishtopphotoeditor.util.AdUnitInfo;
import com.altelor.ladiesstylishtopphotoeditor.util.ConnectionChecker;

public class EraseActivity extends Activity {

    private LinearLayout topBar;
    private RelativeLayout imageContainer;
    private TouchImageView drawingImageView;
    private ImageView doneButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private SeekBar widthSeekBar;
    private SeekBar offsetSeekBar;

    private EraseImageView brushView;
    private Canvas maskCanvas;
    private Point screenSize;
    private int screenWidth;
    private int containerHeight;
    /**
     * Shown in drawingImageView and drawn on through maskCanvas: the picture at its scaled size,
     * with every active stroke cleared to transparent.
     */
    private Bitmap maskBitmap;
    /**
     * Result of scaleToFit: either originalBitmap itself or a smaller copy of it.
     */
    private Bitmap scaledBitmap;
    /**
     * Mutable ARGB_8888 starting image for redrawStrokes; strokes pushed out of the full history
     * are baked in here so their erasing survives a rebuild.
     */
    private Bitmap baseBitmap;
    /**
     * Full-resolution picture; composeErasedBitmap stretches the mask back to this size.
     */
    private Bitmap originalBitmap;
    /**
     * True only when scaleToFit made a smaller copy; it picks the branch in composeErasedBitmap.
     */
    private boolean isScaled;

    /**
     * On-screen brush diameter in pixels; width seekbar progress p gives p + 20, so the range is
     * 20 to 170.
     */
    private float brushSize = 70.0f;
    private float touchX;
    private float touchY;

    private Path currentPath;
    /**
     * After this many move points in one stroke, strokeLimitReached is set and a second finger no
     * longer switches the gesture to zoom and pan.
     */
    private int pointThreshold = 20;
    private int pointCount;
    /**
     * Brush diameter in bitmap pixels for the current stroke, fixed at its start; brushSize 70 at
     * zoom 2 gives 35.
     */
    private int strokeWidth;
    private boolean strokeLimitReached;
    private boolean hasDrawn;
    /**
     * 0 when idle, 1 while one finger draws, 2 while the gesture is passed to the image view for
     * zoom and pan.
     */
    private int touchMode;
    /**
     * Vertical screen distance between the finger and the point that erases, so the finger doesn't
     * hide the brush; the seekbar allows 0 to 350.
     */
    private int offsetProgress = 250;
    /**
     * Most strokes kept for undo; older ones are baked into baseBitmap.
     */
    private int maxHistory = 10;

    /**
     * undoPaths and undoWidths are parallel, as are the two redo lists: index i in each describes
     * the same stroke, and every add or remove below changes both lists together.
     */
    private ArrayList<Path> undoPaths = new ArrayList();
    private ArrayList<Path> redoPaths = new ArrayList();
    private Vector<Integer> undoWidths = new Vector();
    private Vector<Integer> redoWidths = new Vector();
    /**
     * Set by composeErasedBitmap and read by SaveTask.
     */
    private Bitmap erasedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_erase);

            screenName = EraseActivity.class.getSimpleName();
            LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);
            networkChecker = new ConnectionChecker(this);
            // A banner is requested only when online and ad settings exist, because loadAd reads
            // Global.adSettings directly.
            if (networkChecker.isConnected()) {
                if (Global.adSettings != null) {
                    loadAd(llAds);
                }
            }

            globalApp = (Global) getApplicationContext();
            currentPath = new Path();
            // Screen size in pixels; bindViews sizes the image container from it, so it must be
            // set before bindViews runs.
            final Display display = getWindowManager().getDefaultDisplay();
            screenSize = new Point();
            display.getSize(screenSize);
            bindViews();


            DisplayMetrics dm = new DisplayMetrics();
            try {
                getWindowManager().getDefaultDisplay().getMetrics(dm);
            } catch (Exception e) {
            }

            // The working size comes from the application object and may differ from the cached
            // bitmap's own size.
            int width = globalApp.getBitmapWidth();
            int height = globalApp.getBitmapHeight();
            originalBitmap = globalApp.getCachedBitmap();
            //Create a new Bitmap with specified size
            Bitmap workingBitmap = Bitmap.createBitmap(width, height, originalBitmap.getConfig());
            //Create a Canvas to draw the original Bitmap
            Canvas tempCanvas = new Canvas(workingBitmap);
            // Drawn at 0,0 without scaling: a cached bitmap larger than width by height is cropped
            // at the right and bottom, and a smaller one leaves the rest transparent.
            tempCanvas.drawBitmap(originalBitmap, 0, 0, null);
            Matrix m = new Matrix();

            // With the identity matrix m nothing is scaled or rotated; this bitmap is the
            // originalBitmap used from here on.
            originalBitmap = Bitmap.createBitmap(workingBitmap, 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight(), m, true);


            // initCanvas needs screenWidth and containerHeight from bindViews and the
            // originalBitmap set above.
            initCanvas();
            showBrushAt(screenSize.x / 2, screenSize.y / 2);

        } catch (Exception e) {
            e.printStackTrace();
            // Without its picture the screen can't erase, so it closes.
            finish();
        }

    }

    public void bindViews() {
        drawingImageView = (TouchImageView) findViewById(R.id.drawingImageView);
        brushView = (EraseImageView) findViewById(R.id.brushContainingView);
        topBar = (LinearLayout) findViewById(R.id.ll_top_bar);
        imageContainer = (RelativeLayout) findViewById(R.id.rl_image_view_container);
        undoButton = (ImageView) findViewById(R.id.iv_undo);
        redoButton = (ImageView) findViewById(R.id.iv_redo);
        doneButton = (ImageView) findViewById(R.id.iv_done);
        offsetSeekBar = (SeekBar) findViewById(R.id.sb_offset);
        widthSeekBar = (SeekBar) findViewById(R.id.sb_width);

        // The container takes the screen height minus the top bar's layout height, e.g. 1920 - 150
        // = 1770; scaleToFit fits portrait pictures to this height.
        imageContainer.getLayoutParams().height = screenSize.y
                - topBar.getLayoutParams().height;
        screenWidth = screenSize.x;
        containerHeight = imageContainer.getLayoutParams().height;

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        drawingImageView.setOnTouchListener(new DrawTouchListener());

        // Progress 0 to 150 maps to brushSize 20 to 170; the starting 70 becomes progress 50. Both
        // progress values are set before their listeners are attached, so no listener fires here.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushSize - 20));
        widthSeekBar.setOnSeekBarChangeListener(new WidthSeekBarListener());

        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(offsetProgress);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener());
    }

    /**
     * Empties both histories and disables both buttons; initCanvas calls it so a fresh canvas has
     * nothing to undo.
     */
    public void resetHistory() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoPaths.clear();
        undoWidths.clear();
        redoPaths.clear();
        redoWidths.clear();
    }

    /**
     * startStroke calls this, so any new stroke after an undo discards the redo list.
     */
    public void clearRedo() {
        redoButton.setEnabled(false);
        redoPaths.clear();
        redoWidths.clear();
    }

    /**
     * Moves the newest stroke and its width onto the redo list and rebuilds the mask; with 3
     * strokes, one undo leaves 2 to undo and 1 to redo. Undo is disabled when the stroke moved was
     * the last one.
     */
    public void undo() {
        int size = undoPaths.size();

        if (size != 0) {
            if (size == 1) {
                undoButton.setEnabled(false);
            }
            redoPaths.add(undoPaths.remove(size - 1));
            redoWidths.add(undoWidths.remove(size - 1));
            if (!redoButton.isEnabled()) {
                redoButton.setEnabled(true);
            }
            redrawStrokes();
        }
    }

    /**
     * Mirror of undo: moves the newest redo stroke back onto the undo list, disables redo when it
     * was the last, then rebuilds the mask.
     */
    public void redo() {
        int size = redoPaths.size();
        if (size != 0) {
            if (size == 1) {
                redoButton.setEnabled(false);
            }
            undoPaths.add(redoPaths.remove(size - 1));
            undoWidths.add(redoWidths.remove(size - 1));
            if (!undoButton.isEnabled()) {
                undoButton.setEnabled(true);
            }
            redrawStrokes();
        }
    }

    /**
     * Builds the image pipeline from originalBitmap: scaled bitmap, mutable base copy, and the
     * visible mask drawn from that base, then clears history.
     */
    public void initCanvas() {
        // Cleared first because scaleToFit only ever sets it to true.
        isScaled = false;
        maskCanvas = null;
        scaledBitmap = scaleToFit();


        // The copy gives a mutable ARGB_8888 bitmap that strokes can be baked into, even when
        // scaledBitmap is originalBitmap itself.
        baseBitmap = scaledBitmap
                .copy(Bitmap.Config.ARGB_8888, true);


        // The mask starts as a pixel-for-pixel copy of the base and is what the user sees and
        // erases.
        maskBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawBitmap(baseBitmap, 0, 0, null);

        drawingImageView.setImageBitmap(maskBitmap);
        resetHistory();
        drawingImageView.setPan(false);
        brushView.invalidate();
    }

    /**
     * Landscape pictures fit the screen width, others the container height, with the aspect ratio
     * kept; 4000x3000 on a 1080-wide screen gives 1080x810 with ratio 0.27. When the target is
     * larger than the picture in either dimension, the original comes back unchanged and isScaled
     * stays false, so pictures are never enlarged.
     */
    public Bitmap scaleToFit() {
        float width = originalBitmap.getWidth();
        float height = originalBitmap.getHeight();
        float newWidth;
        float newHeight;
        if (width > height) {
            newWidth = screenWidth;
            newHeight = newWidth * height / width;
        } else {
            newHeight = containerHeight;
            newWidth = newHeight * width / height;
        }
        if (newWidth > width || newHeight > height) {
            return originalBitmap;
        }

        Bitmap scaled = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(scaled);

        float ratio = newWidth / width;
        Matrix scaleMatrix = new Matrix();
        // Both branches make newHeight equal to height * ratio, so this shift is zero apart from
        // float rounding.
        scaleMatrix.postTranslate(0, (newHeight - height * ratio) / 2);
        // preScale runs before the translation already set, so each pixel is scaled first and then
        // shifted.
        scaleMatrix.preScale(ratio, ratio);
        Paint paint = new Paint();
        // Filtering smooths the downscaled pixels instead of sampling the nearest ones.
        paint.setFilterBitmap(true);
        tempCanvas.drawBitmap(originalBitmap, scaleMatrix, paint);

        isScaled = true;
        return scaled;
    }

    /**
     * Maps a touch to bitmap coordinates by lifting it by the offset, taking away the image view's
     * translation and dividing by zoom. Touch (540, 900) with offset 250, translation (0, 100) and
     * zoom 2 gives (270, 275).
     */
    private void startStroke(float touchX, float touchY) {
        float zoom = getCurrentZoom();
        float y = touchY - offsetProgress;
        if (redoPaths.size() > 0) {
            clearRedo();
        }
        PointF translation = getTranslation();
        currentPath.moveTo((int) ((touchX - translation.x) / zoom), (int) ((y - translation.y) / zoom));
        // The width is fixed for the whole stroke, so later zoom or slider changes affect only the
        // next stroke.
        this.strokeWidth = (int) (brushSize / zoom);
    }

    /**
     * Uses the same mapping as startStroke and counts points only up to pointThreshold, setting
     * strokeLimitReached when the count reaches it.
     */
    private void addStrokePoint(Bitmap mask, float touchX, float touchY) {
        if (pointCount < pointThreshold) {
            pointCount++;
            if (pointCount == pointThreshold) {
                strokeLimitReached = true;
            }
        }
        float zoom = getCurrentZoom();
        float y = touchY - offsetProgress;
        PointF translation = getTranslation();
        int x = (int) ((touchX - translation.x) / zoom);
        int y2 = (int) ((y - translation.y) / zoom);
        // hasDrawn turns true once any point lands strictly inside the mask; a stroke with every
        // point outside is not committed when the finger lifts.
        if (!hasDrawn && x > 0 && x < mask.getWidth() && y2 > 0 && y2 < mask.getHeight()) {
            hasDrawn = true;
        }
        currentPath.lineTo(x, y2);
    }

    /**
     * With 10 strokes already stored, the oldest is baked into baseBitmap before it is removed, so
     * its erasing survives later rebuilds. commitOldestStroke reads index 0, so it has to run
     * before the removals.
     */
    private void commitStroke() {
        if (undoPaths.size() >= maxHistory) {
            commitOldestStroke();
            undoPaths.remove(0);
            undoWidths.remove(0);
        }
        // The first stored stroke enables undo.
        if (undoPaths.size() == 0) {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        undoWidths.add(strokeWidth);
        undoPaths.add(currentPath);
        // A new Path is needed because the stored one must not take later moveTo and lineTo calls.
        currentPath = new Path();
    }

    private void drawCurrentPath() {
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // SRC with a transparent colour writes alpha 0 into the pixels under the stroke instead of
        // blending, which is what erases them. The whole path is redrawn on each move, and pixels
        // that are already clear stay the same.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        maskCanvas.drawPath(currentPath, paint);
        drawingImageView.invalidate();
    }

    // Bakes the oldest stroke into the base bitmap before it leaves the history
    public void commitOldestStroke() {

        Canvas baseCanvas = new Canvas(baseBitmap);
        // endIndex 1 limits the loop to index 0, the oldest stroke.
        int endIndex = 1;
        for (int i = 0; i < endIndex; i++) {
            Path path = undoPaths.get(i);
            int width = undoWidths.get(i);
            Paint strokePaint = new Paint();
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            strokePaint.setStrokeWidth(width);
            baseCanvas.drawPath(path, strokePaint);
        }
    }

    /**
     * Clearing pixels can't be reversed in place, so the mask is wiped, refilled from baseBitmap,
     * and every remaining undo stroke is replayed in order with its own width.
     */
    public void redrawStrokes() {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
        for (int i = 0; i < undoPaths.size(); i++) {
            Path currentPath = undoPaths.get(i);
            int currentWidth = undoWidths.get(i);
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStrokeWidth(currentWidth);
            maskCanvas.drawPath(currentPath, paint);
        }
        drawingImageView.invalidate();
    }

    public void updateBrushSize() {
        // The indicator takes a radius, half the brush diameter.
        brushView.brushRadius = brushSize / 2.0f;
        brushView.invalidate();
    }

    public void updateBrushPosition() {
        // brushY moves by the change in offset, so going from 250 to 300 adds 50; offset is stored
        // again so the next change is measured from here.
        float delta = offsetProgress - brushView.offset;
        brushView.brushY += delta;
        brushView.offset = offsetProgress;
        brushView.invalidate();
    }

    /**
     * Takes raw screen coordinates and stores the current offset beside them.
     */
    public void showBrushAt(float x, float y) {
        brushView.offset = offsetProgress;
        brushView.brushX = x;
        brushView.brushY = y;
        brushView.brushRadius = brushSize / 2.0f;
        brushView.invalidate();
    }

    /**
     * Read on each stroke start and point, so zoom and pan done between strokes apply to the next
     * one.
     */
    public float getCurrentZoom() {
        return drawingImageView.getCurrentZoom();
    }

    public PointF getTranslation() {
        return drawingImageView.getTransForm();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private class WidthSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 to 150 becomes 20 to 170; strokeWidth is set only in startStroke, so the
            // stroke in progress keeps its width.
            EraseActivity.this.brushSize = progress + 20;
            EraseActivity.this.updateBrushSize();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    private class DrawTouchListener implements View.OnTouchListener {
        private DrawTouchListener() {
        }

        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            // More than one finger before the stroke reaches 20 points means zoom or pan: any
            // partial stroke is wiped from the mask and the path is reset so the pinch leaves no
            // mark. Once the limit is reached, extra fingers fall through to the drawing branches
            // below.
            if (event.getPointerCount() != 1 && !EraseActivity.this.strokeLimitReached) {
                if (EraseActivity.this.pointCount > 0) {
                    EraseActivity.this.redrawStrokes();
                    EraseActivity.this.currentPath.reset();
                    EraseActivity.this.pointCount = 0;
                }
                EraseActivity.this.drawingImageView.onTouchEvent(event);
                // Mode 2 stops later move events from drawing until the fingers lift.
                EraseActivity.this.touchMode = 2;
            } else if (action == MotionEvent.ACTION_DOWN) {
                EraseActivity.this.hasDrawn = false;
                // The image view also gets the down event so it can track a gesture that turns
                // into a pinch.
                EraseActivity.this.drawingImageView.onTouchEvent(event);
                EraseActivity.this.touchMode = 1;
                EraseActivity.this.pointCount = 0;
                EraseActivity.this.strokeLimitReached = false;
                EraseActivity.this.startStroke(event.getX(), event.getY());
                EraseActivity.this.showBrushAt(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Moves draw only while one finger started the stroke; in mode 2 they are ignored
                // here.
                if (EraseActivity.this.touchMode == 1) {
                    EraseActivity.this.touchX = event.getX();
                    EraseActivity.this.touchY = event.getY();
                    EraseActivity.this.showBrushAt(EraseActivity.this.touchX, EraseActivity.this.touchY);
                    EraseActivity.this.addStrokePoint(EraseActivity.this.maskBitmap, EraseActivity.this.touchX, EraseActivity.this.touchY);
                    EraseActivity.this.drawCurrentPath();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                // Only a drawing stroke with at least one point inside the mask goes into the
                // history.
                if (EraseActivity.this.touchMode == 1 && EraseActivity.this.hasDrawn) {
                    EraseActivity.this.commitStroke();
                }
                EraseActivity.this.strokeLimitReached = false;
                EraseActivity.this.pointCount = 0;
                EraseActivity.this.touchMode = 0;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                // Also returns the mode to 0 when the up event went through the multi-finger
                // branch above.
                EraseActivity.this.touchMode = 0;
            }
            // Returning true keeps this listener receiving the rest of the gesture.
            return true;
        }
    }


    private class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private OffsetSeekBarListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Takes effect on the next touch point; the indicator is moved at once.
            EraseActivity.this.offsetProgress = progress;
            EraseActivity.this.updateBrushPosition();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    private void saveAndExit() {


        // Runs on the UI thread before the task starts, so erasedBitmap is ready when
        // doInBackground reads it.
        composeErasedBitmap();


        new SaveTask().execute();
    }

    private void composeErasedBitmap() {
        // A white full-size bitmap has the scaled mask cut out of it with DST_OUT, so it stays
        // opaque only where pixels were erased. Applying that with DST_OUT to a copy of the
        // original clears the same areas at full resolution. A mask pixel with alpha 0 leaves
        // white at alpha 255, which clears the matching original pixels.
        if (isScaled) {
            Bitmap grayMask = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas grayMaskCan = new Canvas(grayMask);
            Paint grayMaskPaint = new Paint();
            grayMaskPaint.setColor(Color.WHITE);
            // The whole mask is stretched over the whole original, which matches because
            // scaleToFit keeps the aspect ratio with no offset.
            Rect grayMaskRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            Rect toRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            grayMaskCan.drawRect(toRect, grayMaskPaint);
            grayMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            grayMaskCan.drawBitmap(maskBitmap, grayMaskRect, toRect, grayMaskPaint);


            erasedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas fullCanvas = new Canvas(erasedBitmap);
            fullCanvas.drawBitmap(originalBitmap, 0.0f, 0.0f, null);
            Paint fullMaskPaint = new Paint();
            fullMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            fullCanvas.drawBitmap(grayMask, 0.0f, 0.0f, fullMaskPaint);
            if (grayMask != null && !grayMask.isRecycled()) {
                grayMask.recycle();
            }

            return;
        }
        // Unscaled, the mask is already full size; copying keeps the stored result apart from the
        // bitmap the view shows.
        erasedBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
    }

    private class SaveTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Hands erasedBitmap to the application object in the background, then closes the screen
         * on the UI thread.
         */
        protected void onPreExecute() {
            // Touches are blocked while the bitmap is handed over.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        protected Boolean doInBackground(String... params) {
            try {
                globalApp.setCachedBitmap(erasedBitmap);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        protected void onPostExecute(Boolean isSaved) {
            onSaveDone(isSaved);
        }

        protected void onSaveDone(Boolean isSaved) {
            // Both outcomes end the same way: touches re-enabled, RESULT_OK with an empty intent,
            // and the screen closed.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            EraseActivity.this.finish();
        }
    }


    @Override
    public void onPause() {
        // Forwards the pause to the banner views that exist; each may be null when no banner was
        // loaded.
        if (admobBanner != null) {
            admobBanner.pause();
        }

        if (startAppAd != null)
            startAppAd.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }


        if (startAppAd != null)
            startAppAd.onResume();
    }

    @Override
    public void onDestroy() {
        // Ad views are released here; the Facebook references are also cleared.
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();
    }

    Global globalApp;


    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
    private com.google.android.gms.ads.AdView admobBanner = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
    private AdView facebookBanner = null;
    private InterstitialAd facebookInterstitial = null;
    ConnectionChecker networkChecker = null;
    String admobAdUnitId;
    String fbPlacementId;

    /**
     * Replaces whatever sits in llAds with a smart banner for admobAdUnitId, which loadAd sets
     * first. A failed load adds one to adFailureCount and calls loadAd again, which tries the next
     * network.
     */
    public void loadAdMobBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        admobBanner = new com.google.android.gms.ads.AdView(this);
        admobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobBanner.setAdUnitId(admobAdUnitId);
        llAds.addView(admobBanner);
        AdRequest adRequest;

        // When Global.nonPersonalizedAds is set, the request carries the non-personalized extras
        // bundle for the AdMob adapter.
        if (Global.nonPersonalizedAds)
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        else
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();

        admobBanner.loadAd(adRequest);

        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adFailureCount++;
                loadAd(llAds);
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
        });
    }

    /**
     * Same flow as the AdMob banner, using fbPlacementId and a 50-dp-high banner.
     */
    public void loadFacebookBanner(final LinearLayout llAds) {

        llAds.removeAllViews();
        facebookBanner = new AdView(this, fbPlacementId, AdSize.BANNER_HEIGHT_50);

        llAds.addView(facebookBanner);
        facebookBanner.loadAd();
        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                adFailureCount++;
                loadAd(llAds);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    Intent resultIntent = null;
    String screenName = "";
    /**
     * Shown only when online; a failure calls loadAd again without adding to adFailureCount.
     */
    public void loadStartAppBanner(final LinearLayout llAds) {
        try {
            if (networkChecker.isConnected()) {
                llAds.removeAllViews();
                startAppBanner = new Banner(this, new BannerListener() {

                    @Override
                    public void onReceiveAd(View arg0) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View arg0) {
                        loadAd(llAds);
                    }

                    @Override
                    public void onClick(View arg0) {
                    }
                });
                LinearLayout.LayoutParams bannerParameters =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llAds.addView(startAppBanner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    int adCounter = 0;
    Boolean isAdShown = false;

    /**
     * Counts AdMob and Facebook load failures; loadAd resets it to 0 when it falls back to
     * StartApp.
     */
    int adFailureCount = 0;

    int adSlot = 0;
    /**
     * Chooses the banner from the shared bannerNetwork value and advances it for the next request,
     * so screens take turns among networks. Once failures reach the configured limit, StartApp is
     * shown and the count restarts.
     */
    public void loadAd(final LinearLayout llAds) {
        try {
            if (networkChecker.isConnected()) {
                if (adFailureCount >= Global.adSettings.getFailureLimit()) {
                    loadStartAppBanner(llAds);
                    adFailureCount = 0;
                } else {

                    // bannerNetwork picks the network in rotation: 1, 2 and 3 mean AdMob, Facebook
                    // and StartApp. A network is used only if it is enabled both overall and for
                    // banners.
                    if (Global.getAppHelper().bannerNetwork == 1 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) {
                        // The unit id is found under the resource string plus this screen's class
                        // name; when none or an empty one exists, no banner is loaded but the
                        // rotation still advances.
                        AdUnitInfo admobAdUnitInfo = Global.adDatabase.getAdUnit(getResources().getString(R.string.admob_banner) + screenName);
                        if (admobAdUnitInfo != null && !admobAdUnitInfo.getId().equalsIgnoreCase("")) {
                            admobAdUnitId = admobAdUnitInfo.getId();
                            loadAdMobBanner(llAds);
                        }
                        // move on to the next enabled network for the next request
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) ? 2 : Global.getAppHelper().bannerNetwork;
                        // Facebook is preferred next, then StartApp; with Facebook disabled and
                        // StartApp enabled, 1 becomes 3 here, and with both disabled it stays 1.
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 1 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppBannerEnabled()) ? 3 : Global.getAppHelper().bannerNetwork;

                    } else if (Global.getAppHelper().bannerNetwork == 2 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) {
                        // Same lookup as the AdMob branch, keyed by the Facebook resource string.
                        AdUnitInfo fbAdUnitInfo = Global.adDatabase.getAdUnit(getResources().getString(R.string.fb_banner) + screenName);
                        if (fbAdUnitInfo != null && !fbAdUnitInfo.getId().equalsIgnoreCase("")) {
                            fbPlacementId = fbAdUnitInfo.getId();
                            loadFacebookBanner(llAds);
                        }
                        // move on to the next enabled network for the next request
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 2 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppBannerEnabled()) ? 3 : Global.getAppHelper().bannerNetwork;
                        // StartApp is preferred after Facebook, then AdMob; with neither enabled
                        // the value stays 2.
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) ? 1 : Global.getAppHelper().bannerNetwork;

                    } else if (Global.getAppHelper().bannerNetwork == 3 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppBannerEnabled()) {
                        loadStartAppBanner(llAds);
                        // move on to the next enabled network for the next request
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 3 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) ? 1 : Global.getAppHelper().bannerNetwork;
                        // AdMob is preferred after StartApp, then Facebook; with neither enabled
                        // the value stays 3.
                        Global.getAppHelper().bannerNetwork = (Global.getAppHelper().bannerNetwork == 3 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) ? 2 : Global.getAppHelper().bannerNetwork;

                    } else if ((Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobBannerEnabled()) || (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) || (Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppBannerEnabled())) {
                        // The rotation points at a disabled network: move it on and show the next.
                        Global.getAppHelper().bannerNetwork = Global.getAppHelper().bannerNetwork % 3 + 1;
                        // The step runs 1 to 2 to 3 and back to 1 (3 % 3 + 1 = 1). The condition
                        // ensures at least one network is enabled, and a matching branch does not
                        // recurse, so this stops within three calls.
                        loadAd(llAds);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
