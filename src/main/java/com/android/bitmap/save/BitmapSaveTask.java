/*
 * Writes the first bitmap passed to execute as a full-quality JPEG to outputFile on a background
 * thread, then asks the media scanner to index the saved file. Once the scan completes, listener
 * receives the path. doInBackground returns the path, or null when nothing was written, and
 * onPostExecute hands that value to scanFile. The task reads context, listener and outputFile, and
 * it writes nothing unless outputFile is non-null.
 */
package com.android.bitmap.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaveTask extends AsyncTask
{

    private Context context;
    private OnSaveListener listener;
    private File outputFile;

    @Override
    protected Object doInBackground(Object[] objects)
    {
        return saveBitmap((Bitmap[]) objects);
    }

    @Override
    protected void onPostExecute(Object path)
    {
        scanFile((String) path);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    protected void scanFile(final String path)
    {
        // A null path means no file was written, so no scan is requested and the listener is never
        // called.
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(context,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String s, Uri uri)
                    {
                        // The listener fires only after the scanner reports completion, so the
                        // file is already indexed when onSaved runs.
                        if (BitmapSaveTask.this.listener != null) {
                            BitmapSaveTask.this.listener.onSaved(path);
                        }
                    }
                });
    }

    protected String saveBitmap(Bitmap... bitmaps)
    {
        // With no target file the result is null, and onPostExecute then skips scanning.
        if (outputFile == null) {
            return null;
        }
        // Only the first bitmap is saved, and any further arguments are ignored.
        return writeBitmap(bitmaps[0]);
    }

    /**
     * 保存图片到本地
     */
    private String writeBitmap(Bitmap bitmap)
    {
        if (outputFile.exists()) {
            // Any existing file at the target is removed first, so the new JPEG replaces it.
            outputFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            // 保存为jpg
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The bitmap is recycled after a successful write, so callers must not draw or reuse
            // it afterwards.
            bitmap.recycle();
            return outputFile.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any I/O failure prints its stack trace and falls through to null, which makes scanFile
        // skip both the scan and the listener.
        return null;
    }

    public interface OnSaveListener
    {
        void onSaved(String path);
    }
}
