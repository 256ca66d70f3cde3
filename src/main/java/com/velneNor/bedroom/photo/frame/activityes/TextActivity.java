/*
 * Lets the user place styled text on a photo and writes the result back over the photo's own file.
 * onCreate calls initViews, which reads the "img" path and shows the decoded image. It also loads
 * the colors and asset fonts, wires the buttons and launches AddTextActivity for the text, and
 * onActivityResult turns the returned text into a TextSticker. The font, color, effect and size
 * controls edit the sticker held in textSticker, while the fields textColor, fontName, iconResId
 * and textSize hold the choices that addTextSticker starts from. Every save path locks the sticker
 * view and runs SaveImageTask, which snapshots canvas_layout on the main thread and writes it
 * through exportImage off it, then either closes with RESULT_OK or reopens editing.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.adapters.ColorAdapter;
import com.velneNor.bedroom.photo.frame.adapters.FontAdapter;
import com.velneNor.bedroom.photo.frame.adapters.IconAdapter;
import com.velneNor.bedroom.photo.frame.utils.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;
import com.xiaopo.flying.sticker.TextStickerView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;


public class TextActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView closeButton, saveButton, imageView;
    RelativeLayout overlayLayout;
    RelativeLayout canvasLayout;
    LinearLayout fontButton, colorButton, iconButton, sizeButton, applyButton;
    DiscreteSeekBar sizeSeekBar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    private TextStickerView stickerView;
    public TextSticker textSticker;
    FrameLayout frameLayout;

    Bitmap bitmap;
    String imagePath;
    /**
     * -1 means no effect drawable; addTextSticker and setTextEffect both treat it that way.
     */
    int iconResId = -1;
    /**
     * Starting size for the first sticker; the seek bar replaces it with its raw value.
     */
    int textSize = 28;
    int textColor;
    /**
     * Set to true only in onSaveFinished, right before finish; onBackPressed reads it.
     */
    boolean saved = false;

    String fontName;

    /**
     * Asset file names listed under "textfonts"; setFont indexes this array by position, so
     * fontName is always one of its entries once a font is picked.
     */
    String[] fontNames;
    int[] colors;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * The dialog's Save runs the same lock-then-save steps as the apply, save and done actions,
     * after dismissing the dialog.
     */
    private void saveFromDialog(androidx.appcompat.app.AlertDialog dialog) {
        dialog.dismiss();
        stickerView.setLocked(true);
        new TextActivity.SaveImageTask().execute(new String[0]);
    }

    private void loadFonts(String path) {
        AssetManager am = getResources().getAssets();
        // Starting from an empty array means an IOException from list leaves fontNames empty
        // instead of holding a stale value.
        fontNames = new String[0];
        try {
            fontNames = am.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontNames != null) {
            for (int i=0; i<fontNames.length; i++) {
                Log.e("file", fontNames[i]);
            }
            // The first listed asset becomes the default font for the first sticker.
            fontName = fontNames[0];
        }
    }

    /**
     * Closes without writing the file and without calling setResult.
     */
    private void discardAndExit(androidx.appcompat.app.AlertDialog dialog) {
        dialog.dismiss();
        finish();
    }

    // Overwrites the source image with the canvas bitmap and asks the media scanner to pick it up; null when the write fails.
    private File exportImage(Bitmap screenShot) {
        // The directory is created if missing, but the file written below is imagePath itself.
        File myDir = new File(AppUtils.saveDirectory);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        // The old file is deleted before the write, so the output replaces the original photo; if
        // the write then fails, the original is already gone.
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            imageFile.delete();
        }

        // A failed write returns null, with no scan broadcasts.
        try (OutputStream fos = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality value of 100 has no effect here. compress reports a
            // failed write (a full disk, say) by returning false.
            if (!screenShot.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Intent intent;
        // Two broadcasts go out. The first covers the whole external storage root, using
        // ACTION_MEDIA_MOUNTED before KitKat. The second names the written file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        }
        sendBroadcast(intent);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(imageFile.getAbsolutePath()));
        mediaScanIntent.setData(contentUri);

        sendBroadcast(mediaScanIntent);

        return imageFile;
    }

    /**
     * Builds a new sticker from the given values and stores it in textSticker, so later setter
     * calls edit this sticker. The max size is pinned to size, and resizeText runs only after the
     * drawable and font are set.
     */
    public void addTextSticker(String text, int color, String fontName, int iconResId, int size) {
        textSticker = new TextSticker(this);
        textSticker.setText(text);
        textSticker.setTextColor(color);
        textSticker.setTextSize((float)size);
        textSticker.setMaxTextSize((float)size);
        if (iconResId != -1) {
            textSticker.setDrawable(getApplicationContext(), iconResId);
        }
        textSticker.setFont(getApplicationContext(), fontName);
        textSticker.resizeText();

        stickerView.addSticker(textSticker);
    }

    /**
     * Does nothing until a sticker exists. Both size and max size take the value, so a seek bar
     * value of 40 sets 40 for each. Unlike addTextSticker, this does not call resizeText;
     * re-selecting and invalidating redraws the sticker.
     */
    public void setTextSize(int size) {
        if(textSticker != null) {
            textSticker.setTextSize((float)size);
            textSticker.setMaxTextSize((float)size);
            stickerView.setCurrentSticker(textSticker);
            stickerView.invalidate();
        }
    }

    /**
     * With no sticker yet, fontName is left unchanged too. Otherwise position indexes fontNames,
     * and the field and the sticker both take that font.
     */
    public void setFont(int position) {
        if (textSticker != null) {
            fontName = fontNames[position];
            textSticker.setFont(getApplicationContext(), fontName);
            stickerView.setCurrentSticker(textSticker);
            stickerView.invalidate();
        }
    }

    /**
     * The drawable is removed before the color is applied, so picking a color drops any effect set
     * by setTextEffect; iconResId keeps its value.
     */
    public void setTextColor(int position) {
        if (textSticker != null) {
            textColor = colors[position];
            textSticker.removeDrawable(getApplicationContext());
            textSticker.setTextColor(textColor);
            stickerView.setCurrentSticker(textSticker);
            stickerView.invalidate();
        }
    }

    /**
     * Position 0 means no effect and clears the drawable. Any other position maps straight into
     * AppUtils.iconResIds, for example position 3 to iconResIds[3], so entry 0 of that array is
     * never applied.
     */
    public void setTextEffect(int position) {
        if(textSticker != null) {
            if (position == 0) {
                iconResId = -1;
                textSticker.removeDrawable(getApplicationContext());
            } else {
                iconResId = AppUtils.iconResIds[position];
                textSticker.setDrawable(getApplicationContext(), iconResId);
            }
            stickerView.setCurrentSticker(textSticker);
            stickerView.invalidate();
        }
    }

    /**
     * Order matters here. Colors and fonts are loaded before bindListeners installs the adapters
     * that read them, and AddTextActivity is launched last, once every view the result handler
     * uses has been found.
     */
    public void initViews() {
        imagePath = getIntent().getStringExtra("img");
        toolbar = (Toolbar)findViewById(R.id.toolbar_addtext);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs before setTitle("Text"), so it styles the toolbar TextView whose text equals
        // getTitle() at that point; a Typeface is created for each TextView child it checks.
        for (int i=0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView)child;
                Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/DancingScript-Regular.otf");
                if (textView.getText().equals(getTitle())) {
                    textView.setTypeface(myTypeface);
                    break;
                }
            }
        }

        getSupportActionBar().setTitle("Text");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.goBack(TextActivity.this);
            }
        });

        closeButton = (ImageView)findViewById(R.id.image_view_close_addtext);
        saveButton = (ImageView)findViewById(R.id.image_view_save_addtext);
        imageView = (ImageView)findViewById(R.id.image_view_addtext);
        loadingIndicator = (AVLoadingIndicatorView)findViewById(R.id.ui_start_loading_addtext);
        canvasLayout = (RelativeLayout)findViewById(R.id.canvas_layout);
        // Decoded at full size from the path given in the "img" extra.
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmap);

        prepareLayout();
        overlayLayout = (RelativeLayout)findViewById(R.id.overlay_layout);
        fontButton = (LinearLayout)findViewById(R.id.font_btn_addtext);
        colorButton = (LinearLayout)findViewById(R.id.color_btn_addtext);
        iconButton = (LinearLayout)findViewById(R.id.icon_btn_addtext);
        sizeButton = (LinearLayout)findViewById(R.id.size_btn_addtext);
        stickerView = (TextStickerView)findViewById(R.id.sticker_view_addtext);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_addtext);
        sizeSeekBar = (DiscreteSeekBar) findViewById(R.id.size_seekbar_addtext);
        applyButton = (LinearLayout)findViewById(R.id.apply_btn_addtext);

        // getColor falls back to 0 for an entry that is not a color; textColor = colors[0] needs
        // the array to have at least one entry.
        TypedArray ta = getResources().obtainTypedArray(R.array.color_array);
        colors = new int[ta.length()];
        for (int i=0; i<ta.length(); i++)
            colors[i] = ta.getColor(i, 0);
        ta.recycle();
        textColor = colors[0];

        loadFonts("textfonts");

        bindListeners();

        // Ask for the text first; the result arrives in onActivityResult with request code 6.
        Intent intent = new Intent(TextActivity.this, AddTextActivity.class);
        intent.putExtra("img", imagePath);
        startActivityForResult(intent, 6);
    }

    /**
     * The font, color and icon buttons share the RecyclerView. Each click hides the seek bar,
     * installs a new horizontal LinearLayoutManager and swaps in a fresh adapter, while the size
     * button does the reverse. Apply and save run the same steps as the menu's done item.
     */
    public void bindListeners() {
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeSeekBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new FontAdapter(TextActivity.this, fontNames));
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeSeekBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                ColorAdapter colorAdapter = new ColorAdapter(TextActivity.this, colors, false);
                recyclerView.setAdapter(colorAdapter);
            }
        });

        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeSeekBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new IconAdapter(TextActivity.this, AppUtils.iconResIds, true));
            }
        });

        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeSeekBar();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.setLocked(true);
                new TextActivity.SaveImageTask().execute(new String[0]);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.setLocked(true);
                new TextActivity.SaveImageTask().execute(new String[0]);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
    }

    /**
     * Registers a new listener on each call. Every progress change writes the raw seek bar value
     * into textSize and applies it to the current sticker through setTextSize.
     */
    public void showSizeSeekBar() {
        recyclerView.setVisibility(View.GONE);
        sizeSeekBar.setVisibility(View.VISIBLE);
        sizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                textSize = value;
                setTextSize(textSize);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }

    /**
     * Called from onActivityResult once text arrives. It installs four corner icons, unlocks the
     * view for editing and routes sticker clicks to textSticker.
     */
    public void setupStickerView() {
        stickerView.setVisibility(View.VISIBLE);

        com.xiaopo.flying.sticker.BitmapStickerIcon deleteIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                0);
        deleteIcon.setIconEvent(new com.xiaopo.flying.sticker.DeleteIconEvent());
        com.xiaopo.flying.sticker.BitmapStickerIcon zoomIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_resize),
                3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        com.xiaopo.flying.sticker.BitmapStickerIcon flipIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                1);
        flipIcon.setIconEvent(new com.xiaopo.flying.sticker.FlipHorizontallyIconEvent());

        // Unlike the other three icons, confirmIcon gets no icon event here.
        com.xiaopo.flying.sticker.BitmapStickerIcon confirmIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.sticker_ic_confirm_white_24dp),
                2);

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, confirmIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);

        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setBackgroundColor(Color.TRANSPARENT);

        // Only this callback acts: a text sticker it reports becomes textSticker, so the font,
        // color, size and effect setters then apply to it.
        stickerView.setOnStickerOperationListener(new TextStickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    textSticker = (TextSticker)sticker;
                    stickerView.setCurrentSticker(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }
        });
    }

    public void prepareLayout() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 6) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);
            if (data != null) {
                // A missing extra gives null, which is passed on to setText as it is.
                String text = data.getStringExtra("text");
                setupStickerView();
                addTextSticker(text, textColor, fontName, iconResId, textSize);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (saved) {
            super.onBackPressed();
        } else {
            showSaveDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView. initViews runs before the footer
        // frame is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_text);
        initViews();
        frameLayout = (FrameLayout)findViewById(R.id.flFooter);
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_done_addtext) {
            stickerView.setLocked(true);
            new TextActivity.SaveImageTask().execute(new String[0]);
        }

        return true;
    }

    /**
     * Save locks the stickers and starts SaveImageTask; Close finishes without saving.
     */
    public void showSaveDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage("Save change before close window?");
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Close", null);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

        // Listeners are set on the buttons after show() so a click does not dismiss the dialog by itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFromDialog(dialog);
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardAndExit(dialog);
            }
        });
    }

    /**
     * Raw AsyncTask. doInBackground hands off to exportInBackground and onPostExecute hands off to
     * onSaveFinished; the pre and post steps run on the main thread, and the canvas is drawn in
     * the pre step.
     */
    public class SaveImageTask extends AsyncTask {
        /**
         * Written in onPreExecute on the main thread and read in the background step; AsyncTask
         * makes fields set in onPreExecute visible to doInBackground.
         */
        Bitmap screenShot;

        @Override
        protected void onPreExecute() {
            loadingIndicator.show();
            // The overlay is hidden before the draw and is shown again only if the save fails.
            overlayLayout.setVisibility(View.GONE);
            RelativeLayout content = (RelativeLayout)findViewById(R.id.canvas_layout);
            // Uses the layout's current size, so canvas_layout must already be laid out with
            // non-zero width and height. At 1080 by 1440, ARGB_8888 takes 1080 × 1440 × 4 =
            // 6,220,800 bytes.
            screenShot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            content.draw(new Canvas(screenShot));
        }

        /**
         * The same bitmap is returned as the success marker, and null signals a failed write.
         */
        protected Bitmap exportInBackground(String... paths) {
            // null when the file could not be written.
            return exportImage(screenShot) == null ? null : screenShot;
        }

        protected void onSaveFinished(Bitmap bitmap) {
            loadingIndicator.hide();
            if (bitmap == null) {
                // The file could not be written: the screen stays open with its text editable.
                overlayLayout.setVisibility(View.VISIBLE);
                stickerView.setLocked(false);
                Toast.makeText(TextActivity.this, "Could not save the image", Toast.LENGTH_LONG).show();
                return;
            }
            // Marks the activity as saved, returns RESULT_OK and closes.
            saved = true;
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because each execute call passes new String[0], which becomes the
            // varargs array itself.
            return exportInBackground((String[])params);
        }

        @Override
        protected void onPostExecute(Object object) {
            // A null result casts to null and takes the failure branch in onSaveFinished.
            onSaveFinished((Bitmap)object);
        }
    }
}
