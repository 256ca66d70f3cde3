/*
 * Lets the user place stickers over a bitmap that another screen hands in through the static
 * setSourceBitmap, which must be called before launch because initViews reads its size at once.
 * Tapping a tab opens StickerSelectionActivity with that tab's sticker array under request code 5.
 * The returned drawable id becomes a sticker view added to stickerContainer and tracked in
 * stickerViews, and selectedSticker marks the one in edit mode. Saving renders the container into
 * a bitmap, gives it to SetFrameEffectActivity.setPreviewBitmap, sets RESULT_OK and finishes.
 * Close and back open a dialog that asks whether to save first.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.model.StickerCategory;
import com.velneNor.bedroom.photo.frame.utils.StickerData;
import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class StickerViewActivity extends AppCompatActivity {
    ImageView closeButton;
    String imagePath;
    boolean isEffect = false;
    FrameLayout adLayout;
    ImageView saveButton;
    FrameLayout stickerContainer;
    /**
     * Sticker now in edit mode; null until addStickerView selects the first sticker, then replaced
     * by selectSticker and onEdit.
     */
    private com.b.a.a.a.StickerView selectedSticker;
    Toolbar toolbar;
    private TabLayout tabLayout;
    androidx.viewpager.widget.ViewPager viewPager;
    /**
     * tabTitles and tabIcons are parallel arrays indexed by tab position, and stickerCategories is
     * built in the same order, so index 0 is the emotion set and index 1 the bedroom set.
     */
    private final String[] tabTitles = {"Emotion", "Bedroom"};
    private final int[] tabIcons = {R.drawable.ic_emoji,R.drawable.ic_bedroom_sticker};

    /**
     * Static, so a caller can set it before the activity exists; it keeps the last bitmap passed,
     * shared by every instance.
     */
    private static Bitmap sourceBitmap;
    StickerPagerAdapter stickerAdapter;
    ArrayList<StickerCategory> stickerCategories;

    AVLoadingIndicatorView loadingIndicator;

    private ArrayList<View> stickerViews;
    int imageWidth = 0;
    int imageHeight = 0;
    /**
     * Set true only in onSaveFinished; onBackPressed lets back through without the dialog only
     * when it is true.
     */
    private boolean isSaved = false;

    ImageView backgroundImage;

    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Supplies the page count and titles that setupWithViewPager turns into tabs, plus the custom
     * view for each tab; the count of 2 matches the two entries in tabTitles and tabIcons.
     */
    private class StickerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public final int count = 2;
        Context context;
        ArrayList<StickerCategory> categories;
        public StickerPagerAdapter(Context context, ArrayList<StickerCategory> categories) {
            this.context = context;
            this.categories = categories;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return tabTitles[i];
        }

        /**
         * Inflates tab_custom_view and fills its title and icon from the arrays at position; on
         * API 21 and up the tint list is cleared so the icon shows its own colours.
         */
        public View createTabView(int position) {
            View view = LayoutInflater.from(StickerViewActivity.this).inflate(R.layout.tab_custom_view, null);
            TextView title = view.findViewById(R.id.tab_title);
            title.setText(tabTitles[position]);
            ImageView icon = view.findViewById(R.id.tab_icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon.setImageTintList(null);
            }
            icon.setImageResource(tabIcons[position]);
            return view;
        }
    }

    /**
     * One listener per sticker, holding that sticker so a delete callback knows which view to
     * drop.
     */
    class StickerOperationListener implements com.b.a.a.a.StickerView.OperationListener {

        com.b.a.a.a.StickerView stickerView;

        StickerOperationListener(com.b.a.a.a.StickerView stickerView) {
            this.stickerView = stickerView;
        }

        /**
         * Removes the sticker from both the list and the container, keeping the two in step.
         */
        public void onDeleteClick() {
            StickerViewActivity.this.stickerViews.remove(this.stickerView);
            StickerViewActivity.this.stickerContainer.removeView(this.stickerView);
        }

        /**
         * Moves edit mode from the current selection to stickerView1; it dereferences
         * selectedSticker without a check, which holds once addStickerView has selected a sticker.
         */
        public void onEdit(com.b.a.a.a.StickerView stickerView1) {
            StickerViewActivity.this.selectedSticker.setInEdit(false);
            StickerViewActivity.this.selectedSticker = stickerView1;
            StickerViewActivity.this.selectedSticker.setInEdit(true);
        }

        public void onTop(com.b.a.a.a.StickerView stickerView1) {

               // Example: with stickerViews [A, B, C], onTop(A) finds index 0, removes A to leave
               // [B, C], then adds it at size 2, giving [B, C, A]; onTop(C) returns at once since
               // C is already last.
               int index = StickerViewActivity.this.stickerViews.indexOf(stickerView1);
                if (index == StickerViewActivity.this.stickerViews.size() - 1) {
                    return;
                }
                // Move the sticker to the end of the list
                View moved = StickerViewActivity.this.stickerViews.remove(index);
                StickerViewActivity.this.stickerViews.add(StickerViewActivity.this.stickerViews.size(), moved);
            }

    }

    public void addStickerView(int stickerImageRes) {
        com.b.a.a.a.StickerView stickerView = new com.b.a.a.a.StickerView(this);
        stickerView.setImageResource(stickerImageRes);
        stickerView.setOperationListener(new StickerOperationListener(stickerView));
        // The sticker view is sized to the background image's current on-screen width and height,
        // which are 0 until layout has run; this is reached from onActivityResult, after the
        // screen is laid out.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(backgroundImage.getWidth(), backgroundImage.getHeight());
        stickerContainer.addView(stickerView, layoutParams);
        stickerViews.add(stickerView);
        // Selecting the new sticker takes the previous one out of edit mode, so only the newest is
        // editable.
        selectSticker(stickerView);
        Log.d("", "addStickerView: "+backgroundImage.getWidth()+">>"+backgroundImage.getHeight());
    }

    public void initViews() {
        imagePath = getIntent().getStringExtra("img");
        isEffect = getIntent().getBooleanExtra("iseffect", false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Stickers");
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backgroundImage = findViewById(R.id.bgImage);
        stickerContainer = findViewById(R.id.stickers);
        loadingIndicator = findViewById(R.id.progress_bar);
        // sourceBitmap must be non-null here, since its width and height are read on the next
        // lines.
        backgroundImage.setImageBitmap(sourceBitmap);
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();


        // One category per tab title; a title past index 1 would get a category with no stickers
        // set.
        stickerCategories = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            StickerCategory category = new StickerCategory();
            category.setName(tabTitles[i]);
            if (i == 0) category.setStickers(StickerData.emotionStickers);
            else if (i == 1) category.setStickers(StickerData.bedroomStickers);

            stickerCategories.add(category);

        }
        viewPager = findViewById(R.id.viewpager);

        stickerAdapter = new StickerPagerAdapter(getApplicationContext(), stickerCategories);
        if (viewPager != null) {
            viewPager.setAdapter(stickerAdapter);
        }

        tabLayout = findViewById(R.id.tabs);
        if(tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // setupWithViewPager creates one tab per adapter page, and each is then given its
            // custom view; tab positions line up with tabTitles.
            for (int j = 0; j < tabLayout.getTabCount(); j++) {
                TabLayout.Tab tab = tabLayout.getTabAt(j);
                if (tab != null)
                    tab.setCustomView(stickerAdapter.createTabView(j));
            }
        }
        // Must follow the lookups above, since setupListeners calls tabLayout and stickerContainer
        // without null checks.
        setupListeners();

        stickerViews = new ArrayList();
        closeButton = findViewById(R.id.close);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Takes the selected sticker out of edit mode before the save task renders the
                // container.
                deselectSticker(selectedSticker);
                new SaveStickerTask().execute(new String[0]);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showSaveDialog();
            }
        });

    }

    public void setupListeners()
    {
        // Two callbacks open the picker with the tapped tab's sticker array, so tapping the
        // current tab again also opens it; the third does nothing. tab.getPosition() indexes
        // stickerCategories, built in tabTitles order.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Intent intent = new Intent (StickerViewActivity.this, StickerSelectionActivity.class);
                intent.putExtra("array", stickerCategories.get(tab.getPosition()).getStickers());
                startActivityForResult(intent, 5);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Intent intent = new Intent (StickerViewActivity.this, StickerSelectionActivity.class);
                intent.putExtra("array", stickerCategories.get(tab.getPosition()).getStickers());
                startActivityForResult(intent, 5);
            }
        });

        // Deselect the current sticker when the container is tapped
        stickerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectSticker(selectedSticker);
            }
        });

    }

    /**
     * Clears edit mode on the old selection before setting it on the new one.
     */
    private void selectSticker(com.b.a.a.a.StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * Acts on the selectedSticker field, not its argument, and leaves the reference in place, so a
     * later selectSticker or onEdit still clears it correctly.
     */
    private void deselectSticker(com.b.a.a.a.StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    public void showSaveDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Save change before close window?");
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Close", null);
        // Both buttons were given null listeners; the real handlers are attached after show().
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // getButton returns the dialog's buttons only after show() has built its views, so show
        // must come first.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Save dismisses, leaves edit mode and runs the same save task as the
                        // toolbar; Close dismisses and finishes without setting a result.
                        dialog.dismiss();
                        deselectSticker(selectedSticker);
                        new SaveStickerTask().execute(new String[0]);

            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                        dialog.dismiss();
                        finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            // For request 2, the result passed back carries iseffect=true only when data came with
            // it, and this screen then finishes.
            if(requestCode == 2) {
                if (data != null) {
                    final Intent intent = new Intent();
                    intent.putExtra("iseffect", true);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
            else if(requestCode == 5)
            {
                if(data!=null) {
                    // The picker returns a drawable resource id under "img"; when the extra is
                    // missing, getIntExtra gives 0.
                    addStickerView(data.getIntExtra("img", 0));
                }
            }
        }

    }


    /**
     * Back leaves at once only after a save; otherwise it shows the same dialog as the close
     * button.
     */
    public void onBackPressed() {
        if (this.isSaved) {
            super.onBackPressed();
        } else {
            showSaveDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags are set before setContentView, so the window is fullscreen from its
        // first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker);

        initViews();
        // Looked up after initViews and hidden for the whole session.
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Returns true for every item, so all menu selections count as handled here; only action_save
     * starts a save.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            deselectSticker(this.selectedSticker);
            new SaveStickerTask().execute(new String[0]);
        }
        return true;
    }

    // Renders the sticker container into a new bitmap
    private Bitmap captureLayout() {
        FrameLayout stickersLayout = (FrameLayout) findViewById(R.id.stickers);
        // Bitmap.createBitmap throws IllegalArgumentException on a zero width or height, so the
        // container must be laid out before this runs.
        Bitmap capturedBitmap = Bitmap.createBitmap(stickersLayout.getWidth(), stickersLayout.getHeight(), Bitmap.Config.ARGB_8888);
        stickersLayout.draw(new Canvas(capturedBitmap));
        stickersLayout.setDrawingCacheEnabled(true);
        stickersLayout.buildDrawingCache(true);
        stickersLayout.buildDrawingCache();
        // The returned bitmap is a copy of the drawing cache, made before the cache is turned off
        // again.
        Bitmap b = Bitmap.createBitmap(stickersLayout.getDrawingCache());
        stickersLayout.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground; onPostExecute
     * passes its result to onSaveFinished.
     */
    public class SaveStickerTask extends AsyncTask<String, String, Bitmap> {
        protected void onPreExecute() {
            loadingIndicator.show();
        }

        protected Bitmap doInBackground(String... paths) {
            if (stickerViews.size() > 0) {
                captureLayout();
            }
            // Always returns null, so finalImage in onSaveFinished is null as well.
            return null;
        }

        protected void onPostExecute(Bitmap bitmap) {
            onSaveFinished(bitmap);
        }

        protected void onSaveFinished(Bitmap finalImage) {
            loadingIndicator.hide();
            isSaved = true;
            // The preview bitmap is taken from a fresh captureLayout call on the UI thread, not
            // from finalImage.
            SetFrameEffectActivity.setPreviewBitmap(captureLayout());
            setResult(RESULT_OK);
            finish();
        }
    }
}
