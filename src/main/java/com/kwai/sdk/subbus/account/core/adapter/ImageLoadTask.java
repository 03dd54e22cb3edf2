/*
 * Loads an icon for one view and drops results that arrive after the view has gone to another
 * task. The caller makes the task the view's tag and then calls load. ImageCache answers through
 * onBitmapReady or onLoadFailed, and onBitmapReady checks the tag by identity before it touches
 * the view.
 */
package com.kwai.sdk.subbus.account.core.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.image.ImageCache;

/**
 * Loads one image url through the ImageCache into an ImageView. The view shows the bitmap only
 * while this task is still its tag, so a view reused for another url is not overwritten by an
 * older load.
 */
public class ImageLoadTask implements ImageCache.BitmapCallback {

    private static final String TAG = "ImageLoadTask";

    private final String url;
    private final boolean skipCache;
    private final ImageView imageView;
    private final ImageCache imageCache;

    /**
     * @param skipCache true downloads the image again even when it is cached
     */
    public ImageLoadTask(String url, boolean skipCache, ImageView imageView, ImageCache imageCache) {
        this.url = url;
        this.skipCache = skipCache;
        this.imageView = imageView;
        this.imageCache = imageCache;
    }

    /**
     * An empty url loads nothing and the view keeps what it shows.
     */
    public void load() {
        if (TextUtils.isEmpty(url)) {
            Logger.info(TAG, " empty url");
            return;
        }
        // This task is passed as the callback, and it is the very object that onBitmapReady
        // compares with the view's tag.
        imageCache.loadImage(url, skipCache, this);
    }

    /**
     * Called on the main thread by the ImageCache.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Identity is compared, not the url, so of two tasks for the same url on one view only the
        // one set last draws.
        if (imageView.getTag() == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onLoadFailed() {
        // Failure is only logged: the view keeps whatever it showed before, and nothing retries.
        Logger.info(TAG, " load fail : " + url);
    }
}
