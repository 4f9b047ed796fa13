package com.google.android.gms.fonts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Stand-in for Google Play services' font provider (authority com.google.android.gms.fonts, not
 * on this machine). It serves the font files of fontDir, each named after its family
 * ("Lobster.ttf"), to queries of the form "name=Family".
 */
public class FontProviderStandIn extends ContentProvider {
    public static File fontDir;
    private static final int RESULT_OK = 0;
    private static final int RESULT_FONT_NOT_FOUND = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String[] families() {
        String[] names = fontDir == null ? null : fontDir.list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "font_ttc_index", "font_variation_settings",
                "font_weight", "font_italic", "result_code"});
        String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "";
        // Anything after the name, such as "&weight=700", stays in the family and misses.
        String family = query.startsWith("name=") ? query.substring(5) : query;
        int id = Arrays.asList(families()).indexOf(family + ".ttf");
        // An unknown family still gets a row: id 0, not-found code.
        cursor.addRow(new Object[]{Math.max(id, 0), 0, null, 400, 0, id < 0 ? RESULT_FONT_NOT_FOUND : RESULT_OK});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] names = families();
        int id = Integer.parseInt(uri.getLastPathSegment());
        if (id < 0 || id >= names.length) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(fontDir, names[id]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
