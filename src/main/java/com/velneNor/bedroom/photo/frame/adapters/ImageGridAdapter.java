/*
 * Feeds a GridView with thumbnails of image files. Glide loads each file into the cell's
 * ImageView. The list is held by reference, so a caller that reads the same list can map a tapped
 * position straight to its file. updateImages swaps the list and redraws the grid.
 */
package com.velneNor.bedroom.photo.frame.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velneNor.bedroom.photo.frame.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of one folder's images for the picker grid.
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<File> images;

    /**
     * Only the context and the list are kept; multiSelect and folder are not stored.
     */
    public ImageGridAdapter(Context context, ArrayList<File> images, boolean multiSelect, String folder) {
        this.context = context;
        // No copy is made; changes the caller makes to this list show up on the next redraw.
        this.images = images;
    }

    /**
     * Replaces the backing list and asks the grid to rebuild its visible cells.
     */
    public void updateImages(ArrayList<File> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.image_grid_thumb);
        // Glide loads the file off the main thread; calling into() on a recycled view replaces
        // that view's earlier request, so old images do not show up in the wrong cell.
        Glide.with(context).load(images.get(position)).into(imageView);
        return convertView;
    }
}
