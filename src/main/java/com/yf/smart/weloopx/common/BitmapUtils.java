/*
 * Provides a static JPEG writer; the private constructor allows no instances.
 */
package com.yf.smart.weloopx.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap helpers. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Writes the bitmap to the path as a JPEG, replacing any file there; null when that fails. */
    public static File saveToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the 0–100 scale. The stream is closed by try-with-resources before the
            // file is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
