/*
 * Shows the text-effect icons in a RecyclerView. A tap reports the icon's index to the text
 * screen. The index, not the drawable id, is what TextActivity receives.
 */
package com.velneNor.bedroom.photo.frame.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.activityes.TextActivity;

/**
 * The text effect drawables; a tap sets the effect by position (0 is none).
 */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.Holder> {
    private TextActivity textActivity;
    private int[] icons;

    /**
     * The array is kept by reference and read on every bind.
     */
    public IconAdapter(TextActivity textActivity, int[] icons, boolean unused) {
        this.textActivity = textActivity;
        this.icons = icons;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(textActivity).inflate(R.layout.item_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // The icons are drawable resource ids.
        holder.icon.setImageResource(icons[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position, so index 0 picks the first entry of whatever array was
                // passed in.
                textActivity.setTextEffect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_image);
        }
    }
}
