/*
 * Starts the app the way the launcher does: it asks the package manager for the launch Intent,
 * runs that screen through its whole start-up, then drains the main looper. It checks that the
 * five home controls are shown and that no dialog is left up. Finally it draws the window's decor
 * view and writes the picture as a PNG; native graphics mode is what gives that bitmap real
 * pixels.
 */
package com.velneNor.bedroom.photo.frame;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.velneNor.bedroom.photo.frame.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher screen as Android finds it, through its life cycle with the real
 * application; writes what the screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherOpensHomeScreen() throws Exception {
        Global app = (Global) RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage finds the activity with the MAIN/LAUNCHER filter in the merged
        // manifest; it is null if there is none, and start then fails with its message.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = TestSupport.start(launch).get();
        // Runs anything still posted after start's own idle, so the checks below see the settled
        // screen.
        TestSupport.idle();

        for (int id : new int[]{R.id.ll_frames, R.id.ll_dwnld, R.id.ll_share, R.id.ll_rate, R.id.btnPromoApp}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // The ad stand-in's load fails, and that path leaves no dialog on screen.
        assertNull(ShadowDialog.getLatestDialog());

        View screen = home.getWindow().getDecorView();
        Bitmap picture = TestSupport.draw(screen);
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
