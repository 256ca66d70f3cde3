/*
 * Builds a gallery of the saved PNG files. It reads the app folder once in onCreate, keeps only
 * regular files with a .png name, and sorts them newest first. The same list backs both the grid
 * and the tap handler, so a grid position maps straight to a file.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.adapters.ImageGridAdapter;
import com.velneNor.bedroom.photo.frame.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The PNGs saved in the app folder, newest first; a tap opens ShareActivity.
 */
public class DownloadActivity extends AppCompatActivity {
    GridView imageGrid;
    ArrayList<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // listFiles returns null when the folder is missing or is not a directory, which leaves
        // the list, and so the grid, empty.
        File[] files = new File(AppUtils.folderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // The name is lower-cased first, so "a.PNG" is accepted too.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                    images.add(file);
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts in descending order: a file modified at 200 comes
                // before one at 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        imageGrid = (GridView) findViewById(R.id.downloadGrid);
        imageGrid.setAdapter(new ImageGridAdapter(this, images, false, AppUtils.folderPath));
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DownloadActivity.this, ShareActivity.class);
                // The sorted list is the one given to the adapter, so the tapped position names
                // the same file the grid shows.
                intent.putExtra("img", images.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
    }
}
