/*
 * Lists the picture files of one folder in a grid and acts on a tap according to the "choice"
 * extra. loadImages fills the static imagePaths list, newest first, and the grid adapter reads
 * that list directly; onResume reloads it when another screen has set reloadRequested. Choice 1
 * opens the share pager at the tapped position, and any other choice returns the file path to the
 * caller. The download button, shown only for choices other than 1, opens the download screen with
 * the same choice.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the pictures of the folder "path", newest first. Choice 1 (the saved photos) opens the
 * share pager on a tap; choices 2 (overlays) and 4 (backgrounds) return the tapped file as
 * FILE_PATH and offer the download screen for more.
 */
public class ViewAlbumActivity extends Activity {
    /**
     * This list is static and is replaced, not cleared, on every load, so a reference held to an
     * earlier list keeps its old content.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    public static Activity activity;
    /** Set when a download may have added files, so the list is read again on resume. */
    public static boolean reloadRequested = false;

    private int choice;
    private String path;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_view_album);
        // Without a "choice" extra the screen behaves as the saved-photos album.
        choice = getIntent().getIntExtra("choice", 1);
        path = getIntent().getStringExtra("path");
        loadImages();

        GridView grid = (GridView) findViewById(R.id.gridAlbum);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public Object getItem(int position) {
                return imagePaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = new ImageView(ViewAlbumActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes thumbnails at a quarter of each side, a sixteenth of
                // the pixels. They are decoded again each time a cell is shown.
                options.inSampleSize = 4;
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
                return imageView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (choice == 1) {
                    Intent intent = new Intent(ViewAlbumActivity.this, ShareImagePagerActivity.class);
                    // Only the position is passed; it indexes the list as loaded here.
                    intent.putExtra("POSITION", position);
                    startActivity(intent);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("FILE_PATH", imagePaths.get(position)));
                    finish();
                }
            }
        });

        View download = findViewById(R.id.btnDownload);
        download.setVisibility(choice == 1 ? View.GONE : View.VISIBLE);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ViewAlbumActivity.this, ImageDownloadActivity.class).putExtra("choice", choice));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one request causes one reload. This relies on
        // onCreate having already created the adapter.
        if (reloadRequested) {
            reloadRequested = false;
            loadImages();
            adapter.notifyDataSetChanged();
        }
    }

    private void loadImages() {
        imagePaths = new ArrayList<>();
        // A missing path or an unreadable folder leaves the list empty.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Sorts by modification time, newest first. For files changed at 100 and 200,
                // compare returns a positive number for (100, 200), so the newer file comes first.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Directories are left out, as are files whose lower-cased name does not end in .jpg,
            // .jpeg or .png.
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                imagePaths.add(file.getAbsolutePath());
            }
        }
    }
}
