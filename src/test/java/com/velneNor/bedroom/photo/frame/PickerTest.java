/*
 * Tests the picker screen (MainActivity started with isFromFrame) and FileUtils.getFileFromUri
 * against a stub media store registered under the authority "media". For any query the stub
 * returns one (_data, date_modified) row per file in Media.rows, so each test controls what the
 * store reports by filling that list before starting the picker. Image files are written under the
 * external storage root with fixed modification times. AsyncTasks run inline so the picker's
 * loading completes during start.
 */
package com.velneNor.bedroom.photo.frame;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneNor.bedroom.photo.frame.activityes.MainActivity;
import com.velneNor.bedroom.photo.frame.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The photo picker over the media store, and the uri-to-file rule. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /** The media store: one row (_data, date_modified) per file in rows. */
    public static class Media extends ContentProvider {
        /**
         * Static so the registered provider and the tests share one list; it is cleared before
         * each test.
         */
        static final List<File> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and order, so every query sees all rows in list
         * order.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_modified"});
            for (File file : rows) {
                // date_modified is in seconds and lastModified in milliseconds. For example,
                // 1_000_000_060_000 ms becomes 1_000_000_060.
                cursor.addRow(new Object[]{file.getPath(), file.lastModified() / 1000});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void mediaStore() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Media.rows.clear();
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private File photo(String path, long minute) throws Exception {
        File file = TestSupport.png(new File(root, path), 8, 8, 0xFF336699);
        // Each minute adds 60 000 ms to a fixed base, so a larger minute is newer.
        file.setLastModified(1_000_000_000_000L + minute * 60_000);
        return file;
    }

    private Activity picker() throws Exception {
        return TestSupport.start(new Intent(app, MainActivity.class).putExtra("isFromFrame", true)).get();
    }

    private static List<Object> shown(GridView grid) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            items.add(grid.getItemAtPosition(i));
        }
        return items;
    }

    @Test
    public void foldersListImagesNewestFirstAndSwitch() throws Exception {
        File a1 = photo("A/one.jpg", 1);
        File a3 = photo("A/three.png", 3);
        File a2 = photo("A/two.BMP", 2); // in the folder, not in the media store
        photo("A/notes.txt", 4);
        File b1 = photo("B/b.jpeg", 1);
        Media.rows.addAll(Arrays.asList(a1, a3, b1));

        Activity picker = picker();
        RecyclerView strip = picker.findViewById(R.id.top_scroller);
        GridView grid = picker.findViewById(R.id.gridview);
        TextView title = picker.findViewById(R.id.folder_title);
        // The strip holds one entry per folder, A and B.
        assertEquals(2, strip.getAdapter().getItemCount());
        Map<String, List<Object>> folders = new HashMap<>();
        // A is expected newest first: three, two, one. two is listed though the store lacks it, so
        // the folder's own files count, and notes.txt is left out.
        folders.put("A", Arrays.asList(a3, a2, a1));
        folders.put("B", Arrays.asList(b1));
        // The test does not fix which folder opens first, so the expected list is looked up by the
        // shown title.
        String first = title.getText().toString();
        assertEquals(folders.get(first), shown(grid));
        // Tapping the second thumbnail must switch both the title and the grid to the other
        // folder.
        strip.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        assertNotEquals(first, title.getText().toString());
        assertEquals(folders.get(title.getText().toString()), shown(grid));
    }

    @Test
    public void noImagesSaysSoAndCloses() throws Exception {
        Activity picker = picker();
        // An empty store gives this toast and closes the picker.
        assertEquals("No image available in your phone.", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void fileFromFileAndContentUris() throws Exception {
        Uri row = Uri.parse("content://media/external/images/media/7");
        // With no rows the content uri gives null. Once a row exists the stub returns it for any
        // id, so the uri maps to that row's _data path.
        assertNull(FileUtils.getFileFromUri(app, row));
        File photo = new File(root, "C/c.png");
        Media.rows.add(photo);
        assertEquals(photo, FileUtils.getFileFromUri(app, row));
        // A file uri maps straight to its own path.
        assertEquals(photo, FileUtils.getFileFromUri(app, Uri.fromFile(photo)));
    }
}
