// Stand-in for the photo-selector library's PictureUtil (com.shz.photosel), which no registry serves.
package com.shz.photosel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a photo down to at most 1280 pixels a side and writes it as JPEG into a folder.
 */
public class PictureUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * @return the path of the compressed copy
     */
    public static String compressImage(Context context, File src, String targetDir, int quality, boolean flag)
            throws FileNotFoundException {
        if (!src.isFile()) {
            throw new FileNotFoundException(src.getPath());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), opts);
        if (bitmap == null) {
            throw new FileNotFoundException("not an image: " + src.getPath());
        }
        File dir = new File(targetDir);
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + src.getName() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } finally {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
        bitmap.recycle();
        return out.getPath();
    }
}
