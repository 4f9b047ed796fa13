/*
 * Shows the last saved photo and offers three share buttons that build the same send intent and
 * differ only in the target package. Each tap turns Global.savedImagePath into a content URI
 * through FileProvider, attaches it with a promotional text and read permission, and opens a
 * chooser.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * Shown after the editor saves: the photo at Global.savedImagePath, shared to Facebook, WhatsApp or
 * any app through the FileProvider.
 */
public class ShareImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        ((ImageView) findViewById(R.id.imgPic)).setImageBitmap(BitmapFactory.decodeFile(Global.savedImagePath));
        shareOnClick(R.id.imgFB, "com.facebook.katana");
        shareOnClick(R.id.imgWP, "com.whatsapp");
        shareOnClick(R.id.imgShare, null);
    }

    /**
     * A null targetPackage leaves the intent unrestricted, so any app that accepts images can be
     * picked.
     */
    private void shareOnClick(int buttonId, final String targetPackage) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must match a FileProvider declared for this package; otherwise
                // getUriForFile throws.
                Uri imgUri = FileProvider.getUriForFile(ShareImageActivity.this, getPackageName() + ".provider", new File(Global.savedImagePath));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.setPackage(targetPackage);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                // Falls back to the store page for this package when no settings were fetched or
                // they lack share_url.
                String url = Global.adSettings != null && Global.adSettings.getShareUrl() != null ? Global.adSettings.getShareUrl()
                        : "https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Made with #" + getString(R.string.app_name) + " android app. \n Download now " + url);
                // Without this flag the receiving app could not read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ShareImageActivity.this, "Failed to Share", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
