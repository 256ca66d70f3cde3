/*
 * Lazily created singleton that loads the title font from assets once and shares the Typeface.
 */
package com.velneNor.bedroom.photo.frame.utils;

import android.graphics.Typeface;

import com.velneNor.bedroom.photo.frame.activityes.PhotoEditorApp;

/**
 * Holds the app's title font. Needs the application to be created first.
 */
public class FontManager {
    private static FontManager instance;
    public Typeface typeface;

    private FontManager() {
        typeface = Typeface.createFromAsset(PhotoEditorApp.getInstance().getAssets(), "fonts/DancingScript-Regular.otf");
    }

    /**
     * synchronized, so two threads calling this for the first time at once still create only one
     * instance and load the font once.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }
}
