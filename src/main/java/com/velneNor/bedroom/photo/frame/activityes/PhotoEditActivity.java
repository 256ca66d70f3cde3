/*
 * Shows a photo from the file path in the "img" extra and sends that same path to the Text,
 * Signature and Glare screens. When one of them returns, the photo is reloaded from the path.
 * Saving first shows an interstitial ad. When the ad closes, or fails to load, SaveTask runs: it
 * snapshots the canvas layout on the main thread, writes it as a PNG over the path in the
 * background, and then opens the share screen. The back key either returns to the main screen or
 * asks whether to save. The save icon is hidden while a save runs and shown again on failure or
 * when an edit returns.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.utils.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoEditActivity extends AppCompatActivity {
    /**
     * Read from the "img" extra in initViews. It is the file loaded into photoView, the file
     * saveEditedImage overwrites, and the path handed to every tool screen.
     */
    String imagePath;
    ProgressDialog progressDialog;
    RelativeLayout canvasLayout;
    ImageView photoView;
    ImageView saveButton;
    Toolbar toolbar;
    /**
     * Set only in openShareScreen; onBackPressed uses it to pick between going to the main screen
     * and showing the save dialog.
     */
    boolean shareStarted = false;
    ImageView closeButton;
    private final  String[] editOptions =  {
            "Text",
            "Glare",
            "Signature",
    };

    /**
     * Bound in setToolListeners; the save tool takes the same ad-then-save path as saveButton.
     */
    LinearLayout signatureLayout,glareLayout,textLayout,saveLayout;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Positive button of the back dialog. Unlike the save icon it starts SaveTask directly, with
     * no ad. Hiding saveButton keeps a second save from starting while this one runs;
     * openShareScreen shows the button again if the write fails.
     */
    private void onSaveConfirmed(androidx.appcompat.app.AlertDialog  dialog){
        dialog.dismiss();
        saveButton.setVisibility(View.GONE);
        new SaveTask().execute();
    }

    /**
     * Closes without writing the canvas, still reporting RESULT_OK to the caller.
     */
    private void onDiscardConfirmed(androidx.appcompat.app.AlertDialog dialog){
        dialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    // Saves the edited image in the background, then opens the share screen.
    public class SaveTask extends AsyncTask< String, Void, Bitmap> {
        /**
         * Filled in onPreExecute and read in doInBackground; AsyncTask runs onPreExecute to
         * completion first, so the field is set before the worker uses it. Its size is the
         * layout's current size: a 1080 by 1350 layout gives 1080 × 1350 × 4 = 5,832,000 bytes of
         * ARGB_8888 pixels.
         */
        Bitmap canvasBitmap;

        @Override
        protected void onPreExecute() {
            loadingIndicator.setVisibility(View.VISIBLE);

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.canvasLayout);
            // createBitmap throws IllegalArgumentException when the width or height is zero, as it
            // is before the layout has been measured.
            canvasBitmap = Bitmap.createBitmap(layout.getWidth(),layout.getHeight(),Bitmap.Config.ARGB_8888);
            // Drawing the layout captures every child view over the photo, so the saved file is
            // exactly what the canvas shows. Views are drawn here, on the main thread.
            layout.draw(new Canvas(canvasBitmap));
        }


        // null when the file could not be written.
        protected Bitmap saveImage(String... params){
            // Returns the same bitmap it wrote, so a non-null result only signals success to
            // onPostExecute.
            return saveEditedImage(canvasBitmap) == null ? null : canvasBitmap;
        }

        /**
         * Runs on the main thread after the save. It opens the share screen with request code 2
         * and finishes this activity, or, when the file could not be written, says so and stays.
         */
        protected void openShareScreen(Bitmap result ){
            // Hidden in both outcomes, since onPreExecute always showed it.
            loadingIndicator.setVisibility(View.GONE);
            if (result == null) {
                // Shown again so the user can retry after a failed write.
                saveButton.setVisibility(View.VISIBLE);
                Toast.makeText(PhotoEditActivity.this, "Could not save the image", Toast.LENGTH_LONG).show();
                return;
            }
            shareStarted = true;
            Intent shareIntent = new Intent(PhotoEditActivity.this, ShareActivity.class);
            // The share screen gets the path of the file just written, not the bitmap.
            shareIntent.putExtra("img",imagePath);
            startActivityForResult(shareIntent, 2);
            // Finishing removes this screen from the back stack, so leaving the share screen does
            // not come back here.
            finish();
        }


        @Override
        protected Bitmap doInBackground(String... strings) {
            // Runs on a worker thread and touches no views; only PNG encoding and file I/O happen
            // here.
            return saveImage(strings);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, where openShareScreen may change views.
            openShareScreen(result);
        }
    }

    /**
     * Creates AppUtils.saveDirectory if needed, replaces the file at imagePath with a PNG of the
     * bitmap, and asks the media scanner to index it. Returns the written file, or null if
     * encoding or writing fails.
     */
    private File saveEditedImage(Bitmap bitmap) {
        File saveDir = new File(AppUtils.saveDirectory);
        if(!saveDir.exists()){
            // The result of mkdirs is not checked; if the file's folder is still missing, the
            // stream below throws and the method returns null.
            saveDir.mkdirs();
        }

        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
        // A failed write returns null, with no scan broadcasts, and the caller stays on this
        // screen.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here. compress reports
            // a failed write (a full disk, say) by returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Intent scanIntent;
        // KitKat and later scan the storage root with ACTION_MEDIA_SCANNER_SCAN_FILE; older
        // versions broadcast ACTION_MEDIA_MOUNTED for the root instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            scanIntent.setData(contentUri);
        } else {
            scanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        }
        sendBroadcast(scanIntent);
        // A second broadcast, with the same action as Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, names
        // the written file itself.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(file.getAbsolutePath()))));
        return file;

    }

    /**
     * Called once from onCreate after setContentView. It sets imagePath and every view field that
     * the listeners and SaveTask later read.
     */
    public void initViews() {
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loader);
        // Null when the caller passed no "img" extra; the Glide load and every tool screen then
        // receive null.
        imagePath = getIntent().getStringExtra("img");
        toolbar = (Toolbar)findViewById( R.id.toolbar );
        setSupportActionBar(toolbar);

        signatureLayout = (LinearLayout) findViewById(R.id.action_signature);
        glareLayout = (LinearLayout) findViewById(R.id.action_glare);
        saveLayout = (LinearLayout) findViewById(R.id.action_save);
        textLayout = (LinearLayout) findViewById(R.id.action_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Finds the toolbar's title view by matching its text with getTitle() and gives it the
        // script font. The match happens before setTitle below, while the view still shows the
        // activity's own title.
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            View view = toolbar.getChildAt(index);
            if (view instanceof TextView) {
                TextView toolbarTextView = (TextView) view;
                Typeface customFont = Typeface.createFromAsset( getAssets(), "fonts/DancingScript-Regular.otf" );
                if (toolbarTextView.getText().equals(getTitle())) {
                    toolbarTextView.setTypeface(customFont);
                    break;
                }
            }
        }
        getSupportActionBar().setTitle("Edit Photo");



        // The navigation arrow and the close icon both call AppUtils.closeActivity and skip the
        // save dialog that the back key shows.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.closeActivity(PhotoEditActivity.this);

            }
        });

        photoView = (ImageView) findViewById(R.id.photoView);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasLayout);

        // Disk and memory caches are both bypassed, so each load reads the file as it is now; the
        // same path is overwritten by the tool screens and by saving.
        Glide.with(this).load(imagePath).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bm, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                photoView.setImageBitmap(bm);

                final Drawable drawable = photoView.getDrawable();
                final Rect bounds = drawable.getBounds();
                int bw = bounds.width();
                int bh = bounds.height();
                int iw = drawable.getIntrinsicWidth();
                int ih = drawable.getIntrinsicHeight();
            }
        });

        // Must follow the four findViewById calls above, because setToolListeners dereferences
        // those layouts.
        setToolListeners();
        closeButton = (ImageView) findViewById(R.id.action_close);
        saveButton = (ImageView) findViewById(R.id.action_done);
        // The save icon shows an ad first; saving starts from the ad listener in showAd.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.closeActivity(PhotoEditActivity.this);
            }
        });
    }

    public void setToolListeners() {

        signatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three tools share request code 3, so onActivityResult reloads the photo the
                // same way for each.
                Intent intent = new Intent(PhotoEditActivity.this, SignatureActivity.class);
                intent.putExtra("img",imagePath);
                startActivityForResult(intent, 3);

            }
        });

        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhotoEditActivity.this, TextActivity.class);
                intent.putExtra("img",imagePath);
                startActivityForResult(intent, 3);


            }
        });

        glareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhotoEditActivity.this, GlareActivity.class);
                // Glare also gets the decoded bitmap through a static setter; decodeFile returns
                // null when the file cannot be decoded.
                GlareActivity.setSourceBitmap(BitmapFactory.decodeFile(imagePath));
                intent.putExtra("img",imagePath);
                startActivityForResult(intent, 3);
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is built fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_edit);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // After a share has started, back opens the main screen with a fade and closes this one;
        // otherwise the user is asked whether to save.
        if (shareStarted) {
            startActivity(new Intent(PhotoEditActivity.this, main.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            setResult(RESULT_OK);
            finish();
        } else {
            showSaveDialog();
        }
    }

    /**
     * The buttons get null listeners first and are rebound after show(), because getButton returns
     * null until the dialog is shown. Listeners set this way do not close the dialog on their own,
     * so each handler dismisses it.
     */
    public void showSaveDialog(){
        final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("" + getString(R.string.app_name));
        alertDialogBuilder.setMessage("Save change before close window?");
        alertDialogBuilder.setPositiveButton("Save", null);
        alertDialogBuilder.setNegativeButton("Back", null);
        final androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveConfirmed(dialog);
            }
        });    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDiscardConfirmed(dialog);
            }
        });
    }


    /**
     * Opened from the menu's about item. setCancelable(false) forces a choice: rate opens this
     * package's store page, and cancel hides saveButton and starts SaveTask with no ad. Button
     * colours are set after show() because getButton returns null before it.
     */
    public void showRateDialog(){
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.new_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        TextView info_text = (TextView) promptsView.findViewById(R.id.info_text);
        info_text.setText("Love "+getResources().getString(R.string.app_name)+"?");
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Rate 5 star", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                saveButton.setVisibility(View.GONE);
                                new SaveTask().execute();

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.cancel));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green));

    }

    /**
     * Each call builds a new progress dialog and a new interstitial. A loaded ad is shown; closing
     * it, or a failed load, dismisses the progress dialog and starts SaveTask. Either way the save
     * runs once the ad step ends.
     */
    public void showAd() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Showing Ad....");
        progressDialog.setCancelable(false);

        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.IntersAdmob));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                progressDialog.dismiss();
                new SaveTask().execute();

            }

            @Override
            public void onAdFailedToLoad(int i) {

                super.onAdFailedToLoad(i);
                progressDialog.dismiss();
                new SaveTask().execute();
            }

            @Override
            public void onAdLoaded() {
                progressDialog.show();
                // The progress message stays up for 700 ms before the ad replaces it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        interstitialAd.show();
                    }
                }, 700);

            }
        });

        interstitialAd.loadAd(adRequest);
    }



    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, so any selection is consumed, including ids other than
        // action_about.
        if (item.getItemId() == R.id.action_about) {

            showRateDialog();

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Code 2 is the share screen; its return only shows the save icon.
            if (requestCode == 2) {
                saveButton.setVisibility(View.VISIBLE);
            }else if (requestCode==3){
                saveButton.setVisibility(View.VISIBLE);
                // The Signature, Text and Glare screens all receive imagePath, write their result
                // back to it and return with code 3, so reloading from that path shows it.
                Glide.with(this).load(imagePath).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bm, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        photoView.setImageBitmap(bm);

                        final Drawable drawable = photoView.getDrawable();
                        final Rect bounds = drawable.getBounds();
                        int bw = bounds.width();
                        int bh = bounds.height();
                        int iw = drawable.getIntrinsicWidth();
                        int ih = drawable.getIntrinsicHeight();
                    }
                });

            }else if(requestCode == 4){
                setResult(RESULT_OK);
                finish();

            }

        }
    }
}
