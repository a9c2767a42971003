/*
 * Resolves a typed folder in the app's external files area, falling back to internal storage, and
 * deletes files through Commons IO.
 */
package com.yf.smart.weloopx.core.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders.
 */
public class FileUtils {

    /**
     * The app's folder of that type (e.g. Environment.DIRECTORY_PICTURES) on external storage,
     * or in internal storage when there is none; created when missing.
     */
    public static File getStorageDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        // getExternalFilesDir returns null when external storage is unavailable; the fallback is a
        // folder of the same name inside getFilesDir.
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The path of {@link #getStorageDir(Context, String)}.
     */
    public static String getDirPath(Context context, String type) {
        return getStorageDir(context, type).getAbsolutePath();
    }

    /**
     * Deletes the file, or the folder with all it holds; nothing happens when it is missing.
     */
    public static void delete(File file) {
        // deleteQuietly swallows failures and accepts null, so callers get no error when a delete
        // misses.
        org.apache.commons.io.FileUtils.deleteQuietly(file);
    }
}
