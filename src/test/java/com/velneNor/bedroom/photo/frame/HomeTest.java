/*
 * Drives the launcher's home screen under Robolectric. Each test clicks one button or presses
 * Back, then reads the intent the screen started from the shadow activity's queue of started
 * activities. The @Before step launches the package's launch intent fresh for every test and
 * drains the one activity started on creation, so each click() sees only its own intent. The
 * downloads test also writes files into AppUtils.folderPath and follows the chain from home to the
 * downloads grid to the share screen.
 */
package com.velneNor.bedroom.photo.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.velneNor.bedroom.photo.frame.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The home screen's buttons: share, rate and promo, back, downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    private static final String STORE = "play.google.com/store/apps/details?id=";
    private Activity home;

    @Before
    public void startHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is the package manager's launcher entry, so the test reaches the home
        // screen the way a tap on the app icon would.
        home = TestSupport.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
        // Without draining it, the first click's getNextStartedActivity would return that request
        // instead of the button's intent.
        shadowOf(home).getNextStartedActivity(); // the permission request at start
    }

    /**
     * getNextStartedActivity pops the oldest unread intent. This returns null if the click started
     * nothing, and an older intent if one was left queued.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void shareOffersAppLinkInChooser() {
        Intent chooser = click(R.id.ll_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://" + STORE + home.getPackageName()));
    }

    @Test
    public void rateOpensMarketAndPromoFallsBackToWeb() {
        // With checkActivities(true), startActivity throws ActivityNotFoundException for any
        // intent that no resolve info matches, which is what forces the promo onto its fallback.
        shadowOf(home.getApplication()).checkActivities(true);
        String market = "market://details?id=" + home.getPackageName();
        String web = "https://" + STORE + "com.naturephotoeditor.nature.photo.frame";
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "store";
        handler.activityInfo.name = "store.Open";
        for (String url : new String[]{market, web}) {
            shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler);
        }
        assertEquals(Uri.parse(market), click(R.id.ll_rate).getData());
        // Nothing handles the promo's market link: its web link opens instead.
        assertEquals(Uri.parse(web), click(R.id.btnPromoApp).getData());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // First pass: the positive button means stay. The dialog closes, the activity keeps
        // running and nothing is started.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Second pass: the negative button leaves by starting the launcher (ACTION_MAIN with
        // CATEGORY_HOME) and finishing.
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void downloadsListNewestFirstAndOpenShare() throws Exception {
        // Written straight into the app's save folder, which the downloads screen is expected to
        // list.
        File old = TestSupport.png(new File(AppUtils.folderPath, "old.png"), 4, 4, 0xFF0000FF);
        File recent = TestSupport.png(new File(AppUtils.folderPath, "new.png"), 4, 4, 0xFF00FF00);
        // Written like the images but named .txt; the expected count of 2 means the downloads list
        // must leave it out.
        TestSupport.png(new File(AppUtils.folderPath, "note.txt"), 4, 4, 0xFF000000);
        // Modification times one minute apart on a fixed base, so newest-first puts recent at
        // position 0 regardless of the order the files were written.
        old.setLastModified(1_000_000_000_000L);
        recent.setLastModified(1_000_000_060_000L);

        Activity downloads = TestSupport.start(click(R.id.ll_dwnld)).get();
        GridView grid = downloads.findViewById(R.id.downloadGrid);
        assertEquals(2, grid.getCount());
        assertEquals(recent, grid.getItemAtPosition(0));
        assertEquals(old, grid.getItemAtPosition(1));

        // Tapping the first cell should start the share screen with the file path in the "img"
        // extra. The pixel at (1,1) of its image view must then be the recent file's fill colour,
        // not the old one's.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent share = shadowOf(downloads).getNextStartedActivity();
        assertEquals(recent.getPath(), share.getStringExtra("img"));
        ImageView shown = TestSupport.start(share).get().findViewById(R.id.shareImage);
        assertEquals(0xFF00FF00, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
