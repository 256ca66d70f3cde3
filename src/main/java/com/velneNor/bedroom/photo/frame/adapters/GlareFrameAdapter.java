/*
 * Feeds GlareActivity's grid with one thumbnail per glare-frame drawable. Each cell shows its
 * drawable and, when tapped, hands that drawable's id to the activity. The context given to the
 * constructor must be a GlareActivity, because taps cast it to one.
 */
package com.velneNor.bedroom.photo.frame.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.activityes.GlareActivity;

/**
 * The glare frames in GlareActivity's grid; a tap applies the frame.
 */
public class GlareFrameAdapter extends BaseAdapter {
    private Context context;
    private int[] frames;

    /**
     * The imagePath argument is not stored.
     */
    public GlareFrameAdapter(Context context, int[] frames, String imagePath) {
        this.context = context;
        this.frames = frames;
    }

    @Override
    public int getCount() {
        return frames.length;
    }

    @Override
    public Object getItem(int position) {
        return frames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and only its image and click handler are replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_glare_frame, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.glare_frame_thumb);
        imageView.setImageResource(frames[position]);
        // Set again on every call, so a recycled cell applies the frame of its current position,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GlareActivity) context).applyFrame(frames[position]);
            }
        });
        return convertView;
    }
}
