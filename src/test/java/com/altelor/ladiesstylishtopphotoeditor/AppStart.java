/*
 * Nothing here is asserted: the run passes as long as the screen can be built, drawn and written,
 * and missing ad settings are reported as text rather than failing, since the wait's result is
 * ignored.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on Robolectric, the phone here: with the publisher's server stand-in running,
 * it creates the app, launches the launcher activity, writes the screen into a PNG and prints its
 * path and the texts and buttons shown. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart extends WithPublisherServer {
    @Test
    public void start() throws Exception {
        TestSupport.registerFontProvider(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        TestSupport.waitFor(() -> Global.adSettings != null);
        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 411 by 731 dp screen at xxhdpi, three pixels per dp, so 411 × 3 =
        // 1233 and 731 × 3 = 2193 pixels.
        Bitmap bitmap = TestSupport.draw(screen, 1233, 2193);
        // The path is relative, so the PNG lands under the working directory the tests run in;
        // mkdirs makes the folder on the first run.
        File png = new File("target/start/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Ad settings from the publisher's server: " + (Global.adSettings != null ? "loaded" : "not loaded"));
        print(screen);
    }

    /**
     * Walks the view tree depth first in child order; an invisible or gone view is skipped with
     * all its children, even visible ones.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so buttons pass this check and only get a different label;
        // empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "Button: " : "Text: ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
