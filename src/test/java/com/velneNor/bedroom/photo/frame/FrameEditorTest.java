/*
 * Robolectric tests of the frame flow. They cover the home button to the frame list, picking frame
 * 2, and the editor laying out that frame's slots. They also fill an empty slot through a fake
 * media provider and the picker, then drag it. Saving is checked both from the next button and
 * from back. A failed save must show a toast and stay put, and the adapter must report positions.
 * AsyncTask work runs inline, and Glide loads are waited for by polling, so every assertion sees
 * finished work.
 */
package com.velneNor.bedroom.photo.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.velneNor.bedroom.photo.frame.activityes.PhotoEditActivity;
import com.velneNor.bedroom.photo.frame.activityes.SetFrameEffectActivity;
import com.velneNor.bedroom.photo.frame.adapter.FrameAdapter;
import com.velneNor.bedroom.photo.frame.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Frames: choosing one, its slots, filling and dragging a slot, saving the canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorTest {
    /**
     * The test application; every started activity and helper uses this context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void inline() {
        // Runs each AsyncTask at once on the calling thread, so background saving has finished
        // before the assertions that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Activity editor(String frame) throws Exception {
        // The frame number goes in as a string, the same form ChooseFrame sends.
        return TestSupport.start(new Intent(app, SetFrameEffectActivity.class).putExtra("img", frame)).get();
    }

    /** Slot i of the editor's frameContainer: FrameLayout > RelativeLayout > ImageView. */
    private static ImageView slot(Activity editor, int i) {
        ViewGroup holder = editor.findViewById(R.id.frameContainer);
        return (ImageView) ((ViewGroup) ((ViewGroup) holder.getChildAt(i)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void homeFramesOpensEditorWithFrameSlots() throws Exception {
        Activity home = TestSupport.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        home.findViewById(R.id.ll_frames).performClick();
        Activity choose = TestSupport.start(shadowOf(home).getNextStartedActivity()).get();
        RecyclerView list = choose.findViewById(R.id.chooseFrameList);
        // All three items are laid out at once, matching the three frame drawables found by the
        // adapter.
        assertEquals(3, list.getChildCount()); // frame1..frame3
        // Clicking the second row (position 1) must send "2", since frames are numbered from 1.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(choose).getNextStartedActivity();
        assertEquals("2", opened.getStringExtra("img"));

        Activity editor = TestSupport.start(opened).get();
        FrameLayout holder = editor.findViewById(R.id.frameContainer);
        assertEquals(2, holder.getChildCount()); // frame2's two slots in frame_dimensions.json
        // A 320 x 240 holder: slots at holder * x / 800, holder * y / 480.
        assertEquals(320, holder.getWidth());
        assertEquals(240, holder.getHeight());
        // Worked back through the formula: 24 * 800 / 320 = 60 and 40 * 480 / 240 = 80, so slot 0
        // sits at (60, 80) in frame units and is 128 * 800 / 320 = 320 by 160 * 480 / 240 = 320;
        // slot 1 starts at 168 * 800 / 320 = 420.
        int[][] bounds = {{24, 40, 128, 160}, {168, 40, 128, 160}};
        for (int i = 0; i < 2; i++) {
            View box = (View) slot(editor, i).getParent();
            int[] got = {(int) box.getX(), (int) box.getY(), slot(editor, i).getWidth(), slot(editor, i).getHeight()};
            assertArrayEquals(bounds[i], got);
        }
    }

    @Test
    public void emptySlotTakesPickedPhotoThenDrags() throws Exception {
        // A 40 by 40 solid red PNG, so any pixel of the loaded bitmap can be checked against
        // 0xFFFF0000.
        File photo = TestSupport.png(new File(Environment.getExternalStorageDirectory(), "DCIM/slot.png"), 40, 40, 0xFFFF0000);
        // The fake media provider serves exactly this one file, so the picker grid has a single
        // cell.
        PickerTest.Media.rows.clear();
        PickerTest.Media.rows.add(photo);
        Robolectric.setupContentProvider(PickerTest.Media.class, "media");
        Activity editor = editor("2");
        ImageView slot = slot(editor, 1);
        slot.performClick();
        ShadowActivity.IntentForResult pick = TestSupport.nextForResult(editor);
        // The slot starts the picker for a result and marks the request as coming from a frame.
        assertTrue(pick.intent.getBooleanExtra("isFromFrame", false));
        Activity picker = TestSupport.start(pick.intent).get();
        GridView grid = picker.findViewById(R.id.gridview);
        // Taps the only cell, then hands the picker's result back to the editor.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestSupport.handBack(editor, pick, picker);
        // Glide loads asynchronously, so the test waits until the slot holds a bitmap whose pixel
        // (5, 5) is red.
        TestSupport.idleUntil("the photo in the slot", () -> slot.getDrawable() instanceof GlideBitmapDrawable
                && ((GlideBitmapDrawable) slot.getDrawable()).getBitmap().getPixel(5, 5) == 0xFFFF0000);

        // A slot that already holds a photo must not start the picker again.
        slot.performClick();
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        // Down at (10, 10), then a move to (30, 25), gives a drag of 20 and 15; the UP repeats the
        // last point, so it adds nothing.
        float[][] path = {{10, 10}, {30, 25}, {30, 25}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            slot.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], path[i][0], path[i][1], 0));
        }
        assertEquals(20f, slot.getTranslationX(), 0);
        assertEquals(15f, slot.getTranslationY(), 0);
    }

    /**
     * Checks that the next activity started for a result is the photo editor. It also checks that
     * its "img" path is a .png directly inside AppUtils.folderPath, and returns that file.
     */
    private File photoEditorOpenedOn(Activity editor) {
        ShadowActivity.IntentForResult next = TestSupport.nextForResult(editor);
        assertEquals(PhotoEditActivity.class.getName(), next.intent.getComponent().getClassName());
        File saved = new File(next.intent.getStringExtra("img"));
        assertEquals(new File(AppUtils.folderPath), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        return saved;
    }

    @Test
    public void nextAndBackSaveSaveCanvasAndOpenPhotoEditor() throws Exception {
        Activity editor = editor("1");
        editor.findViewById(R.id.ad).performClick();
        TestSupport.idle();
        File saved = photoEditorOpenedOn(editor);
        // The saved PNG must match, pixel for pixel, a fresh drawing of the rllSS view.
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(TestSupport.draw(editor.findViewById(R.id.rllSS))));
        // Deleting the file lets the back path below prove that it writes a new one.
        saved.delete();

        // Back asks first; the positive button saves and opens the photo editor, the same as next.
        editor.onBackPressed();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(asked.isShowing());
        assertTrue(photoEditorOpenedOn(editor).isFile());
    }

    @Test
    public void nextThatCannotSaveSaysSoAndStays() throws Exception {
        // With a plain file taking the folder's path, the folder cannot be created and the save
        // fails.
        assertTrue(new File(AppUtils.folderPath).createNewFile()); // a file where the folder goes
        Activity editor = editor("1");
        editor.findViewById(R.id.ad).performClick();
        TestSupport.idle();
        // A failed save starts nothing and shows the toast instead.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void frameAdapterReportsPositionAndLast() {
        List<String> reported = new ArrayList<>();
        // Each tap is recorded as "position isLast", so the order and the flags can be compared as
        // strings.
        RecyclerView.Adapter adapter = new FrameAdapter(app, (position, last) -> reported.add(position + " " + last), false);
        assertEquals(3, adapter.getItemCount());
        for (int position : new int[]{0, 2}) {
            // A bare FrameLayout is enough as the parent for inflating the item.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
            adapter.bindViewHolder(holder, position);
            holder.itemView.performClick();
        }
        // Of the three frames, only position 2 is last.
        assertEquals(Arrays.asList("0 false", "2 true"), reported);
    }
}
