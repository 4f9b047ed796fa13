package com.altelor.ladiesstylishtopphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.fonts.FontProviderStandIn;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import publisher.PublisherServer;

/** What the tests and the start share: the server and font provider stand-ins, and waiting. */
final class TestSupport {
    /**
     * Must exist on the test machine: registerFontProvider serves a copy of this one file under
     * every family name, so all requested fonts render alike.
     */
    static final File MACHINE_FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    private TestSupport() {
    }

    /** Starts the publisher's server stand-in where R.string.base_url points. */
    static PublisherServer startServer() throws IOException {
        // The port has to match R.string.base_url. The data folder is resolved against the working
        // directory, so tests must run from the folder that holds stubs/.
        PublisherServer server = new PublisherServer(8765, new File("stubs/server/data"));
        server.start();
        return server;
    }

    /** The ad configuration that the server stand-in serves for the app. */
    static JSONObject servedAdConfig() throws IOException, JSONException {
        // Read from the same file the server serves, so tests compare against exactly what the app
        // receives.
        return new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/data/ads/com.altelor.ladiesstylishtopphotoeditor.json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Installs Google Play services' font provider stand-in, serving a copy of a machine font under
     * each name of R.array.family_names.
     */
    static void registerFontProvider(Context context) throws IOException {
        // A new temporary folder on every call; nothing here deletes it.
        File fontDir = Files.createTempDirectory("fonts").toFile();
        for (String family : context.getResources().getStringArray(R.array.family_names)) {
            Files.copy(MACHINE_FONT.toPath(), new File(fontDir, family + ".ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FontProviderStandIn.fontDir = fontDir;
        // The package is signed with the production set, the last of the certificate sets.
        List<Signature> signatures = new ArrayList<>();
        TypedArray sets = context.getResources().obtainTypedArray(R.array.com_google_android_gms_fonts_certs);
        // Each entry of the certificate array names a string-array of Base64 certificates, and
        // only the last entry is used.
        for (String cert : context.getResources().getStringArray(sets.getResourceId(sets.length() - 1, 0))) {
            signatures.add(new Signature(Base64.decode(cert, Base64.DEFAULT)));
        }
        sets.recycle();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontProviderStandIn.class.getName();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.google.android.gms";
        packageInfo.providers = new ProviderInfo[]{provider};
        // Font requests are answered only by a provider whose package signatures match the
        // request's certificates, hence the app's own certificates here.
        packageInfo.signatures = signatures.toArray(new Signature[0]);
        provider.applicationInfo = new android.content.pm.ApplicationInfo();
        provider.applicationInfo.packageName = "com.google.android.gms";
        packageInfo.applicationInfo = provider.applicationInfo;
        // Installing the package lets the package manager resolve the authority to it and check
        // its signatures.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        // create(provider) registers the provider under its authority for content queries.
        Robolectric.buildContentProvider(FontProviderStandIn.class).create(provider);
    }

    /** Runs the main looper until the condition holds, letting background work and delays pass. */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        // At most 400 rounds: up to 20 s of looper time and about 8 s of real sleep. After that,
        // the final check decides.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Gives executor threads real time, which the looper clock does not advance.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs what is due on the main looper until the condition holds, with its clock standing still:
     * background work finishes, delayed work such as an ad's load does not, and frames don't
     * move the clock on.
     */
    static boolean waitWithClockStill(java.util.function.BooleanSupplier condition) {
        // Stays paused after this returns; nothing here resumes it.
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // idle() runs only tasks already due, so an ad load delayed by 500 ms never ends here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // At most 100 rounds, about 5 s of real time for background threads.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Lays the view out at the given size, if it has none, and draws it. */
    static Bitmap draw(View view, int width, int height) {
        // Only the width is checked. A view that is already laid out keeps its size, and the
        // arguments are then ignored.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes a solid photo of the given colour as a JPEG. */
    static File photo(File dir, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so decoded pixels are only close to the given colour.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
