/*
 * Lets the user put a photo under a chosen frame and export the result. onCreate fills a thumbnail
 * strip from the shared MainActivity.albumPaths list and wires four buttons. Camera and gallery
 * return a photo through onActivityResult, which wraps it in a PhotoEditView placed beneath the
 * frame image. More frames opens the download screen and, on return, merges new files from
 * Global.appFolderPath into the shared list before rebuilding the strip. Done captures the frame
 * layout into BitmapStore, starts PreviewActivity and closes this screen.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altelor.ladiesstylishtopphotoeditor.util.ScreenshotUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The frame composer: a photo from the camera or the gallery in a PhotoEditView under a frame
 * picked from MainActivity.albumPaths. Done keeps the composed picture in BitmapStore and opens
 * the preview.
 */
public class CamFrameActivity extends Activity {
    /**
     * Request codes that onActivityResult uses to tell the three returning screens apart.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;
    static final int REQUEST_FRAMES = 3;
    /** Photos are decoded at most this many pixels wide or high. */
    static final int MAX_PHOTO_SIZE = 1024;

    private FrameLayout frameLayout;
    private ImageView frameImage;
    private PhotoEditView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_frame);
        frameLayout = (FrameLayout) findViewById(R.id.flFrame);
        frameImage = (ImageView) findViewById(R.id.imgFrame);
        showFrames();

        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .setType("image/*"), REQUEST_GALLERY);
            }
        });
        findViewById(R.id.btnMoreFrames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CamFrameActivity.this, ImageDownloadActivity.class).putExtra("choice", 3), REQUEST_FRAMES);
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture takes frameLayout with both the photo and the frame in it, so the
                // stored picture matches the screen.
                BitmapStore.getInstance().setBitmap(ScreenshotUtil.captureView(frameLayout));
                startActivity(new Intent(CamFrameActivity.this, PreviewActivity.class));
                finish();
            }
        });
    }

    /**
     * One thumbnail per frame file; a tap puts that frame over the photo. The first frame is shown
     * at the start.
     */
    private void showFrames() {
        LinearLayout strip = (LinearLayout) findViewById(R.id.llFrames);
        // Clearing first lets this method run again after a download without doubling the
        // thumbnails.
        strip.removeAllViews();
        if (MainActivity.albumPaths == null) {
            return;
        }
        for (final String path : MainActivity.albumPaths) {
            // Each frame file is decoded once at full size, and the same Bitmap serves as both the
            // thumbnail and the overlay. Files that do not decode are skipped.
            final Bitmap frame = BitmapFactory.decodeFile(path);
            if (frame == null) {
                continue;
            }
            ImageView thumb = new ImageView(this);
            thumb.setImageBitmap(frame);
            thumb.setLayoutParams(new LinearLayout.LayoutParams(160, ViewGroup.LayoutParams.MATCH_PARENT));
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameImage.setImageBitmap(frame);
                }
            });
            strip.addView(thumb);
            // Only the first decoded frame is applied, and only while no frame is shown, so a
            // rebuild after a download keeps the frame the user picked.
            if (frameImage.getDrawable() == null) {
                frameImage.setImageBitmap(frame);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The frame result is handled before the RESULT_OK check, so the list is refreshed however
        // the download screen was left.
        if (requestCode == REQUEST_FRAMES) {
            // Frames downloaded meanwhile go to the front of the list, as the newest.
            File[] files = new File(Global.appFolderPath).listFiles();
            if (files != null && MainActivity.albumPaths != null) {
                for (File file : files) {
                    if (!MainActivity.albumPaths.contains(file.getAbsolutePath())) {
                        // Each new path goes to index 0, so among several new files the one listed
                        // last by listFiles ends up first.
                        MainActivity.albumPaths.add(0, file.getAbsolutePath());
                    }
                }
            }
            showFrames();
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // The capture intent carries no output location, so the picture comes back as the
            // small bitmap in the "data" extra.
            photo = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            photo = decodePhoto(data);
        }
        if (photo != null) {
            if (photoView != null) {
                frameLayout.removeView(photoView);
            }
            photoView = new PhotoEditView(this, photo);
            // Index 0 puts the photo at the bottom of the layout, so the frame image is drawn over
            // it.
            frameLayout.addView(photoView, 0);
        }
    }

    /**
     * Decodes the picked image twice: first only its bounds, then the pixels with a power-of-two
     * sample size chosen so that the longer side is at most MAX_PHOTO_SIZE. Returns null when
     * reading fails with an IOException.
     */
    private Bitmap decodePhoto(Intent data) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // For a 3000x2000 image, 3000/1 and 3000/2 both exceed 1024 but 3000/4 = 750 does not,
            // so inSampleSize is 4 and the result is about 750x500. If the bounds could not be
            // read, the sizes are -1 and the sample size stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
