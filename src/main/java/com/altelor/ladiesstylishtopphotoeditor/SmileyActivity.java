/*
 * Offers a grid of sticker images from one assets folder and returns the chosen one. onCreate
 * builds the list of asset paths once from the "pos" and "ext" extras. The grid adapter decodes
 * each entry from assets as it is shown, and a tap answers RESULT_OK with that path as imgPath.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sticker pictures of the assets folder "smiley" + pos that end with ext, and returns
 * the tapped one's asset path as imgPath.
 */
public class SmileyActivity extends Activity {
    private final List<String> assetPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        // Without a "pos" extra the folder is "smiley1".
        String folder = "smiley" + getIntent().getIntExtra("pos", 1);
        String ext = getIntent().getStringExtra("ext");
        // If the folder cannot be listed, nothing is added and the grid stays empty.
        try {
            for (String name : getAssets().list(folder)) {
                // A null ext keeps every file in the folder; otherwise only names ending with it,
                // such as ".png", are listed.
                if (ext == null || name.endsWith(ext)) {
                    assetPaths.add(folder + "/" + name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        GridView grid = (GridView) findViewById(R.id.gridSmiley);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return assetPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return assetPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is made and the asset decoded again on every call; convertView is not
                // reused.
                ImageView imageView = new ImageView(SmileyActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(160, 160));
                try (InputStream is = getAssets().open(assetPaths.get(position))) {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(is));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path is relative to the assets root, for example "smiley2/" followed by the
                // file name, so it has to be opened through the asset manager rather than as a
                // file.
                setResult(RESULT_OK, new Intent().putExtra("imgPath", assetPaths.get(position)));
                finish();
            }
        });
    }
}
