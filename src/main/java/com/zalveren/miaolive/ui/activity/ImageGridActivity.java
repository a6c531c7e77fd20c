/*
 * Reads the device's images from MediaStore on a background thread. It groups them into an
 * all-images folder plus one folder per directory, and the grid shows one folder at a time. The
 * selection lives in the shared PickerConfig singleton, not here: onImageClick writes it, the
 * adapter redraws from it, and finishWithSelection copies it into the result. folders holds the
 * last load and is written only on the UI thread. showFolder indexes into it, and the folder list
 * mirrors it.
 */
package com.zalveren.miaolive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.callback.ImageClickListener;
import com.zalveren.miaolive.model.ImageFolder;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.picker.PickerConfig;
import com.zalveren.miaolive.ui.adapter.FolderAdapter;
import com.zalveren.miaolive.ui.adapter.ImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mg.com.mlive.mliveapp.R;

/**
 * The image picker: every picture on the device in a grid, newest first, with a switch at the
 * bottom to one folder's pictures. Selection follows PickerConfig (several pictures up to its
 * limit, or one, which then returns at once). Done returns the chosen pictures to the caller
 * with result code 1004 and the list (ImageItem) in the "extra_result_items" extra. A picture
 * taken from the camera cell (request 1001) shows after the pictures are read again.
 */
public class ImageGridActivity extends BaseActivity implements ImageClickListener {

    /**
     * A custom result code set by finishWithSelection, used in place of RESULT_OK.
     */
    private static final int RESULT_CODE_ITEMS = 1004;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * Only a result with this request code and RESULT_OK triggers a reload of the pictures.
     */
    private static final int REQUEST_CAMERA = 1001;

    private PickerConfig pickerConfig;
    private ImageAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private ListView folderList;
    private TextView folderText;
    /**
     * Index 0 is the all-images folder whenever the list is non-empty.
     */
    private final List<ImageFolder> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pickerConfig = PickerConfig.getInstance();
        // On recreation, for example after rotation, savedInstanceState is non-null and the
        // earlier selection is kept.
        if (savedInstanceState == null) {
            // Each opening of the picker starts with nothing chosen.
            pickerConfig.getSelectedItems().clear();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.image_grid_title);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_image_grid);
        GridView grid = findViewById(R.id.image_grid);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Columns are width divided by height, with at least 3. On a 1080x1920 portrait screen
        // this gives 0, so 3 columns; on 1920x1080 landscape it gives 1, also 3. The inner
        // Math.max stops a division by zero.
        grid.setNumColumns(Math.max(3, metrics.widthPixels / Math.max(1, metrics.heightPixels)));
        // Both adapters start empty and are filled by loadImages through setFolders and
        // showFolder.
        imageAdapter = new ImageAdapter(this, null);
        imageAdapter.setOnImageClickListener(this);
        grid.setAdapter(imageAdapter);

        folderList = findViewById(R.id.image_grid_folders);
        folderAdapter = new FolderAdapter(this, null);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position);
                folderList.setVisibility(View.GONE);
            }
        });

        folderText = findViewById(R.id.image_grid_folder);
        folderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before loading finishes, or when there are no pictures, tapping the folder name
                // does nothing.
                if (folders.isEmpty()) {
                    return;
                }
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        findViewById(R.id.image_grid_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });

        loadImages();
    }

    @Override
    public void onImageClick(View view, ImageItem image, int position) {
        if (image == null) {
            return;
        }
        ArrayList<ImageItem> selected = pickerConfig.getSelectedItems();
        // Single mode discards any earlier choice, selects the tapped picture and returns it at
        // once, so nothing is toggled.
        if (!pickerConfig.isMultiSelect()) {
            selected.clear();
            pickerConfig.selectItem(position, image, true);
            finishWithSelection();
            return;
        }
        // A tap toggles the picture: one already chosen is removed.
        boolean select = !selected.contains(image);
        // The limit only blocks adding. With a limit of 9 and 9 chosen, tapping a new picture
        // shows the toast, while tapping a chosen one still removes it.
        if (select && selected.size() >= pickerConfig.getMaxCount()) {
            Toast.makeText(this, getString(R.string.select_limit, String.valueOf(pickerConfig.getMaxCount())),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // When the size limit is on, an oversized picture is ignored with no message. Its size
        // comes from the MediaStore SIZE column.
        if (select && pickerConfig.isSizeLimited() && image.size > pickerConfig.getMaxSize()) {
            return;
        }
        pickerConfig.selectItem(position, image, select);
        // Redraws the grid so each cell shows its new selected state.
        imageAdapter.notifyDataSetChanged();
    }

    private void finishWithSelection() {
        // Copies the list so the returned extra does not share the singleton's list.
        ArrayList<ImageItem> selected = new ArrayList<>(pickerConfig.getSelectedItems());
        // With nothing chosen the picker shows a toast and stays open.
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.image_grid_none_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_ITEMS, selected);
        setResult(RESULT_CODE_ITEMS, data);
        finish();
    }

    private void showFolder(int index) {
        // Ignores indexes outside the current folders, such as index 0 after a load that found no
        // pictures.
        if (index < 0 || index >= folders.size()) {
            return;
        }
        ImageFolder folder = folders.get(index);
        folderAdapter.setSelectedIndex(index);
        folderText.setText(folder.name);
        // Gives the adapter its own copy of the folder's list.
        imageAdapter.setItems(new ArrayList<>(folder.images));
    }

    /**
     * Reads the pictures off the main thread, then shows "all pictures" and the folders.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the loader thread; folders itself is only changed in the UI-thread block
                // below.
                final List<ImageFolder> loaded = queryFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may close while the query runs; the result is then dropped.
                        if (isFinishing()) {
                            return;
                        }
                        folders.clear();
                        folders.addAll(loaded);
                        folderAdapter.setFolders(new ArrayList<>(folders));
                        // After a reload, such as one following a camera shot, the folder the user
                        // was viewing stays selected if it still exists; otherwise the grid falls
                        // back to all pictures.
                        int selected = folderAdapter.getSelectedIndex();
                        showFolder(selected < folders.size() ? selected : 0);
                    }
                });
            }
        }, "image-grid-loader").start();
    }

    /**
     * "All pictures" first, then one folder per directory, each newest first; empty when there
     * are no pictures or they cannot be read.
     */
    private List<ImageFolder> queryFolders() {
        List<ImageFolder> result = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        // The LinkedHashMap keeps folders in order of first appearance. Since rows arrive newest
        // first, folders are ordered by their newest picture.
        Map<String, ImageFolder> byDirectory = new LinkedHashMap<>();
        ImageFolder all = newFolder(getString(R.string.image_grid_all_images));
        Cursor cursor = null;
        try {
            // DATE_ADDED DESC makes every folder's list newest first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows with no path and files no longer on disk.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.path = path;
                item.size = cursor.getLong(1);
                addToFolder(all, item);
                File directory = new File(path).getParentFile();
                // Keying by absolute path keeps same-named directories in different places apart.
                // A path with no parent goes under the key "" with an empty folder name.
                String key = directory == null ? "" : directory.getAbsolutePath();
                ImageFolder folder = byDirectory.get(key);
                if (folder == null) {
                    folder = newFolder(directory == null ? "" : directory.getName());
                    byDirectory.put(key, folder);
                }
                addToFolder(folder, item);
            }
        } catch (RuntimeException e) {
            // No storage access: the grid stays empty.
        } finally {
            // The finally block closes the cursor on every path, including after a caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no pictures the result is empty, so not even the all-images folder is listed.
        if (!all.images.isEmpty()) {
            result.add(all);
            result.addAll(byDirectory.values());
        }
        return result;
    }

    private static ImageFolder newFolder(String name) {
        ImageFolder folder = new ImageFolder();
        folder.name = name;
        folder.images = new ArrayList<>();
        return folder;
    }

    private static void addToFolder(ImageFolder folder, ImageItem item) {
        // The first item added becomes the cover; with newest-first rows that is the folder's
        // newest picture.
        if (folder.cover == null) {
            folder.cover = item;
        }
        folder.images.add(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads so a newly taken photo appears.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            loadImages();
        }
    }
}
