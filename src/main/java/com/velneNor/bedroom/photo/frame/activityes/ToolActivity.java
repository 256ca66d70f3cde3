/*
 * Lets the user adjust the brightness, contrast and saturation of a static source bitmap shown in
 * a StyleImageView, then hands the adjusted image back to SetFrameEffectActivity. A tab strip,
 * driven by a pager that has no page views, picks which one of three seek bars is visible. Each
 * bar's listener pushes its value into the image view, which holds the current settings. Saving
 * runs ImageSaveTask, which snapshots the image view, stores the snapshot as the preview, sets
 * RESULT_OK and finishes. setSourceBitmap must be called before the activity is created, because
 * initViews reads the static field once, and back presses show a save-or-close dialog until a save
 * has completed.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;

import it.chengdazhi.styleimageview.StyleImageView;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ToolActivity extends AppCompatActivity {
    /**
     * Tab titles, indexed by tab position: 0 brightness, 1 contrast, 2 saturation, matching the
     * branches in onTabSelected and the labels built in getTabView.
     */
    private final String[] adjustmentNames = {"Brightness", "Contrast", "Saturation"};
    /**
     * Static, so a caller can set it through setSourceBitmap before starting this activity; it is
     * shared by every instance and is read only in initViews.
     */
    public static Bitmap sourceBitmap;
    /**
     * Set true only in ImageSaveTask.onPostExecute; while it is false, onBackPressed shows the
     * save dialog instead of leaving.
     */
    public boolean allowExit = false;
    AVLoadingIndicatorView avLoadingIndicatorView;
    TextView brightnessRange;
    FrameLayout container;
    DiscreteSeekBar contrast;
    ImageView imgClose;
    ImageView imgSave;
    LinearLayout llControls;
    LinearLayout llTool;
    RelativeLayout llToolFilter;
    private TabLayout tabLayout;
    FramePagerAdapter tabPagerAdapter;
    int tabPosition = 0;
    Toolbar toolbar;
    DiscreteSeekBar tvBrightness;
    StyleImageView tvImageToolPart1;
    DiscreteSeekBar tvSaturation;
    ViewPager tvViewPart1Fragment;

    /**
     * Pager adapter that supplies only tab titles and tab views; getCount fixes the pager, and
     * therefore the tab strip, at three pages, so adjustmentNames and AppUtils.tabIcons each need
     * at least three entries and the three branches of onTabSelected must stay in step with it.
     */
    private class FramePagerAdapter extends PagerAdapter {
        Context context;
        public final int count = 3;
        String[] titles;

        public FramePagerAdapter(Context context, String[] titles) {
            this.context = context;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return ToolActivity.this.adjustmentNames[i];
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        // The pager only drives the tab strip; its pages carry no views.
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            return  null;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            destroyItem((View) viewGroup, i, obj);
        }

        @Override
        public void destroyItem(View view, int i, Object obj) {
            throw new UnsupportedOperationException("Required method destroyItem was not overridden");
        }

        /**
         * Inflates custom_tab without a parent and fills its label and icon for position i;
         * setupTabs attaches the result as that tab's custom view.
         */
        public View getTabView(int i) {
            View view = LayoutInflater.from(ToolActivity.this).inflate(R.layout.custom_tab, null);
            ((TextView) view.findViewById(R.id.tv_txt_view)).setText(ToolActivity.this.adjustmentNames[i]);
            ((ImageView) view.findViewById(R.id.tabImage)).setImageResource(AppUtils.tabIcons[i]);
            return view;
        }
    }

    /**
     * The snapshot is taken in onPreExecute on the UI thread, doInBackground only passes it on,
     * and onPostExecute publishes it and closes the screen.
     */
    public class ImageSaveTask extends AsyncTask<String, String, Bitmap> {
        Bitmap capture;

        @Override
        protected void onPreExecute() {
            // The loading indicator is shown before the capture and hidden again in onPostExecute.
            ToolActivity.this.avLoadingIndicatorView.show();
            capture = ToolActivity.this.captureBitmap();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Returns the bitmap captured in onPreExecute; no other work runs on the background
            // thread.
            return capture;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ToolActivity.this.avLoadingIndicatorView.hide();
            ToolActivity.this.allowExit = true;
            SetFrameEffectActivity.adShown = false;
            // The preview was captured on the UI thread in onPreExecute, from the image view as it
            // looked when the save started.
            SetFrameEffectActivity.setPreviewBitmap(bitmap);
            // The result is set before finish so that it is delivered to the activity that started
            // this one.
            ToolActivity.this.setResult(RESULT_OK);
            ToolActivity.this.finish();
        }
    }

    /**
     * Stores only a reference to the caller's bitmap, and must be called before this activity is
     * created because initViews reads the field once.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Installs the toolbar as the action bar with an up arrow, then applies the script font to the
     * first toolbar child whose text equals the activity title; the loop stops at that match, and
     * when no child matches no font is set.
     */
    private void initActionBar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View childAt = this.toolbar.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DancingScript-Regular.otf");
                if (textView.getText().equals(getTitle())) {
                    textView.setTypeface(typeface);
                    break;
                }
            }
        }
        getSupportActionBar().setTitle("Tools");
        // The up arrow goes through AppUtils.handleClose, the same path as the close icon, rather
        // than through onBackPressed's save dialog.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.handleClose(ToolActivity.this);
            }
        });
    }

    /**
     * Binds the views and sets the starting style: brightness 25, contrast 1.5, mode 0 and
     * saturation 1.5, each applied with its own updateStyle call, before the bars are synced to
     * those values.
     */
    public void initViews() {
        initActionBar();
        this.imgSave = (ImageView) findViewById(R.id.tv_shwSave);
        this.imgClose = (ImageView) findViewById(R.id.tv_imgviewClose);
        this.tvImageToolPart1 = (StyleImageView) findViewById(R.id.tv_image_tool_part1);
        this.avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avLoadingIndicatorView);
        this.llToolFilter = (RelativeLayout) findViewById(R.id.layout_filter);
        this.llTool = (LinearLayout) findViewById(R.id.tv_ll_tool);
        this.tvSaturation = (DiscreteSeekBar) findViewById(R.id.tv_seekbarToolSaturation);
        this.contrast = (DiscreteSeekBar) findViewById(R.id.tv_seekbarToolContrast);
        this.tvBrightness = (DiscreteSeekBar) findViewById(R.id.tv_seekbarToolBrightness);
        this.llControls = (LinearLayout) findViewById(R.id.tv_ll_controls);
        this.brightnessRange = (TextView) findViewById(R.id.tv_txtToolBrightnessRange);
        this.tvImageToolPart1.setImageBitmap(sourceBitmap);
        this.tvImageToolPart1.setBrightness(25).updateStyle();
        this.tvImageToolPart1.setContrast(1.5f).updateStyle();
        this.tvImageToolPart1.setMode(0).updateStyle();
        this.tvImageToolPart1.setSaturation(1.5f).updateStyle();
        // The brightness bar is offset by 255 so that its progress never goes negative.
        this.tvBrightness.setProgress(this.tvImageToolPart1.getBrightness() + 255);
        // Contrast and saturation sit on their bars multiplied by 100 and truncated by the int
        // cast: 1.5 becomes 150, and the listeners divide by 100 to get 1.5 back.
        this.contrast.setProgress((int) (this.tvImageToolPart1.getContrast() * 100.0f));
        this.tvSaturation.setProgress((int) (this.tvImageToolPart1.getSaturation() * 100.0f));
        // The bars are synced before setupSeekBars attaches their listeners, so these setProgress
        // calls reach no listener and cause no extra style updates.
        setupTabs();
        setupSeekBars();
        this.imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The controls are hidden before the save starts.
                ToolActivity.this.llControls.setVisibility(View.GONE);
                // An empty argument array is passed because ImageSaveTask ignores its parameters.
                new ImageSaveTask().execute(new String[0]);
            }
        });
        // The close icon does not show the save dialog; like the toolbar's up arrow, it goes
        // through AppUtils.handleClose.
        this.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.handleClose(ToolActivity.this);
            }
        });
    }

    /**
     * Each listener maps the bar's progress back to the image view's scale and applies it at once,
     * on every change whether or not the user made it, including the setProgress calls made in
     * onTabSelected.
     */
    public void setupSeekBars() {
        this.tvBrightness.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean fromUser) {
                // Undoes the +255 offset: progress 300 sets brightness 45.
                ToolActivity.this.tvImageToolPart1.setBrightness(i - 255).updateStyle();
            }
        });
        this.contrast.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean fromUser) {
                // Progress 120 sets contrast 120 / 100 = 1.2.
                ToolActivity.this.tvImageToolPart1.setContrast(((float) i) / 100.0f).updateStyle();
            }
        });
        this.tvSaturation.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean fromUser) {
                // Mode is reset to 0 before every saturation change, in the same order initViews
                // uses.
                ToolActivity.this.tvImageToolPart1.setMode(0).updateStyle();
                ToolActivity.this.tvImageToolPart1.setSaturation(((float) i) / 100.0f).updateStyle();
            }
        });
    }

    /**
     * Wires the pager to the tab strip, gives every tab the custom view from getTabView, and
     * switches the visible seek bar whenever a tab is selected.
     */
    public void setupTabs() {
        this.tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        this.tvViewPart1Fragment = (ViewPager) findViewById(R.id.tvViewPart1Fragment);
        this.tvViewPart1Fragment.setOffscreenPageLimit(3);
        this.tabPagerAdapter = new FramePagerAdapter(getApplicationContext(), this.adjustmentNames);
        if (this.tvViewPart1Fragment != null) {
            this.tvViewPart1Fragment.setAdapter(this.tabPagerAdapter);
        }
        this.tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        if (this.tabLayout != null) {
            // setupWithViewPager creates one tab per adapter page, three here, titled by
            // getPageTitle; the custom views can only be attached after this call has created the
            // tabs.
            this.tabLayout.setupWithViewPager(this.tvViewPart1Fragment);
            for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = this.tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(this.tabPagerAdapter.getTabView(i));
                }
            }
        }
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Shows only the bar for the selected position, sets the range label text, and reloads
            // that bar from the image view's current value, so the bar always starts from the
            // value the image view holds.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (ToolActivity.this.tabLayout.getSelectedTabPosition() == 0) {
                    ToolActivity.this.contrast.setVisibility(View.GONE);
                    ToolActivity.this.tvSaturation.setVisibility(View.GONE);
                    ToolActivity.this.tvBrightness.setVisibility(View.VISIBLE);
                    // The label is fixed text and is not read from the bar; positions 1 and 2 use
                    // the same label.
                    ToolActivity.this.brightnessRange.setText("255 - 510");
                    ToolActivity.this.tvBrightness.setProgress(ToolActivity.this.tvImageToolPart1.getBrightness() + 255);
                } else if (ToolActivity.this.tabLayout.getSelectedTabPosition() == 1) {
                    ToolActivity.this.tvSaturation.setVisibility(View.GONE);
                    ToolActivity.this.tvBrightness.setVisibility(View.GONE);
                    ToolActivity.this.contrast.setVisibility(View.VISIBLE);
                    ToolActivity.this.brightnessRange.setText("100 - 200");
                    ToolActivity.this.contrast.setProgress((int) (ToolActivity.this.tvImageToolPart1.getContrast() * 100.0f));
                } else if (ToolActivity.this.tabLayout.getSelectedTabPosition() == 2) {
                    ToolActivity.this.tvBrightness.setVisibility(View.GONE);
                    ToolActivity.this.contrast.setVisibility(View.GONE);
                    ToolActivity.this.tvSaturation.setVisibility(View.VISIBLE);
                    ToolActivity.this.brightnessRange.setText("100 - 200");
                    ToolActivity.this.tvSaturation.setProgress((int) (ToolActivity.this.tvImageToolPart1.getSaturation() * 100.0f));
                }
            }
        });
    }


    /**
     * Runs the same steps as the save icon, hiding the controls and then starting ImageSaveTask,
     * after dismissing the dialog.
     */
    private void onSaveConfirmed(AlertDialog dialog) {
        dialog.dismiss();
        this.llControls.setVisibility(View.GONE);
        new ImageSaveTask().execute(new String[0]);
    }

    /**
     * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED and
     * no preview bitmap is set.
     */
    private void onCloseConfirmed(AlertDialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * The dialog's positive and negative buttons exist only
     * after show(). A listener set directly on a button replaces the dialog's own handling, so
     * each handler dismisses the dialog itself.
     */
    public void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Save change before close window?");
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Close", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolActivity.this.onSaveConfirmed(dialog);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolActivity.this.onCloseConfirmed(dialog);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once a save has finished, back behaves normally; before that, every back press shows the
        // save dialog.
        if (this.allowExit) {
            super.onBackPressed();
            return;
        }
        showSaveDialog();
    }

    /**
     * Snapshots the image view as it is currently drawn, with the applied style. The view must
     * already be laid out, because Bitmap.createBitmap throws for a zero width or height. The
     * output folder at AppUtils.folderPath is created first if it does not exist.
     */
    private Bitmap captureBitmap() {
        File file = new File(AppUtils.folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Bitmap bitmap = Bitmap.createBitmap(this.tvImageToolPart1.getWidth(), this.tvImageToolPart1.getHeight(), Bitmap.Config.ARGB_8888);
        this.tvImageToolPart1.draw(new Canvas(bitmap));
        this.tvImageToolPart1.setDrawingCacheEnabled(true);
        this.tvImageToolPart1.buildDrawingCache(true);
        this.tvImageToolPart1.buildDrawingCache();
        // The returned bitmap is built from the drawing cache, and the cache is turned off again
        // on the next line.
        Bitmap cachedBitmap = Bitmap.createBitmap(this.tvImageToolPart1.getDrawingCache());
        this.tvImageToolPart1.setDrawingCacheEnabled(false);
        return cachedBitmap;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fullscreen is set on the window before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tv_activity_tool);
        this.container = (FrameLayout) findViewById(R.id.container);
        // The container starts hidden, and nothing in this class makes it visible again.
        this.container.setVisibility(View.GONE);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the share item starts a save; every other item is reported as handled and nothing
        // else happens.
        if (menuItem.getItemId() != R.id.tvShare) {
            return true;
        }
        // Same save path as the save icon and the dialog's Save button: the controls are hidden,
        // then ImageSaveTask runs and ends the activity.
        this.llControls.setVisibility(View.GONE);
        new ImageSaveTask().execute(new String[0]);
        return true;
    }
}
