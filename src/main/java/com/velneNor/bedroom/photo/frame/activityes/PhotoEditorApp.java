/*
 * Holds a static reference to the application object, assigned in onCreate, so getInstance returns
 * null until the application has been created.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.app.Application;

public class PhotoEditorApp extends Application {
    private static PhotoEditorApp instance;

    public static synchronized PhotoEditorApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
