/*
 * Stands in for the MediaStore provider with an in-memory SQLite database holding images, audio
 * and video tables with one shared column set. Each call picks its table from the URI's second
 * path segment. When the URI ends in a row id, the call narrows the selection to that row before
 * passing it to SQLite. install runs onCreate before registering, so the tables exist before the
 * resolver routes calls here.
 */
package com.braderio.m9ikandian;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's MediaStore for tests: external images, audio and video rows in SQLite, queried,
 * inserted and deleted through the ContentResolver as on a phone.
 */
public class MediaStoreRows extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data, _display_name, _size, "
            + "title, artist, duration, mime_type, datetaken, date_added, orientation, width, height, latitude, longitude)";
    private SQLiteDatabase db;

    /** Registers a fresh, empty store for the "media" authority. */
    public static MediaStoreRows install() {
        MediaStoreRows rows = new MediaStoreRows();
        rows.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, rows);
        return rows;
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory, so each install starts empty.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "audio", "video"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    /** content://media/external/TABLE/media[/id] */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        // Three segments name a whole table; a fourth is the row id.
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        // With id 12 and selection title=?, the clause becomes _id=12 AND (title=?); the brackets
        // keep an OR in the selection from escaping the id test.
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
