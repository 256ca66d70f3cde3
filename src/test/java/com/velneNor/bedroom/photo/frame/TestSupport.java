/*
 * Helpers the Robolectric tests share. start turns an Intent into a running activity.
 * nextForResult and handBack carry a startActivityForResult round trip by hand, because the
 * shadows only record started Intents and never deliver results themselves. idle and idleUntil
 * drain the paused main looper so that posted work runs. png and draw move pictures between files,
 * views and bitmaps.
 */
package com.velneNor.bedroom.photo.frame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: files they make, screens started as the app starts them, waits. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Writes a w x h PNG of one colour. */
    public static File png(File file, int w, int h, int color) throws Exception {
        // The file must name a parent folder: getParentFile is null for a bare name, and this line
        // would throw.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality argument is ignored, since the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the screen that an Intent names, through its whole start-up, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The Intent is null when nothing resolved, such as a package without a launcher activity.
        assertNotNull("no Intent was started", intent);
        // The Intent must name an explicit component, or getComponent is null; its class name is
        // loaded as the activity type.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out in a
        // window as after a real launch.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The main looper is paused, so work the screen posted during start-up runs only here.
        idle();
        return controller;
    }

    /** The next screen that the activity started for a result. */
    public static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // Removes and returns the oldest startActivityForResult call not yet taken, so repeated
        // calls walk through them in order.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen was started for a result", next);
        return next;
    }

    /** Hands the result of a finished screen back to the one that started it. */
    public static void handBack(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        caller.isFinishing();
        // receiveResult finds the request code the caller used with this Intent and calls the
        // caller's onActivityResult with the finished screen's code and data.
        shadowOf(caller).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        // Runs whatever onActivityResult posted before the test looks at the caller.
        idle();
    }

    public static void idle() {
        // Runs every task that is due now, including tasks those tasks post; idle does not move
        // the looper clock, so delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Glide and the ad stand-in post to it). */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall time. Only the sleep lets time pass, because idle never moves the
        // looper clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // The sleep gives background threads time to post their results before the next idle
            // runs them.
            Thread.sleep(20);
            idle();
        }
    }

    /** What the view shows, drawn into a bitmap. */
    public static Bitmap draw(View view) {
        // The view must already be laid out: createBitmap throws when the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
