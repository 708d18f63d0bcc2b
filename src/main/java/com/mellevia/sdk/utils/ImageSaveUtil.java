/*
 * Writes a bitmap as a PNG file into the app's external pictures directory, falling back to
 * internal files when that directory is unavailable.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存到应用的外部图片目录(无外部存储时用内部目录)
 */
public class ImageSaveUtil {

    public static boolean saveBitmapToExternalStorage(Context context, Bitmap bitmap, String fileName) {
        // Null when external storage is unavailable.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            // The mkdirs result is ignored; a missing directory shows up as the stream constructor
            // throwing.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            // PNG is lossless, so the quality 100 has no effect; ok says whether compress wrote
            // the image.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            // Any failure, such as an unusable fileName, returns false.
            LogUtil.errorLog("saveBitmap:" + e);
            return false;
        }
    }
}
