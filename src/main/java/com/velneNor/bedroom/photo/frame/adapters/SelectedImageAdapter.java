/*
 * Shows the user's picked images as thumbnails in a RecyclerView. The adapter reads the caller's
 * list directly and never changes it. The caller must call a notify method after changing the
 * list.
 */
package com.velneNor.bedroom.photo.frame.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velneNor.bedroom.photo.frame.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The strip of picked images. The list is shared with the caller, which adds to it and notifies.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.Holder> {
    private Context context;
    private ArrayList<File> files;

    public SelectedImageAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        // Kept by reference, so the caller's additions are visible as soon as it notifies.
        this.files = files;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_selected_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Glide loads the file into the holder's image asynchronously.
        Glide.with(context).load(files.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.selected_image_thumb);
        }
    }
}
