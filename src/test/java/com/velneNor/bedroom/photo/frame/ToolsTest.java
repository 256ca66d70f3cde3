/*
 * Drives the frame editor, SetFrameEffectActivity, through each tool it opens for a result. open
 * starts the editor with an "img" extra, clicks a button and starts the screen that the editor
 * asked for. handsBack checks the static SetFrameEffectActivity.previewBitmap against the tool's
 * drawn view, delivers the result, and checks that the editor now shows that very bitmap. The
 * fields editor and call carry state from open to handsBack, so every test calls open first. setUp
 * makes AsyncTasks run inline and clears the static preview, which would otherwise survive from
 * one test into the next.
 */
package com.velneNor.bedroom.photo.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b.a.a.a.StickerView;
import com.velneNor.bedroom.photo.frame.activityes.GlareActivity;
import com.velneNor.bedroom.photo.frame.activityes.SetFrameEffectActivity;
import com.velneNor.bedroom.photo.frame.activityes.StickerViewActivity;
import com.velneNor.bedroom.photo.frame.activityes.ToolActivity;
import com.velneNor.bedroom.photo.frame.utils.AppUtils;
import com.velneNor.bedroom.photo.frame.utils.StickerData;

import it.chengdazhi.styleimageview.StyleImageView;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The tool screens the frame editor opens (Tools, Glare, Stickers) and what they hand back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    /**
     * The editor the last open started; handsBack answers it, and a test uses it as the context
     * for a bare GridView.
     */
    private Activity editor;
    /**
     * The request that editor made, which handBack must match to deliver the tool's result.
     */
    private IntentForResult call;

    @Before
    public void setUp() {
        // Runnable::run runs each AsyncTask's background work on the calling thread, so only the
        // main looper has to be idled for its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // dialogs expects the preview to be null after Close, which holds only if nothing set it
        // before.
        SetFrameEffectActivity.previewBitmap = null;
    }

    @Test
    public void toolBarsChangePhotoAndSaveHandsItBack() throws Exception {
        ToolActivity t = open(R.id.spinner);
        View photo = t.findViewById(R.id.tv_image_tool_part1);
        // Each pair is a seek bar and a progress to set; the drawn photo must differ after every
        // move.
        for (int[] bar : new int[][]{{R.id.tv_seekbarToolBrightness, 400},
                {R.id.tv_seekbarToolContrast, 110}, {R.id.tv_seekbarToolSaturation, 190}}) {
            Bitmap before = TestSupport.draw(photo);
            ((DiscreteSeekBar) t.findViewById(bar[0])).setProgress(bar[1]);
            // sameAs compares size, config and every pixel, so any visible change makes the
            // bitmaps unequal.
            assertFalse(before.sameAs(TestSupport.draw(photo)));
        }
        t.findViewById(R.id.tv_shwSave).performClick();
        handsBack(t, photo);
    }

    @Test
    public void glareShowsOverPhotoAtSeekBarAlphaAndSaves() throws Exception {
        GlareActivity g = open(R.id.removeaddsl);
        // The root layout holds both the photo and the overlay, so drawing it shows the glare as
        // well.
        View photo = g.findViewById(R.id.activity_photo_glare_rootLayout);
        ImageView glare = g.findViewById(R.id.iv_OverlayImage);
        Bitmap plain = TestSupport.draw(photo);
        glare(g, 1);
        assertTrue(glare.isShown());
        Bitmap half = TestSupport.draw(photo);
        assertFalse(plain.sameAs(half));
        ((DiscreteSeekBar) g.findViewById(R.id.discreteSeekBar)).setProgress(255);
        // Progress 255 gives alpha 1, so alpha is progress / 255; the default of 126 in glare() is
        // 126/255, about 0.494.
        assertEquals(1, glare.getAlpha(), 0);
        assertFalse(half.sameAs(TestSupport.draw(photo)));
        // glare() checks the alpha again after this second pick, so picking a glare sets it back
        // to 126/255 even though the bar stands at 255.
        glare(g, 2);
        g.findViewById(R.id.iv_save_frame).performClick();
        handsBack(g, photo);
    }

    @Test
    public void stickersArePickedMovedForwardDeletedAndSaved() throws Exception {
        StickerViewActivity s = open(R.id.btn);
        ViewGroup box = s.findViewById(R.id.stickers);
        // The box's centre, where each new sticker is placed, so the two stickers overlap there.
        float x = box.getWidth() / 2f, y = box.getHeight() / 2f;
        // back is added first and front after it, so front is the later child and takes touches
        // first.
        StickerView back = pick(s, 1);
        StickerView front = pick(s, 0);
        // A sticker is at most half the box's smaller side wide and starts centred. With a box 800
        // wide, x is 400 and front's right edge moves from at most 600 to at most 400; contains
        // excludes the right edge, so the centre no longer hits front.
        touch(box, x, y, -x / 2); // drags the front one aside
        touch(box, x, y, 0); // selects the back one
        // Blue is the bring-forward control. The box holds another view at 0, then back at 1 and
        // front at 2; bringToFront makes it other, front, back.
        tap(box, back, 0xFF1E88E5);
        assertSame(back, box.getChildAt(2));
        // Red is the delete control; once back is removed, front is again at index 1.
        tap(box, back, 0xFFE53935);
        assertEquals(-1, box.indexOfChild(back));
        assertSame(front, box.getChildAt(1));
        s.findViewById(R.id.save).performClick();
        handsBack(s, box);
    }

    @Test
    public void toolDialog() throws Exception {
        dialogs(R.id.spinner);
    }

    @Test
    public void glareDialog() throws Exception {
        dialogs(R.id.removeaddsl);
    }

    @Test
    public void stickerDialog() throws Exception {
        dialogs(R.id.btn);
    }

    @Test
    public void toolBarsMapToImageValuesAndTabsReseedThem() throws Exception {
        ToolActivity t = open(R.id.spinner);
        StyleImageView photo = t.findViewById(R.id.tv_image_tool_part1);
        DiscreteSeekBar b = t.findViewById(R.id.tv_seekbarToolBrightness);
        DiscreteSeekBar c = t.findViewById(R.id.tv_seekbarToolContrast);
        DiscreteSeekBar s = t.findViewById(R.id.tv_seekbarToolSaturation);
        TextView range = t.findViewById(R.id.tv_txtToolBrightnessRange);
        // 280 is the brightness bar's start value.
        assertEquals(280, b.getProgress());
        b.setProgress(300);
        c.setProgress(110);
        s.setProgress(190);
        // The brightness bar is brightness + 255, so 300 gives 45. Contrast and saturation bars
        // are the value × 100, so 110 gives 1.1 and 190 gives 1.9.
        assertEquals(45, photo.getBrightness());
        assertEquals(1.1f, photo.getContrast(), 0);
        assertEquals(1.9f, photo.getSaturation(), 0);
        photo.setBrightness(60).setContrast(1.25f).setSaturation(1.75f); // the image's values move away from the bars
        // Selecting a tab reads the image's current value into that tab's bar: 1.25 shows as 125.
        // Only that bar is shown.
        tab(t, R.id.tabLayout, 1);
        assertEquals(125, c.getProgress());
        assertTrue(c.isShown() && !b.isShown() && !s.isShown());
        assertEquals("100 - 200", range.getText().toString());
        tab(t, R.id.tabLayout, 2);
        assertEquals(175, s.getProgress());
        assertTrue(s.isShown() && !c.isShown());
        tab(t, R.id.tabLayout, 0);
        // Back on tab 0, brightness 60 reads as 60 + 255 = 315.
        assertEquals(315, b.getProgress());
        assertTrue(b.isShown() && !s.isShown());
        assertEquals("255 - 510", range.getText().toString());
    }

    @Test
    public void glareGridFitsAllFramesInOneRow() throws Exception {
        GridView grid = ((GlareActivity) open(R.id.removeaddsl)).findViewById(R.id.grid);
        View first = grid.getChildAt(0);
        // The grid is exactly three cells wide, and cell 2 starts on the same row as cell 0.
        assertEquals(3 * first.getWidth(), grid.getWidth());
        assertEquals(first.getTop(), grid.getChildAt(2).getTop());
        GridView bare = new GridView(editor);
        // A grid with no adapter and no layout params gets no layout params from fitGridWidth.
        GlareActivity.fitGridWidth(bare);
        assertNull(bare.getLayoutParams());
    }

    @Test
    public void bringForwardMovesStickerToEndOfList() throws Exception {
        StickerViewActivity s = open(R.id.btn);
        for (int i = 0; i < 3; i++) {
            // Three copies of one sticker, so only their identity tells them apart.
            s.addStickerView(StickerData.emotionStickers[0]);
        }
        // getField returns the activity's own list, not a copy, so list shows every later change.
        List<StickerView> list = ReflectionHelpers.getField(s, "stickerViews");
        List<StickerView> was = Arrays.asList(list.get(0), list.get(1), list.get(2));
        // Bringing the last one forward leaves the order as it was.
        forward(was.get(2));
        assertEquals(was, list);
        // Bringing the middle one forward moves it to the end: order 0, 1, 2 becomes 0, 2, 1.
        forward(was.get(1));
        assertEquals(Arrays.asList(was.get(0), was.get(2), was.get(1)), list);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int button) throws Exception {
        Intent frame = new Intent(RuntimeEnvironment.getApplication(), SetFrameEffectActivity.class);
        // putExtra returns the same Intent, so the editor starts with the "img" extra set to "1".
        editor = TestSupport.start(frame.putExtra("img", "1")).get();
        // The button must start a screen for a result; nextForResult fails otherwise.
        editor.findViewById(button).performClick();
        call = TestSupport.nextForResult(editor);
        // The cast is unchecked: a wrong T fails only at the caller's assignment.
        return (T) TestSupport.start(call.intent).get();
    }

    /** The screen has saved: the preview is what it showed, and the editor shows the preview. */
    private void handsBack(Activity screen, View shown) {
        // Runs whatever the save posted to the main looper before the preview is read.
        TestSupport.idle();
        Bitmap preview = SetFrameEffectActivity.previewBitmap;
        assertTrue(preview.sameAs(TestSupport.draw(shown)));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The editor must show previewBitmap itself; assertSame checks identity, so a copy fails.
        TestSupport.handBack(editor, call, screen);
        ImageView img = editor.findViewById(R.id.img);
        assertSame(preview, ((BitmapDrawable) img.getDrawable()).getBitmap());
    }

    /** Back asks; Close leaves without a result, Save saves. */
    private void dialogs(int button) throws Exception {
        // NEGATIVE comes first. Its null-preview check holds because setUp cleared the preview and
        // Close leaves it unset; POSITIVE then sets it. Each round opens a new editor and screen.
        for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            Activity screen = open(button);
            // Back does not leave at once: it brings up an AlertDialog, the latest one Robolectric
            // recorded.
            screen.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(which).performClick();
            TestSupport.idle();
            assertFalse(dialog.isShowing());
            assertTrue(screen.isFinishing());
            boolean saved = which == AlertDialog.BUTTON_POSITIVE;
            assertEquals(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            assertEquals(saved, SetFrameEffectActivity.previewBitmap != null);
        }
    }

    /** Opens the Bedroom stickers from their tab, taps one, and hands it back. */
    private StickerView pick(Activity s, int item) throws Exception {
        ViewGroup box = s.findViewById(R.id.stickers);
        Bitmap before = TestSupport.draw(box);
        // Tab 1 starts the chooser for a result; its "array" extra must hold the bedroom sticker
        // ids.
        tab(s, R.id.tabs, 1);
        IntentForResult next = TestSupport.nextForResult(s);
        int[] stickers = next.intent.getIntArrayExtra("array");
        assertArrayEquals(StickerData.bedroomStickers, stickers);
        Activity chooser = TestSupport.start(next.intent).get();
        GridView grid = chooser.findViewById(R.id.stickerGrid);
        // The item is clicked with its position and id both set to item; the chooser returns that
        // sticker's id in "img".
        grid.performItemClick(grid.getChildAt(item), item, item);
        assertEquals(stickers[item], shadowOf(chooser).getResultIntent().getIntExtra("img", 0));
        TestSupport.handBack(s, next, chooser);
        assertFalse(before.sameAs(TestSupport.draw(box)));
        // The new sticker is the box's last child.
        return (StickerView) box.getChildAt(box.getChildCount() - 1);
    }

    /** Taps the glare at that place in the grid; it shows at the default alpha. */
    private static void glare(Activity g, int item) {
        ((ViewGroup) g.findViewById(R.id.grid)).getChildAt(item).performClick();
        TestSupport.idle();
        ImageView glare = g.findViewById(R.id.iv_OverlayImage);
        // getCreatedFromResId names the drawable resource the overlay background was made from, so
        // it must be glareFrames[item].
        assertEquals(AppUtils.glareFrames[item], shadowOf(glare.getBackground()).getCreatedFromResId());
        assertEquals(126 / 255f, glare.getAlpha(), 0);
    }

    /**
     * Child 0 of the tabs view is the strip that holds one view per tab; clicking one selects that
     * tab.
     */
    private static void tab(Activity screen, int tabs, int position) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(tabs)).getChildAt(0)).getChildAt(position).performClick();
        TestSupport.idle();
    }

    /** A finger down at (x, y), moved by dx, lifted. */
    private static void touch(View view, float x, float y, float dx) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // action == 0 is ACTION_DOWN, sent at x. MOVE and UP go at x + dx, so a dx of 0 makes
            // a tap. Down time and event time are both 0.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? x : x + dx, y, 0));
        }
    }

    /** Taps the sticker's control of that colour where it is drawn. */
    private static void tap(View box, View sticker, int colour) {
        Bitmap picture = TestSupport.draw(sticker);
        float x = 0, y = 0;
        int n = 0;
        // Scans pixels in row order: i % width is the column and i / width the row, so with width
        // 100, i = 250 is (50, 2).
        for (int i = 0; i < picture.getWidth() * picture.getHeight(); i++) {
            if (picture.getPixel(i % picture.getWidth(), i / picture.getWidth()) == colour) {
                x += i % picture.getWidth();
                y += i / picture.getWidth();
                n++;
            }
        }
        // Fails if the colour is drawn nowhere, for example when the sticker is not in edit mode
        // and shows no controls.
        assertTrue(n > 0);
        // Taps the centroid of the matching pixels. The sticker's own coordinates serve as box
        // coordinates, which holds only while the sticker's view sits at the box's origin.
        touch(box, x / n, y / n, 0);
    }

    /**
     * Calls onTop directly, as the bring-forward control does after bringToFront, but without
     * moving the view.
     */
    private static void forward(StickerView sticker) {
        ((StickerView.OperationListener) ReflectionHelpers.getField(sticker, "listener")).onTop(sticker);
    }
}
