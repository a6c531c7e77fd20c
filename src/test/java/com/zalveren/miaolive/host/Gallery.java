package com.zalveren.miaolive.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's pictures as its media store shows them: PNG files in the camera folder of the
 * device's shared storage, listed by a content provider under the media store's authority
 * ("media"), newest first. It answers query and insert, the calls the app and a person's camera
 * make. {@link #install} puts two photos there, as on a phone in use.
 */
public class Gallery extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE};

    private final List<Object[]> rows = new ArrayList<>();

    /** Registers the media store for this run and takes two photos into it. */
    public static void install(Context context) {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        takePhoto(context, "IMG_0001.png", new Color(0x3366CC));
        takePhoto(context, "IMG_0002.png", new Color(0xCC6633));
    }

    /** A new photo in the camera folder, added to the media store; returns its path. */
    public static String takePhoto(Context context, String name, Color color) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Newest first, as the pickers ask (date added, descending); rows are kept oldest first.
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                int at = java.util.Arrays.asList(COLUMNS).indexOf(columns[c]);
                values[c] = at < 0 ? null : row[at];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        rows.add(new Object[]{id, values.getAsString(MediaStore.Images.Media.DATA),
                values.getAsLong(MediaStore.Images.Media.SIZE), System.currentTimeMillis() / 1000 + id,
                values.getAsString(MediaStore.Images.Media.DISPLAY_NAME),
                values.getAsString(MediaStore.Images.Media.MIME_TYPE)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
