/*
 * Opens the photo editor on a generated 64x48 PNG in AppUtils.folderPath and drives the screens it
 * starts for a result: the text screen with its add-text step, the signature screen and the glare
 * screen. Each sub-screen is started from the intent the editor queued. Its result goes back
 * through TestSupport.handBack, and the editor's view is then polled until it shows the saved
 * file. The image field is the file every save is expected to overwrite. AsyncTasks run inline so
 * a click completes its save before the next line; savesAsTapped swaps in a deferring executor.
 */
package com.velneNor.bedroom.photo.frame;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velneNor.bedroom.photo.frame.activityes.PhotoEditActivity;
import com.velneNor.bedroom.photo.frame.activityes.ShareActivity;
import com.velneNor.bedroom.photo.frame.activityes.TextActivity;
import com.velneNor.bedroom.photo.frame.activityes.main;
import com.velneNor.bedroom.photo.frame.utils.AppUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The photo editor as the frame editor opens it: its text, signature and save jobs and its dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    /**
     * Matched with count()'s tolerance. The styled-text test expects the saved text to contain
     * pixels of this colour.
     */
    private static final int RED = 0xFFE53935;
    private PhotoEditActivity editor;
    private File image;
    /**
     * The last request the editor started for a result, kept so handBack can be given the request
     * that a sub-screen's result answers.
     */
    private IntentForResult started;
    /**
     * Last canvas drawn by changed(); effectZeroClearsTheEffect compares two of these.
     */
    private Bitmap shot;

    @Before
    public void inline() {
        // Runs every AsyncTask on the calling thread, so background saves and loads happen inside
        // the click that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open(String name) throws Exception {
        // A solid-colour 64x48 input. saved() tells a save from this input by width, so that check
        // relies on the canvas not being 64 px wide.
        image = TestSupport.png(new File(AppUtils.folderPath, name), 64, 48, 0xFF406080);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class);
        editor = TestSupport.<PhotoEditActivity>start(intent.putExtra("img", image.getPath())).get();
        // The photo loads asynchronously, so this waits until the view has a drawable before tests
        // call shown().
        TestSupport.idleUntil("photo", () -> shown() != null);
    }

    private Bitmap shown() {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.photoView)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /** Pixels within a small distance of the colour (alpha included). */
    private static int count(Bitmap b, int c) {
        // Sums the absolute differences of the four 8-bit channels and counts the pixel when the
        // total is under 40. Example: 0xFFE53935 against 0xFFE03A30 gives 0+5+1+5 = 11, so it
        // counts.
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                int d = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    // Shift then mask picks one channel: shift 0 is blue, 8 green, 16 red, 24
                    // alpha.
                    d += Math.abs((p >>> shift & 255) - (c >>> shift & 255));
                }
                n += d < 40 ? 1 : 0;
            }
        }
        return n;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets work posted to the main looper run before the caller
        // asserts.
        TestSupport.idle();
    }

    /** Follows the click on the editor's button to the screen it starts for a result. */
    private <T extends Activity> T follow(Activity from, int id) throws Exception {
        click(from, id);
        // Stored so the sub-screen's result can later be handed back to the editor against this
        // request.
        started = TestSupport.nextForResult(from);
        return TestSupport.<T>start(started.intent).get();
    }

    /** Types words into the text screen's AddTextActivity and hands them back. */
    private void type(TextActivity text, String words) throws Exception {
        IntentForResult toAdd = TestSupport.nextForResult(text);
        // The text screen requests its AddTextActivity on opening. The assertion pins that request
        // code.
        assertEquals(6, toAdd.requestCode);
        Activity add = TestSupport.start(toAdd.intent).get();
        ((EditText) add.findViewById(R.id.addTextInput)).setText(words);
        click(add, R.id.addTextDone);
        TestSupport.handBack(text, toAdd, add);
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Whether a step on the text screen changed what its canvas shows (kept in shot). */
    private boolean changed(TextActivity text, Step step) throws Exception {
        View canvas = text.findViewById(R.id.canvas_layout);
        // Both shots are pixel drawings, so a step that changes state without redrawing counts as
        // no change.
        Bitmap before = TestSupport.draw(canvas);
        step.run();
        TestSupport.idle();
        shot = TestSupport.draw(canvas);
        return !shot.sameAs(before);
    }

    /** Opens the list behind a tool button and taps its item. */
    private static void pick(TextActivity text, int button, int item) {
        click(text, button);
        RecyclerView list = text.findViewById(R.id.recycler_view_addtext);
        // findViewHolderForAdapterPosition returns null unless that row has been laid out, so the
        // item must be visible once the button's list opens.
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
    }

    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        TestSupport.idle();
    }

    /** Whether the file now holds the whole canvas of the screen (a save), not the 64 px input. */
    private boolean saved(Activity screen, int canvas) {
        // A save writes the canvas view rather than the 64 px input, so a width equal to the
        // canvas width means the file was overwritten.
        return BitmapFactory.decodeFile(image.getPath()).getWidth() == screen.findViewById(canvas).getWidth();
    }

    /** The save ran and opened the share screen on the file. */
    private void sharesOpened() {
        // Consumes the editor's queued for-result intent, so it is called once per save.
        started = TestSupport.nextForResult(editor);
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(image.getPath(), started.intent.getStringExtra("img"));
        assertTrue(saved(editor, R.id.canvasLayout));
    }

    @Test
    public void textIsTypedStyledAndSavedIntoThePhoto() throws Exception {
        open("text.png");
        TextActivity text = follow(editor, R.id.action_text);
        // Each styling step must visibly change the canvas. Once text exists, the font, colour,
        // effect and size picks all redraw it.
        assertTrue(changed(text, () -> type(text, "Hi")));
        assertEquals("Hi", text.textSticker.getText());
        assertTrue(changed(text, () -> pick(text, R.id.font_btn_addtext, 1)));
        assertTrue(changed(text, () -> pick(text, R.id.color_btn_addtext, 2)));
        assertTrue(changed(text, () -> pick(text, R.id.icon_btn_addtext, 2)));
        assertTrue(changed(text, () -> {
            click(text, R.id.size_btn_addtext);
            ((DiscreteSeekBar) text.findViewById(R.id.size_seekbar_addtext)).setProgress(60);
        }));
        click(text, R.id.image_view_save_addtext);
        assertTrue(text.isFinishing());
        assertEquals(RESULT_OK, shadowOf(text).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        // The saved file must contain red text and no near-white pixels, while the editor's own
        // view shows no red until the result is handed back.
        assertTrue(count(saved, RED) > 0);
        assertEquals(0, count(saved, Color.WHITE));
        assertEquals(0, count(shown(), RED));
        TestSupport.handBack(editor, started, text);
        // Polls until the editor's reloaded photo contains the red text.
        TestSupport.idleUntil("photo with text", () -> count(shown(), RED) > 0);
    }

    @Test
    public void signatureIsDrawnAndSavedIntoThePhoto() throws Exception {
        open("sign.png");
        Activity sign = follow(editor, R.id.action_signature);
        // The stroke is sent to the container's second child.
        View layer = ((ViewGroup) sign.findViewById(R.id.signatureContainer)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // One stroke as {action, x, y}: down at (40,40), move to (200,120), up there. All three
        // events share timestamp t.
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 40, 40}, {MotionEvent.ACTION_MOVE, 200, 120}, {MotionEvent.ACTION_UP, 200, 120}};
        for (int[] e : stroke) {
            layer.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
        }
        click(sign, R.id.signatureSave);
        assertTrue(sign.isFinishing());
        assertEquals(RESULT_OK, shadowOf(sign).getResultCode());
        // A drawn stroke must leave near-black pixels in the saved file.
        assertTrue(count(BitmapFactory.decodeFile(image.getPath()), Color.BLACK) > 0);
        TestSupport.handBack(editor, started, sign);
        TestSupport.idleUntil("signed photo", () -> count(shown(), Color.BLACK) > 0);
    }

    @Test
    public void glareShowsThePhotoAndIsSavedIntoIt() throws Exception {
        open("glare.png");
        Activity glare = follow(editor, R.id.action_glare);
        shadowOf(glare).setCallingActivity(editor.getComponentName()); // as startActivityForResult does
        View canvas = glare.findViewById(R.id.activity_photo_glare_rootLayout);
        Bitmap plain = TestSupport.draw(canvas);
        // Every pixel of the untouched glare canvas matches the input fill, so the photo covers
        // the whole canvas with nothing drawn over it.
        assertEquals(plain.getWidth() * plain.getHeight(), count(plain, 0xFF406080));
        ((ViewGroup) glare.findViewById(R.id.grid)).getChildAt(1).performClick();
        TestSupport.idle();
        click(glare, R.id.iv_save_frame);
        assertEquals(RESULT_OK, shadowOf(glare).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        // The file must equal the canvas as it is drawn now and differ from the plain canvas, so
        // the glare chosen from grid child 1 went into the save.
        assertTrue(saved.sameAs(TestSupport.draw(canvas)));
        assertFalse(saved.sameAs(plain));
        TestSupport.handBack(editor, started, glare);
        // Matching widths show the editor reloaded the saved file, which has the glare canvas's
        // size rather than 64 px.
        TestSupport.idleUntil("glared photo", () -> shown().getWidth() == saved.getWidth());
    }

    @Test
    public void saveOpensTheShareScreenThatSendsTheImage() throws Exception {
        open("save.png");
        click(editor, R.id.action_done);
        // Saving from the editor itself shows no dialog before the share screen starts.
        assertNull(ShadowDialog.getLatestDialog());
        sharesOpened();
        assertTrue(editor.isFinishing());
        Activity share = TestSupport.start(started.intent).get();
        assertNotNull(((ImageView) share.findViewById(R.id.shareImage)).getDrawable());
        click(share, R.id.shareButton);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri uses the app's FileProvider authority. Reading it back must give the
        // saved file's exact bytes.
        assertEquals(share.getPackageName() + ".fileprovider", uri.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }

    /** Each save writes the canvas as it was when Save was tapped, though its task runs later. */
    @Test
    public void savesWriteTheCanvasAsTapped() throws Exception {
        open("tap.png");
        // Each screen gets the same check, using its canvas, its save button, and the image view
        // whose drawable is cleared after the tap.
        savesAsTapped(follow(editor, R.id.action_text), R.id.canvas_layout, R.id.image_view_save_addtext, R.id.image_view_addtext);
        Activity glare = follow(editor, R.id.action_glare);
        shadowOf(glare).setCallingActivity(editor.getComponentName());
        savesAsTapped(glare, R.id.activity_photo_glare_rootLayout, R.id.iv_save_frame, R.id.iv_BaseImage);
        savesAsTapped(editor, R.id.canvasLayout, R.id.action_done, R.id.photoView);
    }

    private void savesAsTapped(Activity screen, int canvas, int save, int photo) {
        List<Runnable> later = new ArrayList<>();
        // Queues tasks instead of running them, so a save's background work runs only after the
        // photo view has been emptied. This executor stays in force for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        Bitmap tapped = TestSupport.draw(screen.findViewById(canvas));
        click(screen, save);
        ((ImageView) screen.findViewById(photo)).setImageDrawable(null);
        later.forEach(Runnable::run);
        TestSupport.idle();
        assertTrue(BitmapFactory.decodeFile(image.getPath()).sameAs(tapped));
    }

    @Test
    public void saveThatCannotWriteSaysSoAndStays() throws Exception {
        // The "gone" subfolder is removed along with the file below, so every save into it fails
        // to write.
        open("gone/fail.png");
        TextActivity text = follow(editor, R.id.action_text);
        // Drains the AddTextActivity request made on opening, so it is not left queued.
        TestSupport.nextForResult(text); // its AddTextActivity
        // File.delete removes a directory only when it is empty, so the file must go first.
        assertTrue(image.delete() && image.getParentFile().delete());
        click(text, R.id.image_view_save_addtext);
        // A failed save keeps the screen open with RESULT_CANCELED and a toast instead of
        // finishing.
        assertFalse(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        Activity glare = follow(editor, R.id.action_glare);
        shadowOf(glare).setCallingActivity(editor.getComponentName());
        click(glare, R.id.iv_save_frame);
        assertFalse(glare.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(glare).getResultCode());
        click(editor, R.id.action_done);
        // The editor's own failed save starts no share screen and leaves its Done action visible.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertFalse(editor.isFinishing());
        assertTrue(editor.findViewById(R.id.action_done).isShown());
    }

    @Test
    public void backAsksToSaveOrLeave() throws Exception {
        open("back.png");
        editor.onBackPressed();
        // Negative leaves without saving: the editor finishes with RESULT_OK and the file is still
        // 64 px wide.
        press(BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals(RESULT_OK, shadowOf(editor).getResultCode());
        assertFalse(saved(editor, R.id.canvasLayout));

        open("back2.png");
        editor.onBackPressed();
        // Positive saves and opens the share screen.
        press(BUTTON_POSITIVE);
        sharesOpened();
        // Once a save reached the share screen, Back goes home instead of asking.
        Dialog asked = ShadowDialog.getLatestDialog();
        editor.onBackPressed();
        // The latest dialog is the same object as before, so this Back showed no dialog.
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertEquals(main.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateDialogOpensTheStoreOrSaves() throws Exception {
        open("rate.png");
        shadowOf(editor).clickMenuItem(R.id.action_about);
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.info_text);
        assertEquals("Love Photo Frame?", info.getText().toString());
        // Positive opens the store's https page for this package; negative, below, saves and opens
        // the share screen.
        press(BUTTON_POSITIVE);
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + editor.getPackageName(), store.getDataString());
        shadowOf(editor).clickMenuItem(R.id.action_about);
        press(BUTTON_NEGATIVE);
        sharesOpened();
    }

    @Test
    public void textScreenBackAsksToSaveOrClose() throws Exception {
        open("textback.png");
        TextActivity text = follow(editor, R.id.action_text);
        text.onBackPressed();
        // On the text screen, negative discards the edit: RESULT_CANCELED and no save.
        press(BUTTON_NEGATIVE);
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        assertFalse(saved(text, R.id.canvas_layout));

        // A second text screen started from the editor; positive then saves and finishes with
        // RESULT_OK.
        text = follow(editor, R.id.action_text);
        text.onBackPressed();
        press(BUTTON_POSITIVE);
        assertTrue(text.isFinishing());
        assertEquals(RESULT_OK, shadowOf(text).getResultCode());
        assertTrue(saved(text, R.id.canvas_layout));
    }

    @Test
    public void emptyOrCancelledTextAddsNoStickerAndStylesWaitForOne() throws Exception {
        open("empty.png");
        TextActivity text = follow(editor, R.id.action_text);
        IntentForResult toAdd = TestSupport.nextForResult(text);
        Activity add = TestSupport.start(toAdd.intent).get();
        ((EditText) add.findViewById(R.id.addTextInput)).setText("  ");
        click(add, R.id.addTextDone);
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // After the add screen is closed by hand with no result, the font, colour, effect and size
        // changes must not redraw the canvas, since there is no sticker to style.
        assertFalse(changed(text, () -> {
            add.finish();
            TestSupport.handBack(text, toAdd, add);
            pick(text, R.id.font_btn_addtext, 1);
            pick(text, R.id.color_btn_addtext, 2);
            pick(text, R.id.icon_btn_addtext, 2);
            // Size is set directly on the text screen here rather than through its seek bar.
            text.setTextSize(60);
        }));
    }

    @Test
    public void effectZeroClearsTheEffect() throws Exception {
        open("effect.png");
        TextActivity text = follow(editor, R.id.action_text);
        assertTrue(changed(text, () -> type(text, "Hi")));
        // The canvas with plain text, before any effect.
        Bitmap plain = shot;
        assertTrue(changed(text, () -> pick(text, R.id.icon_btn_addtext, 2)));
        assertTrue(changed(text, () -> pick(text, R.id.icon_btn_addtext, 0)));
        // Effect item 0 must restore the canvas pixel for pixel to the plain-text drawing.
        assertTrue(plain.sameAs(shot));
    }

    @Test
    public void closeButtonsAskAsBackDoes() throws Exception {
        open("close.png");
        TextActivity text = follow(editor, R.id.action_text);
        // Every close path must show a fresh, visible dialog. Comparing it with the previous
        // latest dialog catches a path that shows none.
        for (Runnable close : new Runnable[]{
                () -> click(editor, R.id.action_close),
                () -> navigate(editor.findViewById(R.id.toolbar)),
                () -> click(text, R.id.image_view_close_addtext),
                () -> navigate(text.findViewById(R.id.toolbar_addtext))}) {
            Dialog before = ShadowDialog.getLatestDialog();
            close.run();
            Dialog asked = ShadowDialog.getLatestDialog();
            assertNotSame(before, asked);
            assertTrue(asked.isShowing());
        }
    }

    /** Taps the toolbar's navigation (up) button. */
    private static void navigate(ViewGroup toolbar) {
        // Clicks every ImageButton child, not only the first; the toolbar's navigation button is
        // one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }
}
