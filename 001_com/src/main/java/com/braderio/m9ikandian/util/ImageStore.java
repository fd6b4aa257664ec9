/*
 * Stores and finds the TV screen captures in a ScreenCapture folder under the shared Pictures
 * directory. insertImage writes the bytes to the file that prepareFile names, which first deletes
 * any file of that name, then adds a MediaStore row pointing at the path. getImagePaths finds the
 * captures by asking the MediaStore for paths under the folder, not by listing the folder, and
 * deleteImage removes both the file and its row. prepareFile does not create the folder, so if the
 * folder is missing the write fails and insertImage returns null; prepareStorage creates it.
 */
package com.braderio.m9ikandian.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.braderio.m9ikandian.common.base.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The TV screen captures: image files in one folder of the phone's pictures, each with its
 * MediaStore record, listed newest first.
 */
public class ImageStore {
    private static final String DIRECTORY = "ScreenCapture";

    private static File directory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIRECTORY);
    }

    /** The paths of the stored captures whose files still exist, newest first. */
    public static ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        // The LIKE pattern matches every row whose DATA path starts with the folder path plus a
        // slash, so files in subfolders also match; DATE_TAKEN DESC puts the newest first.
        Cursor cursor = AppConfig.mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + " LIKE ?",
                new String[]{directory().getAbsolutePath() + "/%"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is gone are left out of the result but stay in the MediaStore.
                if (new File(path).isFile()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return paths;
    }

    public static boolean prepareStorage() {
        File dir = directory();
        // True when the folder already exists or mkdirs has just created it together with any
        // missing parents, false when it could not be made.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The file a capture of this title is written to; an older file of that name is removed. */
    public static File prepareFile(String title) {
        File file = new File(directory(), title + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /** Writes the image data to the title's file and records it in the MediaStore; null on failure. */
    public static Uri insertImage(ContentResolver resolver, String title, long dateTaken, Location location,
                                  int orientation, byte[] data, int width, int height) {
        File file = prepareFile(title);
        try {
            // The inner finally closes the stream even when write throws; an IOException from
            // opening, writing or closing goes to the catch, so no row is inserted.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // SIZE is the number of bytes written, e.g. 204800 for a 200 KB image.
        values.put(MediaStore.Images.Media.SIZE, data.length);
        // Width and height are stored only when both are positive, so a caller that doesn't know
        // them passes 0.
        if (width > 0 && height > 0) {
            values.put(MediaStore.Images.Media.WIDTH, width);
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        // The returned Uri is what deleteImage takes later; insert itself may return null.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Removes the record and its file. */
    public static void deleteImage(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return;
        }
        // The DATA path is read before the row is deleted, because the path can't be found once
        // the row is gone.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                new File(cursor.getString(0)).delete();
            }
            cursor.close();
        }
        // The row is deleted even when the cursor was null or empty, so a row whose path could not
        // be read is still removed.
        resolver.delete(uri, null, null);
    }
}
