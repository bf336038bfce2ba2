package com.lorlania.kangxi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lorlania.kangxi.R;
import com.lorlania.library.util.ImageLoader;

/**
 * Bitmaps from the app's drawables and remote images for ImageViews.
 */
public class ImageUtil {

    /**
     * Decodes a new bitmap on each call: callers recycle what they were given.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
    }

    public static void loadImageByURL(String url, ImageView imageView, int width, int height, Context context) {
        ImageLoader.getInstance(context).loadImageByURL(url, imageView, R.drawable.loading_img, R.drawable.loading_img,
                width, height);
    }
}
