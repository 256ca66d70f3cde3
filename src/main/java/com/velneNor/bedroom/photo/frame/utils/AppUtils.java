/*
 * Static app-wide values: the save folder paths, fixed drawable arrays for glare frames, tabs and
 * text effects, and three close helpers that all go through the activity's back handling.
 */
package com.velneNor.bedroom.photo.frame.utils;

import android.app.Activity;

import com.velneNor.bedroom.photo.frame.R;

public class AppUtils {
    /**
     * The app folder the editors save into; both are set by Global.onCreate.
     */
    public static String saveDirectory;
    public static String folderPath;

    /**
     * Drawable ids for the glare frame grid, in the order they are shown.
     */
    public static int[] glareFrames = {R.drawable.glare1, R.drawable.glare2, R.drawable.glare3};
    /**
     * Drawable ids for the tab icons.
     */
    public static int[] tabIcons = {R.drawable.tab_brightness, R.drawable.tab_contrast, R.drawable.tab_saturation};
    /**
     * Entry 0 stands for "no effect".
     */
    public static int[] iconResIds = {R.drawable.effect_none, R.drawable.effect1, R.drawable.effect2};

    // The close paths of PhotoEdit, Text and Tool all do what the Back key does.
    public static void closeActivity(Activity activity) {
        // Going through onBackPressed runs whatever back handling the activity defines.
        activity.onBackPressed();
    }

    public static void goBack(Activity activity) {
        activity.onBackPressed();
    }

    public static void handleClose(Activity activity) {
        activity.onBackPressed();
    }
}
