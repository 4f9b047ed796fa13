/*
 * Shows a captured photo that it takes from BitmapStore: the second stored bitmap when the intent
 * carries a DG_CAM extra, otherwise the first. OK renders the image view into a bitmap and saves
 * it as a JPEG on external storage. It then broadcasts a media scan, opens CutEditorActivity with
 * the file path, and finishes. Cancel goes back to CamFrameActivity.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.altelor.ladiesstylishtopphotoeditor.util.ConnectionChecker;
import com.altelor.ladiesstylishtopphotoeditor.util.ScreenshotUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreviewActivity extends Activity {
    private Bitmap capturedBitmap = null;
    ConnectionChecker connectionChecker = null;
    private String cameraMode = null;

    /**
     * The file name has second resolution, so two saves within the same second resolve to the same
     * path and the later one replaces the earlier. The editor is opened only after a successful
     * write; on an I/O error the screen stays open.
     */
    private void saveBitmap(Bitmap bitmap) {
        try {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String str = Environment.getExternalStorageDirectory() + getResources().getString(R.string.app_file_path) + "/" +
                    dateFormat.format(date) + ".jpeg";
            // mkdirs creates every missing folder on the path before the stream opens, so a
            // missing parent does not cause a FileNotFoundException.
            new File(str).getParentFile().mkdirs();
            FileOutputStream outputStream = new FileOutputStream(str);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            File file = new File(str);
            // The scan broadcast lets the gallery index the new file.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(file));
            sendBroadcast(scanIntent);
            Intent intent = new Intent(getApplicationContext(), CutEditorActivity.class);
            intent.putExtra("ImagePath", str);
            startActivity(intent);
            finish();
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_preview);
            connectionChecker = new ConnectionChecker(this);
            ImageView imgImage = (ImageView) findViewById(R.id.imgImage);
            // Only whether the extra is present matters here; its value is not read.
            cameraMode = getIntent().getStringExtra("DG_CAM");
            if (cameraMode == null) {
                capturedBitmap = BitmapStore.getInstance().getBitmap();
            } else {
                capturedBitmap = BitmapStore.getInstance().getSecondBitmap();
            }
            imgImage.setImageBitmap(capturedBitmap);
            findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PreviewActivity.this, CamFrameActivity.class));
                    finish();
                }
            });
            findViewById(R.id.imgOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The saved image comes from ScreenshotUtil.captureView on the image view,
                        // not from capturedBitmap directly.
                        Bitmap bitmap = ScreenshotUtil.captureView(findViewById(R.id.imgImage));
                        saveBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
