package com.lorlania.library.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Loads a remote image into an ImageView at a target size, through Universal Image Loader.
 */
public class ImageLoader {

    private final com.nostra13.universalimageloader.core.ImageLoader loader;

    private ImageLoader(Context context) {
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    /**
     * Shows loadingRes while loading and failRes for an empty URL or a failed load.
     */
    public void loadImageByURL(String url, ImageView imageView, int loadingRes, int failRes, int width, int height) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes).showImageOnFail(failRes).cacheInMemory(true).build();
        loader.displayImage(url, new ImageViewAware(imageView), options, new ImageSize(width, height), null, null);
    }
}
