/*
 * Start screen of the app. On creation it stores the screen size in DisplayInfo, takes the Global
 * application object, wires the menu tiles, asks for storage and camera permissions on Android 6.0
 * and later, and starts loading an interstitial ad. The tiles open ChooseFrame or
 * DownloadActivity, share a store link through a chooser, or open store pages with a web fallback.
 * onActivityResult turns the file at tvImagePath (request 111) or a returned Uri (request 222)
 * into a bitmap stored in Global. Back shows an exit dialog whose Exit button sends the user to
 * the home screen and finishes.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.utils.DisplayInfo;
import com.velneNor.bedroom.photo.frame.utils.FileUtils;
import com.velneNor.bedroom.photo.frame.utils.Global;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class main extends AppCompatActivity {
    private Button btnPromoApp;
    Global global;
    LinearLayout llDwnld;
    LinearLayout llEdit;
    LinearLayout llFrames;
    LinearLayout llRate;
    LinearLayout llShare;
    /**
     * Parsed as a Uri in onActivityResult for request 111, so it must hold a path or file Uri by
     * the time that result arrives.
     */
    String tvImagePath;
    File tvImg;
    Bitmap tvImgBitmap;

    private void dismissDialog(AlertDialog dialog) {
        dialog.dismiss();
    }

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager or no active network gives false. The string "connectivity" is the value
     * of Context.CONNECTIVITY_SERVICE.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the permission to list when it is not granted, and returns false only when it is
     * missing and the system says no rationale should be shown, which on Android is the case
     * before the first request and after the user has chosen not to be asked again. A granted
     * permission returns true and is not added.
     */
    @SuppressLint({"NewApi"})
    private boolean addIfNotGranted(List<String> list, String str) {
        if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
            list.add(str);
            if (!shouldShowRequestPermissionRationale(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the HOME intent as a new task, then finishes
     * with RESULT_OK.
     */
    private void onExitConfirmed(AlertDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Collects every missing permission and, if there is at least one, requests them all in one
     * call with request code 124. permissionLabels gathers a readable name for each permission
     * whose addIfNotGranted call returned false, and both branches below make the same request.
     */
    @SuppressLint({"NewApi"})
    private void checkPermissions() {
        List permissionLabels = new ArrayList();
        List missingPermissions = new ArrayList();
        if (!addIfNotGranted(missingPermissions, "android.permission.READ_EXTERNAL_STORAGE")) {
            permissionLabels.add("Read Storage");
        }
        if (!addIfNotGranted(missingPermissions, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            permissionLabels.add("Write Storage");
        }
        if (!addIfNotGranted(missingPermissions, "android.permission.CAMERA")) {
            permissionLabels.add("Camera");
        }
        if (missingPermissions.size() > 0) {
            if (permissionLabels.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions((String[]) missingPermissions.toArray(new String[missingPermissions.size()]), 124);
                }
                return;
            }
            requestPermissions((String[]) missingPermissions.toArray(new String[missingPermissions.size()]), 124);
        }
    }

    /**
     * Finds the tiles and attaches their click handlers; btnPromoApp is looked up in onCreate, so
     * this must run after that lookup.
     */
    public void setupClickListeners() {
        this.llDwnld = (LinearLayout) findViewById(R.id.ll_dwnld);
        this.llEdit = (LinearLayout) findViewById(R.id.ll_edit);
        this.llFrames = (LinearLayout) findViewById(R.id.ll_frames);
        this.llShare = (LinearLayout) findViewById(R.id.ll_share);
        this.llRate = (LinearLayout) findViewById(R.id.ll_rate);
        this.llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        this.llFrames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent frameIntent = new Intent(main.this, ChooseFrame.class);
                startActivity(frameIntent);
            }
        });
        this.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The share text carries a store web link built from this app's package name;
                    // any exception while starting the chooser is ignored.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.SUBJECT", main.this.getResources().getString(R.string.app_name));
                    intent.putExtra("android.intent.extra.TEXT", "\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=" + main.this.getApplicationContext().getPackageName() + " \n\n");
                    main.this.startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception ignored) {
                }
            }
        });
        this.llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the market: scheme first; if no app can handle it, the
                // ActivityNotFoundException branch opens the same page as an http link instead.
                Uri marketUri = Uri.parse("market://details?id=" + main.this.getApplicationContext().getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", marketUri);
                // The store opens in its own task and leaves no history entry here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    main.this.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    main.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + main.this.getApplicationContext().getPackageName())));
                }
            }
        });
        this.btnPromoApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same market-then-web pattern as the rate tile, but for a fixed package rather
                // than this app's own.
                Uri marketUri = Uri.parse("market://details?id=com.naturephotoeditor.nature.photo.frame");
                Intent intent = new Intent("android.intent.action.VIEW", marketUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    main.this.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    main.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.naturephotoeditor.nature.photo.frame")));
                }
            }
        });
        this.llDwnld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.this.startActivity(new Intent(main.this, DownloadActivity.class));
            }
        });
    }

    /**
     * The listeners are attached after show() because the buttons exist only then. The positive button
     * only closes the dialog, and the negative one leaves via onExitConfirmed.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Save change before close app?");
        builder.setPositiveButton("No", null);
        builder.setNegativeButton("Exit", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.this.dismissDialog(dialog);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.this.onExitConfirmed(dialog);
            }
        });
    }

    /**
     * Loads an interstitial whose unit id comes from the ad_int string resource. The
     * non-cancelable progress dialog appears only after the ad has loaded, stays for 700 ms, and
     * is dismissed just before the ad is shown; closing the ad or a failed load also dismisses it.
     */
    public void showAd() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Showing Ad....");
        progressDialog.setCancelable(false);
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.ad_int));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                progressDialog.dismiss();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                progressDialog.dismiss();
            }

            @Override
            public void onAdLoaded() {
                progressDialog.show();
                // Give the progress dialog a moment on screen before showing the ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        interstitial.show();
                    }
                }, 700);
            }
        });
        interstitial.loadAd(adRequest);
    }

    /**
     * Only RESULT_OK results are handled: request 111 reads the file at tvImagePath, request 222
     * decodes the returned Uri through Glide, and request 2 with no data intent finishes this
     * screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                try {
                    final Uri imageUri = Uri.parse(this.tvImagePath);
                    File file = new File(imageUri.getPath());
                    try {
                        // Opening and closing a stream checks that the file can be read; a
                        // FileNotFoundException ends the handling with no toast.
                        new FileInputStream(file).close();
                        // Asks the media scanner to index the file; the completion callback does
                        // nothing.
                        MediaScannerConnection.scanFile(this, new String[]{imageUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                        System.err.println("Image Path =====>" + imageUri);
                        File imageFile = new File(file.getAbsolutePath());
                        Uri.fromFile(imageFile);
                        if (imageFile.exists()) {
                            this.tvImgBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            Matrix matrix = new Matrix();
                            // The identity Matrix gives a same-size bitmap built from the decoded
                            // one with filtering on; if decodeFile returns null, getWidth throws
                            // and the outer catch prints the stack trace.
                            this.global.setBitmap(Bitmap.createBitmap(this.tvImgBitmap, 0, 0, this.tvImgBitmap.getWidth(), this.tvImgBitmap.getHeight(), matrix, true));
                            return;
                        }
                        Toast.makeText(getApplicationContext(), "Problem in file", Toast.LENGTH_LONG).show();
                    } catch (FileNotFoundException ignored) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 222) {
                Uri data = intent.getData();
                try {
                    // The Uri is turned into a File first; Glide delivers the bitmap later in
                    // onResourceReady, so Global may not hold it yet when onActivityResult
                    // returns.
                    this.tvImg = FileUtils.getFileFromUri(this, data);
                    Glide.with(this).load(this.tvImg).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation animation) {
                            Uri.fromFile(main.this.tvImg);
                            main.this.global.setBitmap(bitmap);
                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (requestCode == 2 && intent == null) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always shows the exit dialog.
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Must be found before setupClickListeners runs, because that method attaches a listener
        // to it.
        this.btnPromoApp = (Button) findViewById(R.id.btnPromoApp);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen size goes into static DisplayInfo fields so that other code can read it.
        DisplayInfo.screenHeight = displayMetrics.heightPixels;
        DisplayInfo.screenWidth = displayMetrics.widthPixels;
        // The cast requires the manifest's application class to be Global or a subclass of it;
        // otherwise it throws ClassCastException.
        this.global = (Global) getApplication();
        setupClickListeners();
        // checkSelfPermission and requestPermissions exist only from API 23, so the call is
        // guarded here and the helpers carry the NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        // The ad load starts each time this activity is created.
        showAd();
    }
}
