package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.File;

/**
 * The application. Its start sets the folders and the publisher's server addresses, opens the ad
 * store and fetches the ad configuration when it is due. It also carries the photo being edited
 * between the editor and the eraser.
 */
public class Global extends Application {
    /** Ad configuration is fetched again once the stored one is older than this. */
    static final long AD_REFRESH_MILLIS = 6 * 60 * 60 * 1000L;

    /** Set after a non-personalised consent: AdMob requests then carry the extras bundle. */
    public static boolean nonPersonalizedAds = false;
    public static AdDatabase adDatabase;
    public static AppHelpers.AdSettings adSettings;
    public static String appFilePath;
    public static String appFolderPath;
    public static String overlayFolderPath;
    public static String backColorFolderPath;
    public static String baseUrl;
    /** The URL that the frame lists are posted to. */
    public static String framesUrl;
    public static Decryptor decryptor = new Decryptor();
    /** Path of the photo just saved, for the share screen. */
    public static String savedImagePath;

    private static Global instance;
    private static AppHelpers appHelper;

    private Bitmap cachedBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private String filePath;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first, because getAppHelper and loadAdsIfDue read it, and loadAdsIfDue
        // runs at the end of this method.
        instance = this;
        appHelper = null;
        baseUrl = getString(R.string.base_url);
        framesUrl = baseUrl + "frames";
        // appFilePath lies on external storage. The other three folders are private to the app,
        // under getFilesDir().
        appFilePath = Environment.getExternalStorageDirectory() + getString(R.string.app_file_path);
        appFolderPath = new File(getFilesDir(), "frames").getAbsolutePath();
        overlayFolderPath = new File(getFilesDir(), "overlays").getAbsolutePath();
        backColorFolderPath = new File(getFilesDir(), "backgrounds").getAbsolutePath();
        for (String path : new String[]{appFilePath, appFolderPath, overlayFolderPath, backColorFolderPath}) {
            // mkdirs makes missing parents and does nothing to a folder that already exists, so it
            // is safe to repeat on every start.
            new File(path).mkdirs();
        }
        adDatabase = new AdDatabase(this);
        // The stored settings are used at once. They stay null until a fetch has succeeded.
        adSettings = adDatabase.getSettings();
        loadAdsIfDue(getPackageName());
    }

    public static AppHelpers getAppHelper() {
        if (appHelper == null) {
            // The helper is made on first use against the Application, so it lasts as long as the
            // process.
            appHelper = new AppHelpers(instance);
        }
        return appHelper;
    }

    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Fetches the package's ad configuration from the publisher's server when none was stored in
     * the last AD_REFRESH_MILLIS, stores it and makes it the current adSettings.
     */
    public static void loadAdsIfDue(String packageName) {
        final SharedPreferences prefs = instance.getSharedPreferences("ads", MODE_PRIVATE);
        // With nothing stored, loaded_at is 0, so the very first start always fetches. After that,
        // 6 h = 21,600,000 ms must pass before the next fetch.
        if (System.currentTimeMillis() - prefs.getLong("loaded_at", 0) < AD_REFRESH_MILLIS) {
            return;
        }
        AndroidNetworking.post(baseUrl + "ads")
                .addBodyParameter("package_name", packageName)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // loaded_at is written only after success is 1 and the save and reload
                            // went through. Any other answer, a thrown error or a failed request
                            // leaves it unchanged, so the next start asks again.
                            if (response.getInt("success") == 1) {
                                adDatabase.save(response);
                                adSettings = adDatabase.getSettings();
                                prefs.edit().putLong("loaded_at", System.currentTimeMillis()).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public void setCachedBitmap(Bitmap cachedBitmap) {
        this.cachedBitmap = cachedBitmap;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Turns the publisher's server's encoded frame_path (Base64) back into the path's bytes.
     */
    public static class Decryptor {
        public byte[] decrypt(String encoded) {
            // Base64.DEFAULT accepts line breaks in the input. Malformed input throws
            // IllegalArgumentException.
            return Base64.decode(encoded, Base64.DEFAULT);
        }
    }
}
