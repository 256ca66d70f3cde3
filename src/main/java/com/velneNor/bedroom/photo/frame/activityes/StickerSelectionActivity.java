/*
 * Offers a grid of sticker drawables passed in by the caller as an int array of resource ids. One
 * inline adapter maps grid positions to that array. A tap returns the chosen resource id and
 * closes the screen.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velneNor.bedroom.photo.frame.R;

/**
 * A grid of the drawables in the int[] extra "array"; a tap returns the drawable as "img".
 */
public class StickerSelectionActivity extends AppCompatActivity {
    GridView stickerGrid;
    int[] stickers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_selection);
        // Resource ids of the drawables; the same array drives the count, the images and the
        // result.
        stickers = getIntent().getIntArrayExtra("array");
        stickerGrid = (GridView) findViewById(R.id.stickerGrid);
        stickerGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.length;
            }

            @Override
            public Object getItem(int position) {
                return stickers[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Only a newly inflated view gets its scale type; a recycled view already has
                    // it, and it is cast to ImageView, so the layout's root must be one.
                    convertView = getLayoutInflater().inflate(R.layout.item_screen_image, parent, false);
                    ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                ((ImageView) convertView).setImageResource(stickers[position]);
                return convertView;
            }
        });
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id itself is returned, not the position: tapping the third cell sends
                // stickers[2].
                setResult(RESULT_OK, new Intent().putExtra("img", stickers[position]));
                finish();
            }
        });
    }
}
