/*
 * An image picker that lists device images grouped by folder and returns or collects them
 * depending on the launch extras. loadFolders runs scanImages on a background thread to build the
 * folder-to-files map, then on the main thread fills the horizontal folder list and the grid with
 * the first folder's images. Tapping a folder thumbnail swaps the grid contents and updates
 * currentFolder, which the grid click handler reads to resolve the tapped file. With "isFromFrame"
 * the tapped file's path is returned as the result; with "isFromCollage" alone, files go into a
 * selected strip of up to 9 distinct images. initViews must run before loadFolders because the
 * mode flags are read when loading completes.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velneNor.bedroom.photo.frame.R;
import com.velneNor.bedroom.photo.frame.adapters.ImageGridAdapter;
import com.velneNor.bedroom.photo.frame.adapters.SelectedImageAdapter;
import com.velneNor.bedroom.photo.frame.utils.FontManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class MainActivity extends AppCompatActivity implements OnClickListener {

    /**
     * The same list instance is held by SelectedImageAdapter, so each add here must be followed by
     * a notify call for the strip to update.
     */
    private ArrayList<File> selectedFiles;
    /**
     * Written by the background scan and then read on the main thread by the grid click handler
     * and FolderAdapter; it is null until the first scan finishes.
     */
    private HashMap<String, ArrayList<File>> imagesByFolder;
    /**
     * Key into imagesByFolder for the folder currently in the grid; replaced when loading
     * completes and on each folder tap.
     */
    private String currentFolder = "";
    private SelectedImageAdapter selectedAdapter;
    private ImageGridAdapter imageAdapter;
    private FolderAdapter folderAdapter;

    private LinearLayout headerLayout;
    private RecyclerView folderRecycler, selectedRecycler;
    private GridView imageGrid;
    private TextView folderTitle;
    private LinearLayout footerLayout;
    private Button doneButton;
    private boolean fromCollage = false;
    private boolean fromFrame = false;
    private FontManager fonts;

    /**
     * The font singleton is fetched at construction so its typeface is ready for initViews and for
     * the folder holders.
     */
    public MainActivity() {
        fonts = FontManager.getInstance();
    }

    private void initViews() {
        headerLayout = findViewById(R.id.header_layout);
        folderRecycler = findViewById(R.id.top_scroller);
        selectedRecycler = findViewById(R.id.selected_image_scroller);
        imageGrid = findViewById(R.id.gridview);
        footerLayout = findViewById(R.id.footer_layout);
        folderTitle = findViewById(R.id.folder_title);
        TextView selectedImageTitle = findViewById(R.id.selected_image_title);
        doneButton = findViewById(R.id.btn_Done);

        LinearLayoutManager folderScrollerLlm = new LinearLayoutManager(this);
        folderScrollerLlm.setOrientation(LinearLayoutManager.HORIZONTAL);
        folderRecycler.setLayoutManager(folderScrollerLlm);

        LinearLayoutManager selectedimageScrollerLLm = new LinearLayoutManager(this);
        selectedimageScrollerLLm.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(selectedimageScrollerLLm);
        selectedFiles = new ArrayList<>();

        selectedAdapter = new SelectedImageAdapter(this, selectedFiles);
        selectedRecycler.setAdapter(selectedAdapter);

        folderTitle.setTypeface(fonts.typeface);
        doneButton.setTypeface(fonts.typeface);
        selectedImageTitle.setTypeface(fonts.typeface);

        imageGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Frame mode takes precedence: if both extras are present, a tap returns the file
                // instead of adding it. With neither extra the tap does nothing here.
                if (!fromFrame && fromCollage) {
                    File file = (imagesByFolder.get(currentFolder)).get(i);
                    // The cap is 9: with 8 selected a tap adds the ninth, and with 9 selected any
                    // further tap only shows a toast.
                    if (selectedFiles.size() < 9) {
                        // File.equals compares paths, so tapping the same image twice is reported
                        // instead of adding a duplicate.
                        if (!selectedFiles.contains(file)) {
                            selectedFiles.add(file);
                            final int addedIndex = selectedFiles.size() - 1;
                            selectedAdapter.notifyItemInserted(addedIndex);
                            selectedRecycler.scrollToPosition(addedIndex);
                        } else {
                            Toast.makeText(MainActivity.this, "Image is already selected.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Maximum images are selected.", Toast.LENGTH_LONG).show();
                    }
                } else if (fromFrame) {
                    // The position indexes the current folder's list, which must be the list the
                    // grid adapter is showing for the right file to be returned.
                    File file = (imagesByFolder.get(currentFolder)).get(i);
                    Intent intent = new Intent();
                    intent.putExtra("filePath", file.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Only the presence of each key is checked, never its value, so a false boolean extra
        // still switches the mode on.
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("isFromCollage")) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            fromCollage = true;
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isFromFrame")) {
            fromFrame = true;
        }

        doneButton.setOnClickListener(this);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFolders() {
        // The scan runs off the main thread because it queries MediaStore and lists directories;
        // all view work waits for onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                imagesByFolder = scanImages();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                final ArrayList<String> folders = new ArrayList<>();
                // Folders whose filtered list is empty are dropped here, which is what allows
                // bindFolder to read element 0 of every listed folder.
                for (String key : imagesByFolder.keySet()) {
                    if (imagesByFolder.get(key) != null && imagesByFolder.get(key).size() > 0) {
                        folders.add(key);
                    }
                }

                System.out.println("Folders size:::::" + folders.size());
                // With no usable folder the picker closes without setting a result.
                if (folders.size() == 0) {
                    Toast.makeText(MainActivity.this, "No image available in your phone.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                folderAdapter = new FolderAdapter(folders);
                folderRecycler.setAdapter(folderAdapter);
                // The grid adapter gets multi-selection only in the plain mode; collage and frame
                // modes handle taps through the click listener above.
                boolean isMultiSelectionEnabled = true;
                if (fromCollage || fromFrame) {
                    isMultiSelectionEnabled = false;
                }
                // The folder list follows the map's key iteration order, so the folder shown first
                // is whichever key the HashMap yields first.
                currentFolder = folders.get(0);
                imageAdapter = new ImageGridAdapter(MainActivity.this, imagesByFolder.get(folders.get(0)), isMultiSelectionEnabled, currentFolder);
                imageGrid.setAdapter(imageAdapter);
                folderTitle.setText(new File(folders.get(0)).getName());
            }
        }.execute();
    }

    /**
     * Orders newest first: a file modified at 2000 ms sorts before one at 1000 ms because compare
     * returns -1 for it. Exceptions from the sort are printed and not rethrown.
     */
    public void sortByDateModified(File[] folders) {
        try {
            Arrays.sort(folders, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same newest-first ordering as sortByDateModified, but on folder path strings, turning each
     * into a File to read its modification time.
     */
    public void sortFoldersByDate(String[] folders) {
        try {
            Arrays.sort(folders, new Comparator<String>() {
                @Override
                public int compare(String folderName1, String folderName2) {
                    File folder1 = new File(folderName1);
                    File folder2 = new File(folderName2);

                    if (folder1.lastModified() > folder2.lastModified()) {
                        return -1;
                    } else if (folder1.lastModified() < folder2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a map from folder path to the image files found in it. MediaStore supplies only the
     * set of folders; the files themselves come from listing each folder on disk, so that listing
     * is what fills the grid.
     */
    public HashMap<String, ArrayList<File>> scanImages() {
        final String[] columns = {MediaStore.Images.Media.DATA
                , MediaStore.Images.Media.DATE_MODIFIED};

        Cursor cursor = null;
        final Uri allimagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        SortedSet<String> folders = new TreeSet<>();
        String[] folderNames = null;
        HashMap<String, ArrayList<File>> map = new HashMap<>();
        if (allimagesuri != null) {
            // Only the DATA path (column 0) is read from the cursor; DATE_MODIFIED is used only
            // for the query's sort order.
            cursor = getContentResolver().query(allimagesuri, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                if (path != null) {
                    // The folder is the path up to its last slash: "/sdcard/Pictures/a.jpg" gives
                    // "/sdcard/Pictures". The TreeSet keeps each folder once however many images
                    // it holds.
                    String name = path.substring(0, path.lastIndexOf("/"));
                    try {
                        folders.add(name);
                    } catch (Exception e) {
                        continue;
                    }
                }

            } while (cursor.moveToNext());
            // folderNames is filled only when the cursor had rows; otherwise folders is empty and
            // the loop below never reads it.
            folderNames = new String[folders.size()];
            folders.toArray(folderNames);
            sortFoldersByDate(folderNames);
        }
        if (cursor != null) {
            cursor.close();
        }

        for (int i = 0; i < folders.size(); i++) {
            final File directory = new File(folderNames[i]);
            // listFiles can return null, for example when the path is not a readable directory;
            // such folders are left out of the map.
            final File[] files = directory.listFiles();

            sortByDateModified(files);
            if (files != null) {
                ArrayList<File> files1 = new ArrayList<>();
                for (File file : files) {
                    try {
                        // The test is "contains", not "ends with", and lists fixed cases only:
                        // "a.jpg.bak" is kept while "a.Jpg" is skipped.
                        if (file.getName().contains(".jpg") || file.getName().contains(".JPG") || file.getName().contains(".jpeg") || file.getName().contains(".JPEG")
                                || file.getName().contains(".png") || file.getName().contains(".PNG") || file.getName().contains(".bmp") || file.getName().contains(".BMP")) {
                            files1.add(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                System.out.println("directory name:::" + folderNames[i]);

                // A folder with no matching files still gets an empty list here; onPostExecute
                // filters it out.
                map.put(folderNames[i], files1);
            }
        }
        return map;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 200 with RESULT_OK triggers a full rescan, rebuilding the map and every
        // adapter.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            loadFolders();
        }
    }

    public void onClick(View view) {
        if (view == doneButton) {

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        initViews();
        loadFolders();

    }

    /**
     * Each row shows a folder's first image and name; tapping its thumbnail loads that folder into
     * the grid.
     */
    class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
        private ArrayList<String> folders;

        public FolderAdapter(ArrayList<String> folders) {
            this.folders = folders;
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(FolderHolder folderHolder, int i) {
            bindFolder(folderHolder, i);
        }

        class FolderHolder extends RecyclerView.ViewHolder {
            private TextView folderName;
            private ImageView thumbnail;

            FolderHolder(View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.thumbnail);
                folderName = itemView.findViewById(R.id.folder_name);
                folderName.setTypeface(fonts.typeface);
                folderName.setSingleLine();
            }
        }

        public void bindFolder(FolderHolder folderHolder, final int i) {
            // Safe only because onPostExecute passes in folders with at least one file; with the
            // newest-first sort, the thumbnail is the most recently modified image.
            File file = imagesByFolder.get(folders.get(i)).get(0);
            Glide.with(MainActivity.this).load(file.getPath()).into(folderHolder.thumbnail);
            folderHolder.folderName.setText(new File(folders.get(i)).getName());
            // Changing currentFolder together with the grid contents keeps the grid click
            // handler's index lookup on the same list the grid is showing.
            folderHolder.thumbnail.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    imageAdapter.updateImages(imagesByFolder.get(folders.get(i)));
                    folderTitle.setText(new File(folders.get(i)).getName());
                    currentFolder = folders.get(i);
                }
            });
        }

        public FolderHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(MainActivity.this).inflate(R.layout.scrollerview_item, viewGroup, false);
            return new FolderHolder(itemView);
        }
    }
}
