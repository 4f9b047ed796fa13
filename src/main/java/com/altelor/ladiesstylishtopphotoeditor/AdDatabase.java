/*
 * Keeps the ad configuration in a local SQLite file with two name/value tables, settings and
 * ad_units. save replaces both tables from one server answer inside a single transaction.
 * getSettings reads every setting into an AppHelpers.AdSettings, and getAdUnit looks up one unit
 * id by its key. Both readers see only what the last successful save wrote.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelor.ladiesstylishtopphotoeditor.util.AdUnitInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The ad configuration fetched from the publisher's server: the settings and the ad units, keyed
 * by the network's string resource plus the screen's simple name.
 */
public class AdDatabase extends SQLiteOpenHelper {

    public AdDatabase(Context context) {
        super(context, "ads.db", null, 1);
    }

    /**
     * Both tables use name as the primary key, so each setting or unit is stored at most once.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE ad_units (name TEXT PRIMARY KEY, unit_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored configuration with the server's answer ("settings" and "units").
     */
    public void save(JSONObject config) throws JSONException {
        // Deleting and inserting run in one transaction. If "settings" or "units" is missing,
        // getJSONObject throws and the transaction ends without setTransactionSuccessful, so the
        // earlier rows stay in place.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("settings", null, null);
            db.delete("ad_units", null, null);
            insertAll(db, "settings", "value", config.getJSONObject("settings"));
            insertAll(db, "ad_units", "unit_id", config.getJSONObject("units"));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes one row per key of entries, with the key in name and its value, read as a string, in
     * the given column.
     */
    private void insertAll(SQLiteDatabase db, String table, String column, JSONObject entries) throws JSONException {
        Iterator<String> names = entries.keys();
        while (names.hasNext()) {
            String name = names.next();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put(column, entries.getString(name));
            db.insert(table, null, values);
        }
    }

    /**
     * The stored settings, or null when none were fetched yet.
     */
    public AppHelpers.AdSettings getSettings() {
        Map<String, String> values = new HashMap<>();
        Cursor cursor = getReadableDatabase().query("settings", new String[]{"name", "value"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                values.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        // An empty table, as before the first successful save, gives null rather than an
        // AdSettings with no values.
        return values.isEmpty() ? null : new AppHelpers.AdSettings(values);
    }

    /**
     * Returns null when no row has the key.
     */
    public AdUnitInfo getAdUnit(String key) {
        Cursor cursor = getReadableDatabase().query("ad_units", new String[]{"unit_id"}, "name = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? new AdUnitInfo(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
