// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils), which no registry serves; it loads
// through Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Shows an image from a URL, an "assets/" path or a local file in an ImageView.
 */
public class BitmapUtils {

    private final ImageLoader loader = ImageLoader.getInstance();
    private int loadingImage;
    private int failedImage;

    public BitmapUtils(Context context) {
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        String url = uri;
        if (uri.startsWith("assets/")) {
            url = ImageDownloader.Scheme.ASSETS.wrap(uri.substring("assets/".length()));
        } else if (ImageDownloader.Scheme.ofUri(uri) == ImageDownloader.Scheme.UNKNOWN) {
            url = ImageDownloader.Scheme.FILE.wrap(uri);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
                .showImageForEmptyUri(failedImage).showImageOnFail(failedImage).cacheInMemory(true).build();
        // The container is cast to ImageView, so any other view throws here; xUtils' BitmapUtils
        // also loads into other views by setting the image as their background.
        loader.displayImage(url, (ImageView) container, options);
    }
}
