/*
 * Deletes everything inside the app's internal and external cache directories, but keeps the
 * directories themselves.
 */
package com.jalleto.earthnanny.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {
    /**
     * Empties the internal and the external cache directories.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // null covers an unavailable external cache, and a plain file ends the recursion.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            deleteContents(file);
            // Contents are removed first, because File.delete removes a directory only when it is
            // empty.
            file.delete();
        }
    }
}
