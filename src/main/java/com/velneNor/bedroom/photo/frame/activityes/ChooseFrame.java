/*
 * Shows every frame thumbnail in a vertical list. A choice starts the frame editor with the frame
 * number as a string. The screen width is measured here and passed to the adapter so thumbnails
 * size themselves to the display.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.adapter.FrameAdapter;

/**
 * Lists the frames; picking frame k (1-based) opens SetFrameEffectActivity with "img" = "k".
 */
public class ChooseFrame extends AppCompatActivity implements FrameAdapter.FrameSelectListener {
    RecyclerView frameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_frame);
        DisplayMetrics metrics = new DisplayMetrics();
        // Real pixel size of the display, used by the adapter to make each thumbnail half the
        // screen wide.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        frameList = (RecyclerView) findViewById(R.id.chooseFrameList);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        FrameAdapter frameAdapter = new FrameAdapter(this, this, false);
        frameAdapter.setScreenSize(metrics.widthPixels, metrics.heightPixels);
        frameList.setAdapter(frameAdapter);
    }

    @Override
    public void onFrameSelected(int position, boolean isLast) {
        Intent intent = new Intent(ChooseFrame.this, SetFrameEffectActivity.class);
        // The adapter reports 0-based positions, so position 0 becomes "1" to match the drawable
        // name frame1; the raw position goes along as "position".
        intent.putExtra("img", String.valueOf(position + 1));
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
