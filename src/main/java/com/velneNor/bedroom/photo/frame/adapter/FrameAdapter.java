/*
 * Lists every frame drawable found by name. The constructor probes frame1, frame2, and so on until
 * a name is missing, and stores their ids. Thumbnails are sized from the screen width if
 * setScreenSize is called before views are created. A tap reports the 0-based position and whether
 * it is the last frame.
 */
package com.velneNor.bedroom.photo.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneNor.bedroom.photo.frame.R;

/**
 * Lists the drawables frame1..frameN (as many as exist); a tap reports the 0-based position.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    /**
     * position is 0-based; isLast is true only for the final frame in the list.
     */
    public interface FrameSelectListener {
        void onFrameSelected(int position, boolean isLast);
    }

    private Context context;
    private FrameSelectListener listener;
    private int[] frames;
    /**
     * 0 until setScreenSize is called; while it stays 0, thumbnails keep the size from the layout
     * file.
     */
    private int screenWidth;

    public FrameAdapter(Context context, FrameSelectListener listener, boolean unused) {
        this.context = context;
        this.listener = listener;
        int count = 0;
        // Counting stops at the first missing name: with frame1 to frame3 present and frame4
        // absent, count is 3, and a frame5 after that gap would never be listed.
        while (frameId(count + 1) != 0) {
            count++;
        }
        // A second pass stores the ids now that the array size is known.
        frames = new int[count];
        for (int i = 0; i < count; i++) {
            frames[i] = frameId(i + 1);
        }
    }

    private int frameId(int k) {
        // getIdentifier returns 0 when no drawable has that name, which is what ends the counting
        // loop.
        return context.getResources().getIdentifier("frame" + k, "drawable", context.getPackageName());
    }

    /**
     * Thumbnails then take half the screen width, at the frames' 800x480 proportions.
     */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false);
        if (screenWidth > 0) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = screenWidth / 2;
            // Integer arithmetic: a 720 px screen gives a 360 px width and 360 * 480 / 800 = 216
            // px height.
            params.height = params.width * 480 / 800;
            itemView.setLayoutParams(params);
        }
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.frame.setImageResource(frames[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time; with 3 frames, a tap on position 2
                // reports isLast true.
                listener.onFrameSelected(position, position == frames.length - 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return frames.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView frame;

        Holder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.frame_thumb);
        }
    }
}
