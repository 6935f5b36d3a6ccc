/*
 * Prepares an image for upload by shrinking it in powers of two and re-encoding it as a JPEG copy
 * in the internal cache directory.
 */
package com.jalleto.earthnanny.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressUtils {
    private static final int MAX_SIZE = 1024;

    /**
     * Writes a JPEG copy of the image, halved until its longer side is at most MAX_SIZE, to the
     * cache directory. If the image cannot be read, the original file is returned.
     */
    public static File getFile(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without decoding any pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For a 3000 by 2000 image, the longer side divides to 3000, then 1500, then 750, so
        // inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return new File(path);
        }
        // The copy is named after the source plus .jpg, so a second call for the same file
        // overwrites the earlier copy.
        File file = new File(context.getCacheDir(), new File(path).getName() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 80, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            return new File(path);
        }
        return file;
    }
}
