/*
 * Shows one swatch per colour in the given array. A tap tells the text screen which swatch was
 * chosen. The adapter reads the array it was given and does not change it.
 */
package com.velneNor.bedroom.photo.frame.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.activityes.TextActivity;

/**
 * Colour swatches; a tap sets the text colour by position.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {
    private TextActivity textActivity;
    private int[] colors;

    /**
     * The activity is both the inflation context and the receiver of taps.
     */
    public ColorAdapter(TextActivity textActivity, int[] colors, boolean unused) {
        this.textActivity = textActivity;
        this.colors = colors;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(textActivity).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Each entry is a packed ARGB colour int, painted as the item's background.
        holder.swatch.setBackgroundColor(colors[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swatch's index is passed, for example 2 for the third swatch, rather than
                // colors[2].
                textActivity.setTextColor(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        View swatch;

        Holder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_swatch);
        }
    }
}
