/*
 * Checks the download browser, which lists frames, overlays or backgrounds from a remote catalogue
 * in a RecyclerView with a trailing loading row, pages on scrolling, and saves an item into a
 * folder on tap. It extends WithPublisherServer, whose server field serves the catalogue and
 * files. One test points Global.framesUrl at its own local HttpServer to control the next page.
 * Items land in the static ImageDownloadActivity.frames list from background work, so assertions
 * poll with TestSupport.waitFor. The choice extra picks the category, judging by the folders
 * checked: 2 overlays, 3 frames, 4 backgrounds.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.altelor.ladiesstylishtopphotoeditor.util.FrameItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloadActivityTest extends WithPublisherServer {
    private static ImageDownloadActivity open(int choice) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDownloadActivity.class).putExtra("choice", choice);
        return Robolectric.buildActivity(ImageDownloadActivity.class, intent).setup().get();
    }

    /**
     * Measuring and laying out at 1080 by 1920 makes the list bind rows.
     * findViewHolderForAdapterPosition returns null for a position not laid out, so a far-off
     * position would throw here.
     */
    private static View row(ImageDownloadActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void browsesFramesPageByPageToTheEnd() {
        ImageDownloadActivity activity = open(3);
        // The first page arrives from background work, so the size of the static list is polled.
        assertTrue(TestSupport.waitFor(() -> ImageDownloadActivity.frames.size() >= 8));
        ImageView thumb = row(activity, 0).findViewById(R.id.imgPhoto);
        // The first frame's border is pink; the placeholder is grey.
        assertTrue(TestSupport.waitFor(() -> {
            // Drawn at 300 by 300 and scanned along the middle row every 2 px; the check passes
            // only once the thumbnail shows the border colour.
            Bitmap shown = TestSupport.draw(thumb, 300, 300);
            for (int x = 0; x < shown.getWidth(); x += 2) {
                if (shown.getPixel(x, shown.getHeight() / 2) == 0xFFE91E63) {
                    return true;
                }
            }
            return false;
        }));

        // Scrolling to the end adds the loading row, which asks for the page after the last id.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollBy(0, 100000);
        // The second page brings the count to 10, starting with id 9 at index 8.
        assertTrue(TestSupport.waitFor(() -> ImageDownloadActivity.frames.size() == 10));
        assertEquals("9", ImageDownloadActivity.frames.get(8).getFrameId());
        // Lays out the last row so the next scroll reaches the end again.
        row(activity, 9);
        list.scrollBy(0, 100000);
        assertTrue(TestSupport.waitFor(() -> "No more frames".equals(ShadowToast.getTextOfLatestToast())));
        // After the last page no loading row remains, so the count equals the 10 frames.
        assertEquals(10, activity.adapter.getItemCount());
        assertEquals("frame_10.png", ImageDownloadActivity.frames.get(9).getFrameName());
    }

    @Test
    public void nextPageIsAskedForAgainAfterAnErrorAndWaitedForWhilePending() throws Exception {
        ImageDownloadActivity activity = open(3);
        assertTrue(TestSupport.waitFor(() -> ImageDownloadActivity.frames.size() >= 8));
        // The next page fails once, then is held until released.
        AtomicInteger asked = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = ("{\"success\":1,\"frames\":[{\"frame_id\":\"9\",\"frame_name\":\"frame_09.png\",\"frame_path\":\""
                + Base64.encodeToString("frame_09.png".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}]}").getBytes(StandardCharsets.UTF_8);
        pages.createContext("/", exchange -> {
            if (asked.incrementAndGet() == 1) {
                // 503 with length -1 sends no body, so the first request for the page fails.
                exchange.sendResponseHeaders(503, -1);
            } else {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
            }
            exchange.close();
        });
        // A cached pool gives each request its own thread, so the handler blocked on the latch
        // cannot hold up another request.
        pages.setExecutor(Executors.newCachedThreadPool());
        pages.start();
        // Global.framesUrl is static, so the next-page request goes to this server while the first
        // page already came from the shared one.
        Global.framesUrl = "http://127.0.0.1:" + pages.getAddress().getPort() + "/frames";
        try {
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            row(activity, 7);
            // Scrolling back 300 px and then far forward reaches the end anew on each call, so the
            // end-of-list check runs every time.
            Runnable scrollToEnd = () -> {
                list.scrollBy(0, -300);
                list.scrollBy(0, 100000);
            };
            assertTrue(TestSupport.waitFor(() -> {
                scrollToEnd.run();
                // A second request means the failed page was asked for again rather than given up.
                return asked.get() == 2;
            }));
            // Scrolling on while that page is pending asks for nothing more, and says nothing.
            for (int i = 0; i < 120; i++) {
                scrollToEnd.run();
                // 120 rounds of 50 ms give the pending request six seconds of looper time to draw
                // a duplicate request or a toast.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(2, asked.get());
            assertTrue(ShadowToast.getTextOfLatestToast() == null);
            release.countDown();
            // Nine frames: the eight of the first page plus the one served here once released.
            assertTrue(TestSupport.waitFor(() -> ImageDownloadActivity.frames.size() == 9));
        } finally {
            // Counted down again so a handler thread cannot stay blocked if an assertion above
            // failed; stop(0) closes without waiting.
            release.countDown();
            pages.stop(0);
        }
    }

    @Test
    public void downloadIconSavesFrameIntoFramesFolder() {
        ImageDownloadActivity activity = open(3);
        assertTrue(TestSupport.waitFor(() -> ImageDownloadActivity.frames.size() >= 8));
        View icon = row(activity, 0).findViewById(R.id.imgDL);
        icon.performClick();
        // The icon hides while its download runs.
        assertEquals(View.INVISIBLE, icon.getVisibility());
        File saved = new File(Global.appFolderPath, "frame_01.png");
        assertTrue(TestSupport.waitFor(saved::exists));
        // Same byte count as the file the server serves.
        assertEquals(new File("stubs/server/data/com.altelor.ladiesstylishtopphotoeditor/frame_01.png").length(), saved.length());
        assertTrue(ViewAlbumActivity.reloadRequested);
    }

    @Test
    public void eachRowDownloadsIntoItsOwnCategoryFolder() {
        ImageDownloadActivity activity = open(3);
        assertTrue(TestSupport.waitFor(() -> ImageDownloadActivity.frames.size() >= 8));
        FrameItem frame = ImageDownloadActivity.frames.get(0);
        FrameItem overlay = new FrameItem();
        overlay.setChoice(2);
        overlay.setFrameName("overlay_01.png");
        overlay.setFramePath(frame.getFramePath());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The second row is an overlay (choice 2) with the frame's file path, so only each row's
        // own category can decide its folder.
        LoadMoreAdapter adapter = new LoadMoreAdapter(activity, new ArrayList<>(Arrays.asList(frame, overlay)), true, list);
        RecyclerView.ViewHolder frameRow = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(frameRow, 0);
        adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(1)), 1);
        frameRow.itemView.findViewById(R.id.imgDL).performClick();
        // Binding the overlay row after the frame row must not change where the frame row saves.
        assertTrue(TestSupport.waitFor(() -> new File(Global.appFolderPath, "frame_01.png").exists()));
    }

    @Test
    public void loadingRowRebindsAfterTheConnectionDrops() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The null item takes the loading-row view type.
        LoadMoreAdapter adapter = new LoadMoreAdapter(context, new ArrayList<>(Arrays.asList(new FrameItem(), null)), true, list);
        RecyclerView.ViewHolder loading = adapter.createViewHolder(list, adapter.getItemViewType(1));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        adapter.bindViewHolder(loading, 1);
        // With no active network the loading row still binds with an indeterminate progress bar.
        assertTrue(((ProgressBar) loading.itemView.findViewById(R.id.progressBar1)).isIndeterminate());
    }

    @Test
    public void overlayDownloadsIntoOverlaysFolder() {
        ImageDownloadActivity activity = open(2);
        assertTrue(TestSupport.waitFor(() -> ImageDownloadActivity.frames.size() == 3));
        row(activity, 1).findViewById(R.id.imgDL).performClick();
        assertTrue(TestSupport.waitFor(() -> new File(Global.overlayFolderPath, "overlay_02.png").exists()));
    }

    @Test
    public void failedDownloadShowsIconAgain() {
        ImageDownloadActivity activity = open(4);
        assertTrue(TestSupport.waitFor(() -> ImageDownloadActivity.frames.size() == 3));
        View icon = row(activity, 0).findViewById(R.id.imgDL);
        // With the server stopped, the download fails.
        server.stop();
        try {
            icon.performClick();
            assertTrue(TestSupport.waitFor(() -> icon.getVisibility() == View.VISIBLE));
            assertTrue(!new File(Global.backColorFolderPath, "background_01.png").exists());
        } finally {
            try {
                // The server field is shared with the other tests, so it is started again even
                // when the test fails. A checked exception is rethrown as an assertion error.
                server = TestSupport.startServer();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void noConnectionShowsNoInternet() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        ImageDownloadActivity activity = open(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoInternet).getVisibility());
        // The frames list is created even with no connection, just left empty.
        assertNotNull(ImageDownloadActivity.frames);
        assertEquals(0, activity.adapter.getItemCount());
    }
}
