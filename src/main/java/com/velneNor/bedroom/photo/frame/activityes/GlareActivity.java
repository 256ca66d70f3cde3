/*
 * Shows a source bitmap with a selectable glare frame drawn over it at adjustable opacity, then
 * captures the composed layout as a new bitmap. setupViews wires the frame grid, opacity slider
 * and buttons from onCreate; the save button, the menu item and the close dialog's Save all start
 * SaveImageTask. The task captures the layout on the main thread in onPreExecute, then either
 * writes a PNG to the "img" path (when PhotoEditActivity is the caller) or hands the bitmap to
 * SetFrameEffectActivity. The source bitmap must be set through the static setter before the
 * activity starts.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.adapters.GlareFrameAdapter;
import com.velneNor.bedroom.photo.frame.utils.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the source image with a glare frame overlaid at adjustable opacity and captures the
 * result. Opened from the photo editor, the result is written into its "img" file; otherwise it
 * goes to SetFrameEffectActivity through a static setter.
 */
public class GlareActivity extends AppCompatActivity {
    AVLoadingIndicatorView loadingIndicator;
    ImageView baseImage;
    ImageView overlayImage;
    String imagePath;
    private GridView frameGrid;

    RelativeLayout rootLayout;
    RelativeLayout captureLayout;
    int captureWidth;
    int captureHeight;
    DiscreteSeekBar opacitySeekBar;
    boolean isEffect = false;
    ImageView closeButton;
    ImageView saveButton;
    /**
     * Static, so it is shared by every instance and survives the activity; setupViews reads it
     * during onCreate, so setSourceBitmap has to be called before the activity is launched.
     */
    private static Bitmap sourceBitmap;
    FrameLayout bannerContainer;

    /**
     * Set only after a successful save; while false, Back opens the save-or-close dialog instead
     * of leaving.
     */
    boolean saved = false;

    public static void setSourceBitmap(Bitmap bitmap) {
        GlareActivity.sourceBitmap = bitmap;
    }

    // Widens the grid so that all of its items fit in a single horizontal row.
    public static void fitGridWidth(GridView gridView) {
        ListAdapter gridAdapter = gridView.getAdapter();
        if (gridAdapter == null) {
            return;
        }
        int totalWidth = 0;
        int items = gridAdapter.getCount();
        // Only position 0 is measured, with 0 specs (UNSPECIFIED), and every item is assumed to be
        // as wide; e.g. 12 frames measuring 90 px give a 1080 px grid. The adapter needs at least
        // one item for position 0 to exist.
        View listItem = gridAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth() * items;
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.width = totalWidth;
        gridView.setLayoutParams(layoutParams);
    }



    /**
     * Hides the save button before the task starts; onSaveFinished shows it again only if saving
     * fails.
     */
    private void onSaveConfirmed(final AlertDialog alertDialog) {
        alertDialog.dismiss();
        saveButton.setVisibility(View.GONE);
        new SaveImageTask().execute();
    }

    private void onDiscardConfirmed(AlertDialog alertDialog) {
        alertDialog.dismiss();

        finish();

    }

    /**
     * Returns a copy of the root layout as it is currently drawn, so overlay alpha and frame
     * choice at the moment of saving are what get captured.
     */
    private Bitmap captureCanvas() {
        captureLayout = findViewById(R.id.activity_photo_glare_rootLayout);
        captureWidth = captureLayout.getWidth();
        captureHeight = captureLayout.getHeight();
        Bitmap dest = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
        captureLayout.draw(new Canvas(dest));
        captureLayout.setDrawingCacheEnabled(true);
        captureLayout.buildDrawingCache(true);
        captureLayout.buildDrawingCache();
        // The copy is made while the drawing cache is still enabled, so turning the cache off on
        // the next line leaves the returned bitmap intact.
        Bitmap bmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
        captureLayout.setDrawingCacheEnabled(false);
        return bmap;
    }

    public void applyFrame(int i) {
        // 0.49411765 is 126 / 255, matching the slider progress set next under the same mapping
        // onProgressChanged uses.
        overlayImage.setAlpha(0.49411765f);
        opacitySeekBar.setProgress(126);

        // The layout params are edited in place to match the base image's current size; before the
        // first layout pass those sizes are 0.
        ViewGroup.LayoutParams params = overlayImage.getLayoutParams();
        params.height = baseImage.getHeight();
        params.width = baseImage.getWidth();

        overlayImage.setVisibility(View.VISIBLE);
        overlayImage.setBackgroundResource(i);
    }

    public void setupViews() {
        // "img" is both passed to the frame adapter and used later as the PNG output path when the
        // caller is PhotoEditActivity.
        imagePath = getIntent().getStringExtra("img");
        isEffect = getIntent().getBooleanExtra("iseffect", false);
        loadingIndicator = findViewById(R.id.activity_shape_avi_indicator_view);
        frameGrid = findViewById(R.id.grid);
        overlayImage = findViewById(R.id.iv_OverlayImage);
        baseImage = findViewById(R.id.iv_BaseImage);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_photo_glare_rootLayout);
        opacitySeekBar = findViewById(R.id.discreteSeekBar);

        baseImage.setImageBitmap(sourceBitmap);

        // One column per glare frame, so fitGridWidth can widen the grid into a single scrollable
        // row.
        frameGrid.setAdapter(new GlareFrameAdapter(this, AppUtils.glareFrames, imagePath));
        frameGrid.setNumColumns(AppUtils.glareFrames.length);
        fitGridWidth(frameGrid);

        closeButton = findViewById(R.id.iv_close_frame);
        saveButton = findViewById(R.id.iv_save_frame);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new SaveImageTask().execute();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCloseDialog();
            }
        });

        opacitySeekBar.setProgress(126);
        overlayImage.setAlpha(0.49411765f);

        opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                // Progress maps linearly to alpha: 0 hides the overlay, 255 makes it fully opaque,
                // 126 gives about 0.49.
                overlayImage.setAlpha(((float) i) / 255.0f);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });
    }

    /**
     * Buttons are created with null listeners and get their real listeners after show; those
     * replace the dialog's own click handling, so each handler dismisses the dialog itself.
     */
    public void showCloseDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage("Save change before close window?");
        dialog.setPositiveButton("Save", null);
        dialog.setNegativeButton("Close", null);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // getButton only returns the buttons once the dialog is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSaveConfirmed(alertDialog);
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onDiscardConfirmed(alertDialog);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only on request code 2 with RESULT_OK. The "iseffect" flag is passed on only
        // when the result carried data.
        if (resultCode == RESULT_OK && requestCode == 2) {
            if (intent != null) {
                Intent result = new Intent();
                result.putExtra("iseffect", true);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }


    /**
     * The dialog's Close button is the way out without saving.
     */
    public void onBackPressed() {
        if (saved) {
            super.onBackPressed();
        } else {
            showCloseDialog();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag is applied before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_glarefilter);


        // The banner container is hidden before setupViews runs and is not shown again here.
        bannerContainer = findViewById(R.id.banner_container);
        bannerContainer.setVisibility(View.GONE);
        setupViews();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_glare, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu selection returns true; only frame_save triggers a save.
        if (menuItem.getItemId() == R.id.frame_save) {
            saveButton.setVisibility(View.GONE);
            new SaveImageTask().execute();
        }
        return true;
    }

    /**
     * onPreExecute captures the canvas on the main thread; doInBackground hands it on and returns
     * it, or null when the photo editor's file could not be written.
     */
    public class SaveImageTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Filled in onPreExecute on the main thread and read in doInBackground, so the view is
         * never drawn off the UI thread.
         */
        Bitmap capture;

        public void onPostExecute(Bitmap bitmap) {
            onSaveFinished(bitmap);
        }

        /**
         * A null result means the PNG write failed: the save button comes back and the activity
         * stays open. Otherwise RESULT_OK is returned without extras and the activity closes.
         */
        public void onSaveFinished(Bitmap dest) {
            loadingIndicator.hide();
            if (dest == null) {
                saveButton.setVisibility(View.VISIBLE);
                Toast.makeText(GlareActivity.this, "Could not save the image", Toast.LENGTH_LONG).show();
                return;
            }
            saved = true;
            setResult(RESULT_OK);
            finish();
        }

        public void onPreExecute() {
            loadingIndicator.show();
            captureLayout = (RelativeLayout) findViewById(R.id.activity_photo_glare_rootLayout);
            captureWidth = captureLayout.getWidth();
            captureHeight = captureLayout.getHeight();
            capture = captureCanvas();
        }

        public Bitmap doInBackground(String... strings) {
            // The photo editor reloads the captured bitmap from its file, the frame editor takes
            // it through a static setter.
            if (new ComponentName(GlareActivity.this, PhotoEditActivity.class).equals(getCallingActivity())) {
                // The file at imagePath is overwritten and the stream is closed by
                // try-with-resources whether or not compress succeeds.
                try (FileOutputStream out = new FileOutputStream(imagePath)) {
                    // compress reports a failed write (a full disk, say) by returning false.
                    if (!capture.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // When the caller is not PhotoEditActivity, including when no caller is reported,
                // the bitmap is passed in memory and nothing is written to disk.
                SetFrameEffectActivity.setPreviewBitmap(capture);
            }
            return capture;
        }
    }
}
