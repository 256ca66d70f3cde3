/*
 * Lists font file names from the textfonts asset folder, each shown without its extension and
 * drawn in its own typeface. A tap passes the row's index to the text screen. The names array
 * decides both the order of the rows and the index a tap reports.
 */
package com.velneNor.bedroom.photo.frame.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.activityes.TextActivity;

/**
 * The fonts of assets textfonts/, each name shown in its own font; a tap sets the font by
 * position.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {
    private TextActivity textActivity;
    private String[] fontNames;

    public FontAdapter(TextActivity textActivity, String[] fontNames) {
        this.textActivity = textActivity;
        this.fontNames = fontNames;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(textActivity).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        String fileName = fontNames[position];
        // Only the last dot splits off the extension: "My.Font.ttf" shows "My.Font"; with no dot
        // (-1) or a leading dot (0), the whole name is shown.
        int dot = fileName.lastIndexOf('.');
        holder.name.setText(dot > 0 ? fileName.substring(0, dot) : fileName);
        // The typeface is loaded from assets again on every bind, also for recycled rows; the path
        // must match a file under textfonts/.
        holder.name.setTypeface(Typeface.createFromAsset(textActivity.getAssets(), "textfonts/" + fileName));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index refers to fontNames, so the receiver has to read the same array in the
                // same order.
                textActivity.setFont(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.font_name);
        }
    }
}
