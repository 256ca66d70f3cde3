/*
 * Turns an image Uri into a File, either from a file: path or from the MediaStore DATA column.
 */
package com.velneNor.bedroom.photo.frame.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {
    /**
     * A file: uri gives its path; any other uri is asked for its MediaStore DATA column. Returns
     * null when the resolver has no row for it.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null cursor means the provider could not answer the query at all.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read.
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's cursor
                // lacks the DATA column.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                return path == null ? null : new File(path);
            }
            return null;
        } finally {
            // The finally block closes the cursor on every path, the early null returns included.
            cursor.close();
        }
    }
}
