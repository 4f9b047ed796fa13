/*
 * Lets a user edit one photo, given by the ImagePath extra, by adding text and image stickers, a
 * see-through overlay, a background picture, a horizontal flip and a cut pass in another screen,
 * then saves the composed layout as a JPEG. onCreate loads and downsamples the photo and stores it
 * and its size on the Global application object. It then puts a PhotoEditView in the preview frame
 * and wires the buttons. Child screens report back through onActivityResult, keyed by request
 * codes 1, 2, 4, 6 and 8. Text stickers wait for an asynchronous downloadable-font request fetched
 * on a background handler. Saving captures the gallery layout, writes a file and opens the share
 * screen, possibly after an interstitial picked by an adState turn value kept on
 * Global.getAppHelper() and shared with other screens.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.altelor.ladiesstylishtopphotoeditor.util.AdUnitInfo;
import com.altelor.ladiesstylishtopphotoeditor.util.ConnectionChecker;
import com.altelor.ladiesstylishtopphotoeditor.util.ScreenshotUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Registered as the font gallery's item-selected listener, so picking a family in the gallery
 * restyles the currently selected text sticker.
 */
public class CutEditorActivity extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Cast from the application context in onCreate. Holds the cached bitmap, its width and
     * height, and the file path, which the request 6 result reads back.
     */
    Global global;

    int screenWidth;
    int screenHeight;



    /**
     * The working photo. Flip and the cut result replace it, and each replacement is handed to
     * PhotoEditView through its static setBitmap rather than by building a new view.
     */
    Bitmap bitmap;
    String imagePath;

    /**
     * Gets the picked overlay picture as its background drawable, and its alpha follows
     * overlaySeekBar.
     */
    ImageView overlayImage;
    SeekBar overlaySeekBar;

    LinearLayout bottomBar;
    LinearLayout topBarOverlay;
    LinearLayout textOptions;
    LinearLayout fontStyleOptions;
    HorizontalScrollView mainOptions;

    /**
     * Hosts drawingView, and its own background becomes the picture chosen from the backgrounds
     * album.
     */
    FrameLayout cameraPreview;
    View drawingView;

    /**
     * The view that ScreenshotUtil.captureView turns into the saved bitmap, both from the save
     * button and from the back dialog.
     */
    ViewGroup galleryLayout;

    Gallery fontGallery;
    /**
     * Staged input for addTextSticker. text and fontFamily must both be set before it runs: the
     * font query is built from fontFamily, and the asynchronous callback reads text when the font
     * arrives.
     */
    String text;
    String fontFamily;
    /**
     * Loaded from R.array.family_names. Its indexes line up with fontGallery positions and with
     * the shared ThemeSettings.fontIndex, so an index from elsewhere must stay inside this array's
     * length.
     */
    String[] fontFamilies;
    private StickerView stickerView;

    private TextSticker newTextSticker;
    /**
     * Static, so it is shared by every instance of this activity. Each text action reassigns it
     * from stickerView.getCurrentSticker() before using it.
     */
    private static TextSticker selectedTextSticker;

    /**
     * The last typeface delivered by either font callback.
     */
    public Typeface typeface;

    ScreenshotUtil bitmapUtils = null;
    boolean isEditing = false;

    /**
     * Handler on a background thread, used for font requests.
     */
    private Handler fontHandler = null;
    /**
     * Checked before any ad work. Offline, saving goes straight to the share screen without
     * waiting.
     */
    ConnectionChecker networkChecker = null;
    /**
     * Set to the simple class name and appended to the ad-unit lookup keys, so this screen reads
     * its own ad unit ids from Global.adDatabase.
     */
    String tag = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs in one try block. A failure part way, such as a missing ImagePath extra,
        // leaves the later views and listeners unset, and the error is only printed.
        try
        {

            setContentView(R.layout.activity_cut_editor);

            tag = CutEditorActivity.class.getSimpleName();
            bitmapUtils = new ScreenshotUtil();
            global = (Global)getApplicationContext();
            networkChecker = new ConnectionChecker(this);

            // Preloads the first interstitial so it may be ready by the time the user saves. It is
            // skipped when Global.adSettings is null, because loadNextAd reads it without a check.
            if (networkChecker.isConnected() && Global.adSettings != null)
            {
                loadNextAd();
            }

            DisplayMetrics m = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(m);
            screenHeight = m.heightPixels;
            screenWidth = m.widthPixels;

            findViewById(R.id.emoji_smily).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent it = new Intent(getApplicationContext(), SmileyActivity.class);
                        // The smiley picker's result comes back as request 8 with an asset path in
                        // imgPath, which becomes a DrawableSticker.
                        it.putExtra("pos", 1);
                        it.putExtra("ext", ".png");
                        startActivityForResult(it, 8);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.overlay).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent it = new Intent(getApplicationContext(), ViewAlbumActivity.class);
                        // Request 2: the album returns FILE_PATH, which is decoded into the
                        // overlay image and also shows the overlay bar holding the alpha slider.
                        it.putExtra("choice", 2);
                        it.putExtra("path", Global.overlayFolderPath);
                        startActivityForResult(it, 2);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            findViewById(R.id.backgrounds).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent it = new Intent(getApplicationContext(), ViewAlbumActivity.class);
                        // Request 4: the returned FILE_PATH is decoded and set as the preview
                        // frame's background.
                        it.putExtra("choice", 4);
                        it.putExtra("path", Global.backColorFolderPath);
                        startActivityForResult(it, 4);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            galleryLayout = (ViewGroup) findViewById(R.id.galleryImageLayout);


            cameraPreview = (FrameLayout) findViewById(R.id.camera_preview1);

            overlayImage = (ImageView)findViewById(R.id.imgOverlay);
            overlaySeekBar = (SeekBar)findViewById(R.id.sb_overlay);
            // Under the listener's mapping, progress 2 stands for alpha 0.2. The listener is
            // attached only afterwards, so this call does not itself change the overlay.
            overlaySeekBar.setProgress(2);
            topBarOverlay = (LinearLayout)findViewById(R.id.topBar_Overlay);

            findViewById(R.id.ok_overlay).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    topBarOverlay.setVisibility(View.INVISIBLE);
                }
            });

            overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Progress 0 and 1 both give 0.1, so the overlay can never be faded out
                    // completely. Above that, alpha is progress divided by 10, so progress 7 gives
                    // 0.7.
                    float alpha = 0.1f;
                    if(progress > 1)
                        alpha = progress / 10f;

                    try {
                        overlayImage.setAlpha(alpha);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            stickerView = findViewById(R.id.sticker_view_new);
            // The second constructor argument is the sticker library's corner position for the
            // icon. Delete, zoom and flip get 0, 3 and 1, so each sits on a different corner of
            // the selected sticker.
            BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_close_white_18dp), 0);
            deleteIcon.setIconEvent(new DeleteIconEvent());

            BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_scale_white_18dp), 3);
            zoomIcon.setIconEvent(new ZoomIconEvent());

            BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_flip_white_18dp), 1);
            flipIcon.setIconEvent(new FlipHorizontallyEvent());

            stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.setLocked(false);
            // Asks the sticker library to keep stickers inside the view's bounds while they are
            // dragged.
            stickerView.setConstrained(true);
            // Returning false lets the sticker view still handle the touch itself after setLocked(false)
            // is applied.
            stickerView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    stickerView.setLocked(false);
                    return false;
                }
            });


            bottomBar = (LinearLayout)findViewById(R.id.bottombar_Main);


            mainOptions=(HorizontalScrollView)findViewById(R.id.svMainOptions);
            textOptions = (LinearLayout)findViewById(R.id.llTextOptions);
            fontStyleOptions = (LinearLayout)findViewById(R.id.llFontStyle);
            // Only the main option strip starts visible. The text button swaps in the text strip,
            // and textBack swaps it back out along with the font-style strip.
            fontStyleOptions.setVisibility(View.GONE);

            textOptions.setVisibility(View.GONE);
            mainOptions.setVisibility(View.VISIBLE);


            fontFamilies = getResources().getStringArray(R.array.family_names);
            fontGallery = (Gallery) findViewById(R.id.fontGalley);
            fontGallery.setAdapter(new TextListAdapter(this, fontFamilies));
            fontGallery.setOnItemSelectedListener(this);
            // Restores the family chosen last time, since ThemeSettings.fontIndex is static. If
            // this selection fires onItemSelected, that handler acts only when a text sticker is
            // current.
            fontGallery.setSelection(ThemeSettings.fontIndex);


            findViewById(R.id.textBack).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    textOptions.setVisibility(View.GONE);
                    fontStyleOptions.setVisibility(View.GONE);
                    mainOptions.setVisibility(View.VISIBLE);
                }
            });

            findViewById(R.id.btnTextAdd).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LayoutInflater inflater = getLayoutInflater();
                    // The dialog body comes from custom_dialog, and its tvw EditText holds the
                    // text for the new sticker.
                    View alertLayout = inflater.inflate(R.layout.custom_dialog, null);

                    AlertDialog.Builder alert = new AlertDialog.Builder(CutEditorActivity.this);

                    final EditText editText = (EditText) alertLayout.findViewById(R.id.tvw);

                    alert.setTitle(getResources().getString(R.string.title_add_text));
                    // this is set the view from XML inside AlertDialog
                    alert.setView(alertLayout);

                    alert.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                String name = editText.getText().toString().trim();

                                // A blank or whitespace-only entry only shows a toast. The dialog
                                // still closes, because an AlertDialog's positive button dismisses
                                // it.
                                if(name.equalsIgnoreCase(""))
                                    Toast.makeText(CutEditorActivity.this, "Enter Text", Toast.LENGTH_SHORT).show();

                                else {

                                    try {
                                        text = name;
                                        // New text takes the remembered font index, so it matches
                                        // the last choice. addTextSticker then fetches that family
                                        // and adds the sticker only once the font arrives.
                                        fontFamily = fontFamilies[ThemeSettings.fontIndex];
                                        fontGallery.setSelection(ThemeSettings.fontIndex);

                                        addTextSticker();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // If user click no then dialog box is canceled.
                            dialog.dismiss();
                        }
                    });

                    // Not cancelable, so only the OK and cancel buttons close it.
                    alert.setCancelable(false);
                    alert.show();
                }
            });

            findViewById(R.id.btnTextColor).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Colour changes need a selected text sticker. Any other sticker, or none,
                    // only gives a toast.
                    if(stickerView.getCurrentSticker() instanceof TextSticker){
                        selectedTextSticker = (TextSticker)stickerView.getCurrentSticker();
                        showColorPicker();
                    }

                    else
                        Toast.makeText(CutEditorActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                }
            });

            findViewById(R.id.btnFontStyle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Works as a toggle: a second tap hides the font strip even when no text
                    // sticker is selected. Showing it requires a text sticker.
                    if(fontStyleOptions.getVisibility() == View.VISIBLE)
                        fontStyleOptions.setVisibility(View.GONE);

                    else if(stickerView.getCurrentSticker() instanceof TextSticker){
                        selectedTextSticker = (TextSticker)stickerView.getCurrentSticker();
                        fontStyleOptions.setVisibility(View.VISIBLE);
                    }

                    else
                        Toast.makeText(CutEditorActivity.this, "Select Text", Toast.LENGTH_SHORT).show();

                }
            });

            findViewById(R.id.flip).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The flipped bitmap replaces the working one and is handed to
                        // PhotoEditView. drawingView is then detached and re-attached, so it is
                        // laid out and drawn again with that bitmap.
                        bitmap = bitmapUtils.flip(bitmap);

                        PhotoEditView.setBitmap(bitmap);
                        cameraPreview.removeView(drawingView);
                        cameraPreview.addView(drawingView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            Bundle extras = getIntent().getExtras();
            // getExtras() returns null when the intent has no extras. This line then throws into
            // the outer catch, and drawingView and the remaining listeners are never set up.
            imagePath = extras.getString("ImagePath");

            // Downsamples by file size and corrects the EXIF rotation before the bitmap is shared
            // through Global.
            bitmap = loadPhoto(imagePath);
            global = (Global)getApplicationContext();

            // The request 6 result reads the width and height back to rebuild the canvas size.
            global.setCachedBitmap(bitmap);
            global.setBitmapWidth(bitmap.getWidth());
            global.setBitmapHeight(bitmap.getHeight());

            global.setFilePath(imagePath);

            // PhotoEditView gets the bitmap only here. Later replacements go through its static
            // setBitmap and reuse this same view.
            drawingView = new PhotoEditView(this, bitmap);
            cameraPreview.addView(drawingView);


            /* ===========  Text Layout ===========   */

            findViewById(R.id.text).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Opening the text tools hides the main strip and the overlay bar, so only
                        // one strip occupies the bottom area.
                        textOptions.setVisibility(View.VISIBLE);
                        mainOptions.setVisibility(View.GONE);
                        topBarOverlay.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            /* ===========  Text Layout ends ===========   */

/* ===========  save Layout ===========  */

            findViewById(R.id.cutImg).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request 6 passes no extras. The result handler rebuilds the working bitmap
                    // from the bitmap and size cached in Global.
                    Intent i = new Intent(CutEditorActivity.this,EraseActivity.class);
                    startActivityForResult(i,6);

                }
            });

            findViewById(R.id.save).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // The overlay bar and font strip are hidden and stickers are locked before
                        // the capture, so the image is taken with the editing controls put away.
                        hideOverlays();
                        if (stickerView != null)
                            stickerView.setLocked(true);

                        Bitmap bmp = ScreenshotUtil.captureView(galleryLayout);
                        saveBitmap(bmp);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored. Each request code has its own if block and try, so a failure
        // in one block only prints, and the super call runs in all cases.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                try {

                    // A text result supplies the string, a font index and a colour. These become
                    // the shared ThemeSettings values before addTextSticker builds the sticker. An
                    // index outside fontFamilies throws into the catch, and no sticker is added.
                    text = data.getStringExtra("text");
                    ThemeSettings.fontIndex = data.getExtras().getInt("textTypeface");
                    fontFamily = fontFamilies[ThemeSettings.fontIndex];
                    fontGallery.setSelection(ThemeSettings.fontIndex);
                    ThemeSettings.textColor = data.getExtras().getInt("textColor");

                    addTextSticker();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == 2 && data != null) {
                try {
                    // A null extra makes new File throw into the catch. A path to a file that
                    // doesn't exist skips decoding but still shows the overlay bar.
                    String raw = data.getStringExtra("FILE_PATH");
                    File imgFile = new File(raw);
                    if(imgFile.exists()){

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable bd = new BitmapDrawable(getResources(), myBitmap);

                        overlayImage.setBackground(bd);
                    }
                    findViewById(R.id.topBar_Overlay).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == 4 && data != null) {
                try {
                    String raw = data.getStringExtra("FILE_PATH");
                    File imgFile = new File(raw);
                    if(imgFile.exists()){

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable bd = new BitmapDrawable(getResources(), myBitmap);

                        cameraPreview.setBackground(bd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(requestCode == 6){
                try {
                    // A new canvas is made at the width and height stored in Global, and the
                    // cached bitmap is drawn at the origin. A cached bitmap of 800x600 with a
                    // stored size of 800x600 is copied whole. A larger one is cropped to the
                    // stored size.
                    int width=global.getBitmapWidth();
                    int height=global.getBitmapHeight();
                    Bitmap base=global.getCachedBitmap();
                    Bitmap result = Bitmap.createBitmap(width, height, base.getConfig());
                    Canvas c = new Canvas(result);
                    c.drawBitmap(base, 0, 0, null);
                    Matrix matrix = new Matrix();
                    // The matrix is the identity, so this call copies the composed bitmap without
                    // transforming it before it becomes the working bitmap.
                    bitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                    PhotoEditView.setBitmap(bitmap);
                    cameraPreview.removeView(drawingView);
                    cameraPreview.addView(drawingView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(requestCode == 8) {
                try {
                    // imgPath is opened from the app's assets, not from the file system. The
                    // stream is closed once the drawable has been decoded.
                    String ext = data.getStringExtra("imgPath");
                    InputStream is = getAssets().open(ext);
                    Drawable drawable = Drawable.createFromStream(is, null);
                    is.close();
                    stickerView.addSticker(new DrawableSticker(drawable));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns 0 for a null or missing path and the length of a plain file. For a directory it
     * walks breadth-first with a queue and adds the length of each entry, subfolders included,
     * skipping folders that vanish or cannot be listed.
     */
    public long calculateSize(File f){
        if (f == null || !f.exists())
            return 0;
        long size = 0;
        if(!f.isDirectory())
            return f.length();
        List<File> folders = new LinkedList<File>();
        folders.add(f);
        while(!folders.isEmpty()) {
            File folder = folders.remove(0);
            if(!folder.exists())
                continue;
            File[] files = folder.listFiles();
            if(files == null || files.length == 0)
                continue;
            for(File file : files) {
                size += file.length();
                if(file.isDirectory())
                    folders.add(file);
            }
        }
        return size;
    }

    public Bitmap loadPhoto(String photoPath){

        // Chooses a decode sample size from the file length divided by 10000. For example,
        // 3,000,000 bytes gives 300, which falls in the over-250-and-under-1500 band, so
        // inSampleSize is 4. Files up to 509,999 bytes give at most 50 and decode at full size.
        int inSampleSize = 1;

        File file = new File(photoPath);
        long temp_file_size = calculateSize(file);
        long file_size_in_kb = temp_file_size / 10000;

        if(file_size_in_kb > 50){
            // Band edges: 250 still gives 2, 1500 gives 8, and 4500 matches the 12 band before the
            // 16 band is reached. BitmapFactory rounds sample sizes that aren't powers of two
            // down, so 12 decodes like 8.
            if(file_size_in_kb > 50 && file_size_in_kb <= 250)
                inSampleSize = 2;

            else if(file_size_in_kb > 250 && file_size_in_kb < 1500)
                inSampleSize = 4;

            else if(file_size_in_kb >= 1500 && file_size_in_kb < 3000)
                inSampleSize = 8;

            else if(file_size_in_kb >= 3000 && file_size_in_kb <= 4500)
                inSampleSize = 12;

            else if(file_size_in_kb >= 4500)
                inSampleSize = 16;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = inSampleSize;

        // decodeFile returns null for a file it cannot decode, and the createBitmap calls below
        // then throw to the caller.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(photoPath, option);
        ExifInterface ei = null;

        try {
            ei = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed ExifInterface, or a missing orientation tag, falls back to normal orientation.
        int orientation = ei == null ? ExifInterface.ORIENTATION_NORMAL : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Bitmap rotatedBitmap = null;

        Matrix matrix = new Matrix();

        // Only the 90, 180 and 270 degree EXIF values rotate. Other values, mirrored ones
        // included, take the final branch unrotated. For example, a 4000x3000 file sampled by 4
        // and tagged ROTATE_90 comes back as 750x1000.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
            rotatedBitmap  = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
            matrix.postRotate(90);
            rotatedBitmap  = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
            matrix.postRotate(270);
            rotatedBitmap  = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

        }else {
            matrix.postRotate(0);
            rotatedBitmap  = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

        }
        return rotatedBitmap;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {

            // The gallery also reports selections made in code. The font index and typeface change
            // only while a text sticker is selected. Otherwise the selection is ignored and
            // ThemeSettings.fontIndex stays as it was.
            if(position >= 0) {
                if(stickerView.getCurrentSticker() instanceof TextSticker){
                    ThemeSettings.fontIndex = position;
                    applyFont(fontFamilies[ThemeSettings.fontIndex]);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void showColorPicker() {
        // Starts from the shared ThemeSettings.textColor. The live selection listener is empty, so
        // the sticker changes only when OK is pressed.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(getResources().getString(R.string.title_font_color))
                .initialColor(ThemeSettings.textColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        try {
                            // The picked colour becomes the default for later stickers as well.
                            // The shader is cleared on both the sticker and ThemeSettings, because
                            // addTextSticker uses a shader in preference to a colour.
                            ThemeSettings.textColor = selectedColor;

                            if(stickerView.getCurrentSticker() instanceof TextSticker){
                                selectedTextSticker = (TextSticker)stickerView.getCurrentSticker();
                                selectedTextSticker.setTextColor(selectedColor);
                                ThemeSettings.shader = null;
                                selectedTextSticker.setShader(ThemeSettings.shader);
                                stickerView.replace(selectedTextSticker);
                                stickerView.invalidate();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }


    private void applyFont(final String fontName) {


        // The family name is turned into a font-provider query, and the font is then fetched on
        // the background handler from getFontHandler.
        String query = new FontQueryBuilder(fontName).build();

        FontsContractCompat.requestFont(this,
                new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query,
                        R.array.com_google_android_gms_fonts_certs), new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        // The current sticker is checked again when the font arrives, since the
                        // selection may have changed while the request was running.
                        CutEditorActivity.this.typeface = typeface;
                        if(stickerView.getCurrentSticker() instanceof TextSticker) {
                            selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                            selectedTextSticker.setTypeface(typeface);
                            stickerView.replace(selectedTextSticker);
                            stickerView.invalidate();
                        }
                    }

                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        // The failure reason code is put into the request_failed string, and the
                        // sticker keeps its old typeface.
                        Toast.makeText(CutEditorActivity.this, getString(R.string.request_failed, reason),
                                Toast.LENGTH_LONG).show();
                    }
                }, getFontHandler());
    }

    private void addTextSticker() {

        // No sticker exists until the font request succeeds. On failure only a toast appears, and
        // the staged text is not added.
        String query = new FontQueryBuilder(fontFamily).build();

        FontsContractCompat.requestFont(this,
                new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query,
                        R.array.com_google_android_gms_fonts_certs), new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        CutEditorActivity.this.typeface = typeface;
                        newTextSticker = new TextSticker(CutEditorActivity.this);
                        // The transparent drawable gives the sticker its bounds. resizeText then
                        // sizes the text within them once text, typeface and alignment are set.
                        newTextSticker
                                .setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                        newTextSticker.setText(text);
                        newTextSticker.setTypeface(typeface);
                        newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                        // A shader in ThemeSettings takes priority. The plain colour is used only
                        // when no shader is set.
                        if(ThemeSettings.shader != null){
                            newTextSticker.setShader(ThemeSettings.shader);
                        } else {
                            newTextSticker.setTextColor(ThemeSettings.textColor);
                        }
                        newTextSticker.resizeText();
                        stickerView.addSticker(newTextSticker);
                    }

                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        Toast.makeText(CutEditorActivity.this, getString(R.string.request_failed, reason),
                                Toast.LENGTH_LONG).show();
                    }
                }, getFontHandler());

    }

    private Handler getFontHandler() {
        // Starts one HandlerThread named fonts the first time it is needed and reuses it for both
        // font requests. onDestroy quits its looper.
        if (fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }



    private void hideOverlays() {
        // The null checks let this run even when onCreate failed before these views were found.
        if(topBarOverlay != null)
            topBarOverlay.setVisibility(View.GONE);

        if(fontStyleOptions != null)
            fontStyleOptions.setVisibility(View.GONE);

        isEditing = false;
    }

    private void saveBitmap(Bitmap bm) {

        try {

            Date date = new Date();
            // The file name is the current time in the pattern yyyy-MM-dd_HH-mm-ss. Two saves in
            // the same second get the same name, and the second overwrites the first.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // app_file_path is appended to the storage root with no separator added, so the folder
            // comes out exactly as that resource string spells it.
            String pathToStoreImg = Environment.getExternalStorageDirectory() + this.getResources().getString(R.string.app_file_path) + "/" + simpleDateFormat.format(date) + ".jpeg";
            // Creates any missing parent folders so the FileOutputStream below can open the file.
            new File(pathToStoreImg).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(pathToStoreImg);
            // Written as JPEG at quality 100. JPEG keeps no alpha, so transparent parts of the
            // capture do not stay transparent.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            File file = new File(pathToStoreImg);
            // The scanner broadcast lets gallery apps index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            this.sendBroadcast(intent);

            Intent i = new Intent(getApplicationContext(), ShareImageActivity.class);
            // The saved path is kept in Global.savedImagePath before moving to the share screen.
            Global.savedImagePath = pathToStoreImg;
            // When ads may be shown, the share screen opens through proceedWithIntent with request
            // code 0 and finish set. launchPendingIntent then starts it and finishes this activity
            // after any ad. Offline or without ad settings, it starts and finishes at once.
            if (networkChecker.isConnected() && Global.adSettings != null) {
                proceedWithIntent(i, 0, true);
            }
            else {
                startActivity(i);
                finish();
            }



        } catch (FileNotFoundException e) {
            // A stream failure is only printed, and no share screen opens, so the user stays in
            // the editor.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. The confirm button saves in the same way as the save button.
        // The cancel button, labelled with the action_ok string, finishes without saving.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(this.getResources().getString(R.string.title_confirm))
                .setContentText("Won't be able to recover this file!")
                .setConfirmText("Save")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        hideOverlays();
                        if (stickerView != null)
                            stickerView.setLocked(true);
                        sweetAlertDialog.dismiss();
                        Bitmap bmp = ScreenshotUtil.captureView(galleryLayout);
                        saveBitmap(bmp);
                    }
                })
                .setCancelText(this.getResources().getString(R.string.action_ok))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    // ******************************* FACEBOOK, ADMOB AND STARTAPP ***********************************

    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;

    private com.google.android.gms.ads.AdView adMobBanner = null;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
    String adMobInterstitialId;

    private AdView facebookBanner = null;
    private InterstitialAd facebookInterstitial = null;
    String facebookInterstitialId;

    /**
     * The navigation held back until an interstitial closes or fails. launchPendingIntent consumes
     * it and clears it.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    int adRetryCount = 0;
    int adRetryLimit = 0;

    /**
     * Shows a non-cancelable progress dialog for about one second to give a loading interstitial
     * time to finish. onPostExecute then runs on the main thread, closes the dialog and calls
     * showAdAndContinue.
     */
    private class AdWaitTask extends AsyncTask<Void,Void,Void> {

        ProgressDialog progressDialog;

        AdWaitTask() {
            progressDialog = new ProgressDialog(CutEditorActivity.this);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                // A new load starts only when none of the three interstitials is ready.
                if (!(adMobInterstitial != null && adMobInterstitial.isLoaded()) && !(facebookInterstitial != null && facebookInterstitial.isAdLoaded()) && !(startAppAd != null && startAppAd.isReady())) {
                    loadNextAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showAdAndContinue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {

        // Forwards the pause to the AdMob banner and the StartApp ad when they exist, before the
        // activity itself pauses.
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        if (startAppAd != null) {
            startAppAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        if (startAppAd != null) {
            startAppAd.onResume();
        }
    }

    @Override
    public void onDestroy() {

        // Releases the ad objects that exist. Quitting the font looper lets the fonts
        // HandlerThread end along with the activity.
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        if (fontHandler != null) {
            fontHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    // **************** INTERSTITIAL LOADERS *********************************************

    public void loadAdMobInterstitial()
    {
        // Each call builds a fresh AdMob InterstitialAd using the id that loadNextAd stored just
        // before.
        this.adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        this.adMobInterstitial.setAdUnitId(this.adMobInterstitialId);

        com.google.android.gms.ads.AdRequest request;

        // The two request paths differ only in whether the non-personalized extras bundle is
        // attached.
        if (Global.nonPersonalizedAds) {
            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
            // When Global.nonPersonalizedAds is set, the request carries the non-personalized extras
            // bundle for AdMobAdapter. Both paths add the test device id from resources.
            Bundle extras = Global.getNonPersonalizedAdsBundle();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            request = builder.addTestDevice(this.getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            request = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(this.getResources().getString(R.string.a_TestDeviceID)).build();
        }

        this.adMobInterstitial.loadAd(request);
        this.adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // adState 1 means it is AdMob's turn. If the failure happens during that turn, any
                // waiting navigation is released. Otherwise the next network's ad is loaded. The
                // turn then moves to Facebook if it is enabled, else to StartApp. For example,
                // state 1 with Facebook off and StartApp on becomes 3.
                if (Global.getAppHelper().adState == 1) {
                    launchPendingIntent();
                } else {
                    loadNextAd();
                }
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) ? 2 : Global.getAppHelper().adState;
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 1 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) ? 3 : Global.getAppHelper().adState;
            }

            @Override
            public void onAdLeftApplication()
            {
            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
                // Navigation waits for the shown ad to close, then resumes here.
                launchPendingIntent();
            }
        });
    }

    public void launchPendingIntent() {
        // A positive request code starts the screen for a result and keeps this activity.
        // pendingFinish starts the screen and then finishes. Otherwise the screen is started
        // plainly. pendingFinish with no intent only finishes. Clearing pendingIntent means a
        // later ad callback cannot start the same screen twice.
        if (pendingIntent != null) {
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
            }
            else if (pendingFinish)
            {
                startActivity(pendingIntent);
                pendingIntent = null;
                pendingRequestCode = 0;
                pendingFinish = false;
                finish();
            }
            else {
                startActivity(pendingIntent);
                pendingIntent = null;
                pendingRequestCode = 0;
                pendingFinish = false;
            }
        } else if (pendingFinish) {
            finish();
        }
    }

    public void loadFacebookInterstitial()
    {
        // The Facebook counterpart of the AdMob loader, for adState 2. Dismissal resumes
        // navigation. An error during Facebook's turn releases it, and any other error loads the
        // next network's ad.
        this.facebookInterstitial = new InterstitialAd(this, facebookInterstitialId);
        this.facebookInterstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDismissed(Ad ad) {
                launchPendingIntent();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (Global.getAppHelper().adState == 2) {
                    launchPendingIntent();
                } else {
                    loadNextAd();
                }
                // From a failed Facebook turn, AdMob is tried first and then StartApp. For
                // example, state 2 with AdMob off and StartApp on becomes 3.
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) ? 1 : Global.getAppHelper().adState;
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 2 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) ? 3 : Global.getAppHelper().adState;
            }

            @Override
            public void onAdLoaded(Ad ad) { }

            @Override
            public void onAdClicked(Ad ad) { }

            @Override
            public void onLoggingImpression(Ad ad) { }

            @Override
            public void onInterstitialDisplayed(Ad arg0) { }
        });
        this.facebookInterstitial.loadAd();
    }

    public void loadStartAppAd()
    {
        // StartApp ads are loaded in automatic mode. A failure during StartApp's turn moves it to
        // Facebook if enabled, else to AdMob, and then loads that network's ad.
        this.startAppAd = new StartAppAd(this);
        this.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) {
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 3 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) ? 2 : Global.getAppHelper().adState;
                Global.getAppHelper().adState = (Global.getAppHelper().adState == 3 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) ? 1 : Global.getAppHelper().adState;
                loadNextAd();
            }

            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) { }
        });
    }

    // **************** LOAD THE NEXT AD ****************

    public void loadNextAd() {
        // Loads only the network whose turn adState holds, and only when that network and its
        // interstitials are enabled. The AdMob and Facebook unit ids are looked up by their
        // resource key joined with tag. A missing or empty id means nothing loads.
        if (Global.adSettings.isAdmobEnabled() && Global.getAppHelper().adState == 1 && Global.adSettings.isAdmobInterstitialEnabled()) {
            AdUnitInfo adUnitInfo = Global.adDatabase.getAdUnit(this.getResources().getString(R.string.admob_inter) + tag);
            if (adUnitInfo != null && !adUnitInfo.getId().equalsIgnoreCase("")) {
                this.adMobInterstitialId = adUnitInfo.getId();
                loadAdMobInterstitial();
            }
        } else if (Global.adSettings.isFacebookEnabled() && Global.getAppHelper().adState == 2 && Global.adSettings.isFacebookInterstitialEnabled()) {
            AdUnitInfo adUnitInfo = Global.adDatabase.getAdUnit(this.getResources().getString(R.string.fb_inter) + tag);
            if (adUnitInfo != null && !adUnitInfo.getId().equalsIgnoreCase("")) {
                this.facebookInterstitialId = adUnitInfo.getId();
                loadFacebookInterstitial();
            }
        } else if (Global.adSettings.isStartAppEnabled() && Global.getAppHelper().adState == 3 && Global.adSettings.isStartAppInterstitialEnabled()) {
            loadStartAppAd();
        }
    }

    // **************** DISPLAY THE AD ****************

    public void showAdAndContinue() {

        // StartApp's automatic interstitials are switched off while a chosen ad may be on screen,
        // and switched back on at the end when the settings enable them.
        if (Global.adSettings.isAutoInterstitialEnabled()) {
            StartAppAd.disableAutoInterstitial();
        }

        // Shows the in-turn network's interstitial if it is loaded, and otherwise continues at
        // once. In both cases the turn then advances and the next ad is preloaded. A shown ad
        // resumes navigation from its close callback.
        if (Global.getAppHelper().adState == 1 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) {
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            } else {
                launchPendingIntent();
            }
            // From AdMob the turn goes to Facebook first, then StartApp. From Facebook it goes to
            // StartApp, then AdMob. From StartApp it goes to AdMob, then Facebook. A network that
            // is disabled is skipped.
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) ? 2 : Global.getAppHelper().adState;
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 1 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) ? 3 : Global.getAppHelper().adState;
        }
        else if (Global.getAppHelper().adState == 2 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
            } else {
                launchPendingIntent();
            }
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 2 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) ? 3 : Global.getAppHelper().adState;
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) ? 1 : Global.getAppHelper().adState;
        }
        else if (Global.getAppHelper().adState == 3 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) {
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.showAd(new AdDisplayListener()
                {
                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        // StartApp resumes navigation when its ad is hidden, like the dismiss
                        // callbacks of the other two networks.
                        launchPendingIntent();
                    }
                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    }
                });
            } else {
                launchPendingIntent();
            }
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 3 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) ? 1 : Global.getAppHelper().adState;
            Global.getAppHelper().adState = (Global.getAppHelper().adState == 3 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) ? 2 : Global.getAppHelper().adState;
        }
        else {
            // No enabled network holds the turn, so navigation continues right away.
            launchPendingIntent();
        }
        loadNextAd();
        if (Global.adSettings.isAutoInterstitialEnabled()) {
            StartAppAd.enableAutoInterstitial();
        }
    }

    public void proceedWithIntent(Intent intent, int requestCode, boolean finish) {
        try {
            // The navigation is stored before any branch runs, so whichever path is taken,
            // launchPendingIntent can complete it.
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = finish;
            if (networkChecker.isConnected()) {
                // The wait is used only when at least one network has both its global and its
                // interstitial switch on. Otherwise the screen opens immediately, and Global may
                // load ads if they are due for this package.
                if ((Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled()) || (Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled()) || (Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled())) {
                    new AdWaitTask().execute();
                } else {
                    launchPendingIntent();
                    Global.loadAdsIfDue(this.getPackageName());
                }
            } else {
                launchPendingIntent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
