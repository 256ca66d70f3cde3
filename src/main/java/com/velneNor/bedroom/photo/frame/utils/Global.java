/*
 * Application subclass that fills the AppUtils folder paths when the process starts, before any
 * activity reads them. It also holds one Bitmap handed to it through setBitmap.
 */
package com.velneNor.bedroom.photo.frame.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.activityes.PhotoEditorApp;

/**
 * The application class: PhotoEditorApp's instance, the shared bitmap, and the app folder.
 */
public class Global extends PhotoEditorApp {
    private Bitmap bitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        // Computed at start, not in a static initializer, since external storage can change
        // between runs.
        AppUtils.saveDirectory = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);
        // folderPath gets the same string, so readers of either field see the same folder.
        AppUtils.folderPath = AppUtils.saveDirectory;
    }

    /**
     * Stores the reference; the bitmap is not copied.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
