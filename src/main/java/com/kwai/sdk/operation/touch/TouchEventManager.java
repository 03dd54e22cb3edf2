package com.kwai.sdk.operation.touch;

import android.net.Uri;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.util.image.ImageCache;

/**
 * Turns a /gameCenter uri into the operation pop-ups it leads to and shows them one after
 * another.
 */
public class TouchEventManager {
    private static final String TAG = "TouchEventManager";
    private static final int IMAGE_CACHE_BYTES = 10 * 1024 * 1024;

    private ImageCache mImageCache;

    private TouchEventManager() {
    }

    public static TouchEventManager getInstance() {
        return TouchEventManagerHolder.INSTANCE;
    }

    private static class TouchEventManagerHolder {
        private static final TouchEventManager INSTANCE = new TouchEventManager();
    }

    /**
     * The image cache the image pop-ups load through, made on first use.
     */
    public synchronized ImageCache getImageCache() {
        if (mImageCache == null) {
            mImageCache = new ImageCache(AppContextHolder.getContext(), IMAGE_CACHE_BYTES);
        }
        return mImageCache;
    }

    public void dispatch(Uri uri) {
        throw new UnsupportedOperationException("issue 13");
    }

    /**
     * True when pop-ups with this id must not be shown.
     */
    public boolean isBlocked(int id) {
        throw new UnsupportedOperationException("issue 13");
    }
}
