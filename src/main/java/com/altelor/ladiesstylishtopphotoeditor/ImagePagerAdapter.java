/*
 * Pages through a list of picture files, building one ImageView per page on demand and removing it
 * when the pager discards it.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per picture file.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> paths;

    public ImagePagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches only its
        // own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half the width and half the height, a quarter of the
        // pixels. A file that cannot be decoded leaves the page empty.
        options.inSampleSize = 2;
        imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
