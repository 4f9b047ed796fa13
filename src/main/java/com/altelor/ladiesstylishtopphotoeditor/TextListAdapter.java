/*
 * Adapts a fixed array of font names to a list view, one TextView per name.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font names shown in the editor's font Gallery.
 */
public class TextListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;

    public TextListAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name itself, so a click handler can read the chosen font from getItem.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is made. The
        // padding is in pixels.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(names[position]);
        textView.setPadding(24, 8, 24, 8);
        return textView;
    }
}
