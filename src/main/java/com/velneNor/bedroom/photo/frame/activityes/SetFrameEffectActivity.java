/*
 * Shows a frame drawable with photo slots laid over it, lets the user fill each slot with a picked
 * image, and hands the composed picture on to other screens. In onCreate the "img" extra sets
 * frameIndex before loadFrames, which waits for layout and then builds the slots from a JSON asset
 * scaled to the holder size. Tapping an empty slot starts MainActivity; pendingFrameIndex
 * remembers which slot gets the image when the result comes back. The buttons capture the canvas
 * and pass it through static setSourceBitmap setters, or save it as a PNG and open
 * PhotoEditActivity. The static previewBitmap is shown when an IMP_CODE result returns.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velneNor.ImageTouchListener;
import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.adapter.FrameAdapter;
import com.velneNor.bedroom.photo.frame.utils.FrameInfo;
import com.velneNor.bedroom.photo.frame.utils.Global;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFrameEffectActivity extends AppCompatActivity implements FrameAdapter.FrameSelectListener {

    /**
     * Request code used by the tool, glare and sticker screens; a RESULT_OK with this code puts
     * previewBitmap into the main image.
     */
    private static final int IMP_CODE = 3;
    public static boolean adShown = false;
    /**
     * Static, so it outlives this activity instance; written through setPreviewBitmap and read in
     * onActivityResult.
     */
    public static Bitmap previewBitmap = null;
    /**
     * Path of the last PNG written by saveBitmap, or empty after a failed write; SaveBitmapTask
     * reads it to choose between the editor and an error toast.
     */
    public static String savedPath = "";
    private final int frameRequestCode = 1;
    private Menu optionsMenu;
    private RecyclerView frameList;
    Global globalState;
    /**
     * Suffix that names both the frame drawable and the JSON key, e.g. "3" gives drawable frame3
     * and array "frame3".
     */
    String frameIndex;
    /**
     * frameLarray, frame_rlt, isFilled and frameImages are parallel arrays indexed by slot; each
     * slot nests frameImages[i] in frameLarray[i] in frame_rlt[i].
     */
    private RelativeLayout[] frameLarray;
    private FrameLayout[] frame_rlt;
    /**
     * True once a picked image has been loaded into that slot; filled slots ignore further taps.
     */
    private boolean[] isFilled;
    FrameLayout rootLayout;
    View clickedView;
    String imagePath;
    String savedFilePath;
    /**
     * Last pointer position, so each move event only applies the change since the previous one.
     */
    private float lastX;
    private float lastY;
    ImageView overlayImage;
    private ImageView[] frameImages;
    private FrameLayout frameHolder;
    AVLoadingIndicatorView pb;
    private ImageView mainImageView;
    private LinearLayout toolButton;
    private LinearLayout effectButton;
    private LinearLayout stickerButton;
    private LinearLayout adButton;
    ProgressDialog adProgressDialog;
    private RelativeLayout canvasLayout;
    private ArrayList<View> viewList = new ArrayList<>();
    int selectedPosition = 1;
    boolean ready = true;
    /**
     * Slot tapped before the picker was started; stays -1 until the first tap and is used as the
     * index when request 1 returns.
     */
    private int pendingFrameIndex = -1;
    /**
     * Id of the finger that started the drag, so moves keep following it even if pointer indices
     * shift.
     */
    private int activePointerId = -1;
    ArrayList<String> pathList = new ArrayList<>();
    FrameInfo frameInfo = new FrameInfo();
    ArrayList<FrameInfo> frameInfos = new ArrayList<>();
    boolean isSaved = false;

    /**
     * mapVectors applies the view's scale and rotation but not its translation, so the delta is
     * turned into the view's frame before being added. With no rotation and scale 2, dx=10, dy=-4
     * moves the view by 20 and -8.
     */
    private static void translateView(View view, float dx, float dy) {
        float[] mappedPoint = new float[]{dx, dy};
        view.getMatrix().mapVectors(mappedPoint);

        view.setTranslationX(view.getTranslationX() + mappedPoint[0]);
        view.setTranslationY(view.getTranslationY() + mappedPoint[1]);
    }

    public static void setPreviewBitmap(Bitmap x) {
        previewBitmap = x;
    }

    /**
     * Writes the captured bitmap off the main thread, then opens the editor on the main thread;
     * the bitmap is captured by the caller because captureCanvas reads views.
     */
    public class SaveBitmapTask extends AsyncTask {

        Bitmap canvasBitmap;

        public SaveBitmapTask(Bitmap canvasBitmap) {
            this.canvasBitmap = canvasBitmap;
        }

        @Override
        protected void onPreExecute() {
            pb.show();
        }

        /**
         * The result travels through the static savedPath, so this always returns null.
         */
        protected Bitmap saveCanvas(String... params) {

            saveBitmap(canvasBitmap, false);

            return null;
        }

        /**
         * Runs on the main thread after the save, so savedPath already holds the new file, or is
         * empty when the save failed.
         */
        protected void openEditor(Bitmap bmp) {
            if (SetFrameEffectActivity.savedPath.isEmpty()) {
                pb.hide();
                Toast.makeText(SetFrameEffectActivity.this, "Could not save the image", Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent=new Intent(SetFrameEffectActivity.this, PhotoEditActivity.class);
            intent.putExtra("img", SetFrameEffectActivity.savedPath);

            startActivityForResult(intent,4);

            pb.hide();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Callers pass new String[0], which becomes the params array itself, so the cast
            // holds.
            return saveCanvas((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            openEditor((Bitmap) o);

        }
    }

    /**
     * Writes to <external storage>/<app name>/<current millis>.png; the millisecond name keeps
     * separate saves apart. mkdir creates only the last directory level.
     */
    private void saveBitmap(Bitmap bmp, boolean isOPenVedio) {
        try {

            File mydir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!mydir.exists()) {
                mydir.mkdir();
            }
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + System.currentTimeMillis() + ".png");
            String savedFileLocation = file.toString();
            OutputStream outStream = new FileOutputStream(savedFileLocation);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();


            // Broadcasts a media scan for the new file so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);


            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.toByteArray();
            // Set only after the write succeeds; an IOException empties it.
            savedPath = savedFileLocation;
            // Only with the flag set is the path also kept in savedFilePath, which the tool,
            // effect and sticker buttons send as the "img" extra; the calls in this class pass
            // false.
            if (isOPenVedio) {
                savedFilePath = savedPath;
                Log.d("", "saveBitmap: " + savedFilePath);

            }

        } catch (IOException e) {
            e.printStackTrace();
            savedPath = "";
        }
    }

    /**
     * Positive dialog action: closes the dialog and saves the current canvas, which then opens the
     * editor.
     */
    private void saveAndContinue(AlertDialog alertDialog) {
        alertDialog.dismiss();

        new SaveBitmapTask(captureCanvas()).execute(new String[0]);

    }

    /**
     * Negative dialog action: leaves with RESULT_OK without saving.
     */
    private void dismissAndFinish(AlertDialog alertDialog) {
        alertDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sets up the vertical frame list, hidden at first, with an adapter sized to the screen, and
     * binds the four bottom buttons and the loading indicator. Runs from onCreate and again on
     * request 22, which builds a new adapter each time.
     */
    private void setupViews() {

        int screenHeight = 0;
        Bundle bundle = getIntent().getExtras();
        // Defaults to 0 when the extra is absent, replacing the field's initial 1.
        selectedPosition = getIntent().getIntExtra("position", 0);

        canvasLayout = (RelativeLayout) findViewById(R.id.rllSS);

        frameList = (RecyclerView) findViewById(R.id.frameRecycler);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        frameList.setLayoutManager(layoutManager);
        frameList.setVisibility(View.GONE);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        final int width = metrics.widthPixels;
        FrameAdapter frameAdapter = new FrameAdapter(getApplicationContext(), this, true);
        frameAdapter.setScreenSize(width, screenHeight);
        frameList.setAdapter(frameAdapter);

        toolButton = (LinearLayout) findViewById(R.id.spinner);
        adButton = (LinearLayout) findViewById(R.id.ad);
        effectButton = (LinearLayout) findViewById(R.id.removeaddsl);
        stickerButton = (LinearLayout) findViewById(R.id.btn);

        this.pb = (AVLoadingIndicatorView) findViewById(R.id.pb);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


        BitmapFactory.decodeFile(imagePath, options);

    }

    /**
     * The tool, effect and sticker buttons pass a fresh canvas capture through the target's static
     * setSourceBitmap before starting it with IMP_CODE; the ad button goes through showAdThenEdit.
     */
    private void setupButtons() {


        toolButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                Intent i = new Intent(SetFrameEffectActivity.this, ToolActivity.class);
                i.putExtra("img", savedFilePath);
                ToolActivity.setSourceBitmap(captureCanvas());
                startActivityForResult(i, IMP_CODE);


            }

        });

        effectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                Intent i = new Intent(SetFrameEffectActivity.this, GlareActivity.class);

                GlareActivity.setSourceBitmap(captureCanvas());



                i.putExtra("img", savedFilePath);

                startActivityForResult(i, IMP_CODE);


            }

        });
        adButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAdThenEdit();

            }

        });
        stickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetFrameEffectActivity.this, StickerViewActivity.class);


                StickerViewActivity.setSourceBitmap(captureCanvas());


                intent.putExtra("img", savedFilePath);
                startActivityForResult(intent, IMP_CODE);

            }
        });
    }

    @Override
    public void onFrameSelected(int position, boolean isLast) {
        frameIndex = String.valueOf(position + 1);
    }



    View.OnClickListener frameSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Finds the tapped slot by identity; if nothing matches, i stays 0.
            clickedView = v;
            int i = 0;

            for (int n = 0; n < frameImages.length; n++) {
                if (frameImages[n] == v) {
                    i = n;
                }
            }
            System.out.println("clicked on frame::::::" + i);
            if (!isFilled[i]) {
                System.out.println("clicked on frame::::::false");
                Intent intent = new Intent(SetFrameEffectActivity.this, MainActivity.class);
                intent.putExtra("isFromFrame", true);
                startActivityForResult(intent, 1);
                // Set after the start call; the result comes back on the main thread later, so the
                // index is in place when onActivityResult reads it.
                pendingFrameIndex = i;

            }
        }
    };

    // Drags the image of the touched frame slot by the pointer movement.
    View.OnTouchListener frameTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int i = 0;

            // Slot lookup by identity among the outer layouts; defaults to slot 0.
            for (int n = 0; n < frame_rlt.length; n++) {
                if (frame_rlt[n] == view) {
                    i = n;
                }
            }
            switch (event.getAction() & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    System.out.println("Dragging ACTION_DOWN.....");
                    activePointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_UP:
                    System.out.println("Dragging ACTION_UP.....");
                    break;
                case MotionEvent.ACTION_MOVE:
                    System.out.println("Dragging ACTION_MOVE.....");
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    // -1 means the tracked finger is not in this event, so the move is skipped.
                    if (pointerIndex != -1) {
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        // With last 100,50 and now 112,47 the slot image moves by 12 and -3.
                        translateView(frameImages[i], x - lastX, y - lastY);
                        lastX = x;
                        lastY = y;
                    }
                    break;
                default:
                    break;
            }
            // Returning true keeps the move and up events coming to this listener.
            return true;
        }
    };


    /**
     * Hides the frame list, then copies the drawing cache with createBitmap, because disabling the
     * cache right after releases it.
     */
    public Bitmap captureCanvas() {
        frameList.setVisibility(View.GONE);


        canvasLayout.setDrawingCacheEnabled(true);
        canvasLayout.buildDrawingCache(true);
        canvasLayout.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(canvasLayout.getDrawingCache());
        canvasLayout.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Button listeners are set after show because getButton returns the buttons only then; with
     * custom listeners the dialog stays open until a helper dismisses it.
     */
    public void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Save change before close app?");
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Back", null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndContinue(dialog);
            }
        });
        Button back = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAndFinish(dialog);
            }
        });
    }

    // Slot coordinates in the JSON are given for an 800x480 frame and scaled to the holder size.
    public void loadFrames() {
        // Clears the slots of a previously loaded frame.
        frameHolder.removeAllViews();

        // Waits for a layout pass so frameHolder has nonzero width and height. The listener
        // removes itself only after a successful build, so a JSONException lets it run again on
        // the next layout.
        mainImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    JSONObject obj = new JSONObject(readDimensionsJson());
                    JSONObject dimensions = obj.getJSONObject("dimensions");


                    // A missing key throws JSONException, which is caught, leaving no slots.
                    JSONArray array = dimensions.getJSONArray("frame" + frameIndex);
                    frameLarray = new RelativeLayout[array.length()];
                    frameImages = new ImageView[array.length()];
                    frame_rlt = new FrameLayout[array.length()];
                    isFilled = new boolean[array.length()];

                    for (int i = 0; i < array.length(); i++) {
                        frameImages[i] = new ImageView(SetFrameEffectActivity.this);
                        frame_rlt[i] = new FrameLayout(SetFrameEffectActivity.this);
                        frameLarray[i] = new RelativeLayout(SetFrameEffectActivity.this);

                        int x = array.getJSONObject(i).getInt("x");
                        int y = array.getJSONObject(i).getInt("y");
                        int h = array.getJSONObject(i).getInt("h");
                        int w = array.getJSONObject(i).getInt("w");
                        frameImages[i].setImageResource(R.drawable.add);

                        frameImages[i].setBackgroundColor(Color.WHITE);


                        frameImages[i].setOnClickListener(frameSelectionListener);

                        // Multiply first, then integer divide: a 1080x648 holder with w=400, h=240
                        // gives 540x324, and x=200, y=120 places the slot at 270, 162.
                        FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(
                                        frameHolder.getWidth() * w / 800,
                                        frameHolder.getHeight() * h / 480);
                        frameLarray[i].setLayoutParams(params);

                        frameImages[i].setLayoutParams(params);

                        frameLarray[i].setX(frameHolder.getWidth() * x / 800);
                        frameLarray[i].setY(frameHolder.getHeight() * y / 480);



                        //Add frame layout
                        frameHolder.addView(frame_rlt[i]);

                        frame_rlt[i].addView(frameLarray[i]);
                        frameLarray[i].addView(frameImages[i]);
                    }
                    // removeGlobalOnLayoutListener is the pre-API-16 name of the same call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mainImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the whole asset as UTF-8 in one buffer sized from available(); returns null on
     * IOException.
     */
    public String readDimensionsJson() {
        String json = null;
        try {
            InputStream is = getAssets().open("frame_dimensions.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Both the closed and the failed-to-load paths dismiss the progress dialog and save the
     * canvas, so the editor opens whether or not the ad shows. On load, the dialog shows for 700
     * ms before the ad.
     */
    public void showAdThenEdit() {

        adProgressDialog = new ProgressDialog(this);
        adProgressDialog.setMessage("Showing Ad....");
        adProgressDialog.setCancelable(false);

        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.mainIntAd));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adProgressDialog.dismiss();
                new SaveBitmapTask(captureCanvas()).execute(new String[0]);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adProgressDialog.dismiss();
                new SaveBitmapTask(captureCanvas()).execute(new String[0]);
            }

            @Override
            public void onAdLoaded() {
                adProgressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adProgressDialog.dismiss();
                        interstitialAd.show();
                    }
                }, 700);

            }
        });
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {

            // Request 22 stores the returned image path and reruns setupViews.
            if (requestCode == 22) {
                if (data != null) {
                    this.imagePath = data.getStringExtra("img");

                    setupViews();


                }
            }
            // Request 1 returns from the slot picker; the image at "filePath" goes into the
            // pending slot through Glide, which marks it filled and makes it draggable. Any
            // exception is logged and the slot stays empty.
            if (requestCode == 1) {
                if(data == null){
                    return;
                }
                try {
                    Bundle bundle;
                    if ((bundle = data.getExtras()) != null && data.getExtras().containsKey("filePath")) {
                        String temp_path = bundle.getString("filePath");
                        File cameraImg = new File(temp_path);

                        Glide.with(this).load(cameraImg.getPath()).into(frameImages[pendingFrameIndex]);


                        isFilled[pendingFrameIndex] = true;
                        frameImages[pendingFrameIndex].setOnTouchListener(new ImageTouchListener());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (requestCode == 2) {

                if (data == null) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            else if (requestCode==IMP_CODE){

                Log.d("", "onActivityResult: "+previewBitmap);
                mainImageView.setImageBitmap(previewBitmap);



            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open frame list; only then does it ask about saving.
        if (frameList.getVisibility() == View.VISIBLE) {
            frameList.setVisibility(View.GONE);
        } else {
            showSaveDialog();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_set_frame_effect);
        globalState = (Global) getApplication();
        rootLayout = (FrameLayout) findViewById(R.id.abx);
        overlayImage = (ImageView) findViewById(R.id.watermark);
        frameHolder = (FrameLayout) findViewById(R.id.frameContainer);
        mainImageView = (ImageView) findViewById(R.id.img);

        if (getIntent().getExtras() != null) {
            frameIndex = getIntent().getExtras().getString("img");
            // getIdentifier returns 0 when no drawable named "frame"+frameIndex exists.
            mainImageView.setImageResource(getResources().getIdentifier("frame" + frameIndex, "drawable", getPackageName()));
            // Only registers the layout listener; the slots appear after the first layout pass.
            loadFrames();
        }



        setupViews();
        setupButtons();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frame_activity, menu);
        optionsMenu = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Swaps that item's view for a spinner; every item is reported as handled.
        if (item.getItemId() == R.id.action_progress) {
            item.setActionView(new ProgressBar(this));
        }
        return true;
    }

}
