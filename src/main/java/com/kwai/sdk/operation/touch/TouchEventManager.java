/*
 * Fetches the operation pop-ups for a uri from the game server and shows them strictly one at a
 * time. dispatch copies the uri's query into request params, turns each returned popup into a
 * TouchEvent with its own EventCallback, and queues it. showNext shows the head only while
 * mShowing is empty, and that event's close clears mShowing and shows the next. isBlocked and
 * block keep once-only pop-ups in SpUtils storage under SP_NAME, keyed by id.
 */
package com.kwai.sdk.operation.touch;

import android.app.Activity;
import android.net.Uri;

import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.combus.util.image.ImageCache;
import com.kwai.sdk.operation.touch.bean.TouchPopup;
import com.kwai.sdk.operation.touch.bean.TouchPopupResponse;
import com.kwai.sdk.touch.event.CouponListTouchEvent;
import com.kwai.sdk.touch.event.CouponTouchEvent;
import com.kwai.sdk.touch.event.ImageMessageTouchEvent;
import com.kwai.sdk.touch.event.ImageTouchEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import io.reactivex.functions.Consumer;

/**
 * Turns a /gameCenter uri into the operation pop-ups it leads to and shows them one after
 * another. Used on the main thread.
 */
public class TouchEventManager {
    private static final String TAG = "TouchEventManager";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size handed to ImageCache.
     */
    private static final int IMAGE_CACHE_BYTES = 10 * 1024 * 1024;

    private static final String SP_NAME = "kwai_touch_blocked";

    private ImageCache mImageCache;
    private final Queue<TouchEvent> mQueue = new LinkedList<>();
    /**
     * The pop-up on screen, or null; while it is non-null every queued pop-up waits.
     */
    private TouchEvent mShowing;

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
        // synchronized so that two threads asking at the same time cannot each build a cache.
        if (mImageCache == null) {
            mImageCache = new ImageCache(AppContextHolder.getContext(), IMAGE_CACHE_BYTES);
        }
        return mImageCache;
    }

    /**
     * Asks the game server for the pop-ups of the uri and queues them; they show one after another
     * on the main thread, each once the one before has closed.
     */
    public void dispatch(Uri uri) {
        if (uri == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // A name repeated in the query keeps only its first value, since getQueryParameter returns
        // the first one.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        KwaiHttp.ins().getService(TouchService.class).getPopups(params)
                .compose(RxSchedulers.<TouchPopupResponse>ioToMain())
                .subscribe(new Consumer<TouchPopupResponse>() {
                    @Override
                    public void accept(TouchPopupResponse response) throws Exception {
                        // An unsuccessful answer or a missing list queues nothing and leaves any
                        // pop-up on screen as it is.
                        if (!response.isSuccess() || response.getPopups() == null) {
                            Logger.error(TAG, "no pop-ups : " + response);
                            return;
                        }
                        for (TouchPopup popup : response.getPopups()) {
                            // The callback is made first and given its event afterwards, because
                            // the event's constructor needs the callback and close compares
                            // against the stored event.
                            EventCallback callback = new EventCallback();
                            callback.event = createEvent(popup, callback);
                            // Unknown types yield null and are skipped, so one bad entry does not
                            // stop the rest.
                            if (callback.event != null) {
                                mQueue.add(callback.event);
                            }
                        }
                        // Called once after everything is queued. If a pop-up is already showing
                        // this returns at once, and the new ones wait.
                        showNext();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request only logs, so nothing is retried and the queue stays
                        // unchanged.
                        Logger.error(TAG, "pop-ups request failed : " + throwable);
                    }
                });
    }

    private static TouchEvent createEvent(TouchPopup popup, TouchCallback callback) {
        switch (popup.getType()) {
            case TouchPopup.TYPE_COUPON:
                return new CouponTouchEvent(popup, callback);
            case TouchPopup.TYPE_COUPON_LIST:
                return new CouponListTouchEvent(popup, callback);
            case TouchPopup.TYPE_IMAGE:
                return new ImageTouchEvent(popup, callback);
            case TouchPopup.TYPE_IMAGE_MESSAGE:
                return new ImageMessageTouchEvent(popup, callback);
            default:
                Logger.error(TAG, "unknown pop-up : " + popup);
                return null;
        }
    }

    private void showNext() {
        if (mShowing != null || mQueue.isEmpty()) {
            return;
        }
        final TouchEvent event = mQueue.poll();
        // Set before the task runs, so a close() fired from inside show(), as by a pop-up that
        // cannot show, matches mShowing and moves on.
        mShowing = event;
        ActivityTracker.getInstance().showPopup(new ActivityTracker.PopupTask() {
            @Override
            public void show(Activity activity) {
                event.show();
            }
        });
    }

    /**
     * Closes its own event only: the next pop-up shows.
     */
    private class EventCallback implements TouchCallback {
        TouchEvent event;

        @Override
        public void close() {
            // Only the callback of the showing event advances the queue. A late or repeated close
            // is ignored, so two pop-ups never show at once.
            if (mShowing == event) {
                mShowing = null;
                showNext();
            }
        }
    }

    /**
     * True when pop-ups with this id must not be shown: an image pop-up is shown once.
     */
    public boolean isBlocked(int id) {
        // A stored 1 means blocked, and a missing key reads as the default 0, so unseen ids are
        // shown. For example, once block(42) is stored, isBlocked(42) returns true.
        return SpUtils.get(AppContextHolder.getContext(), SP_NAME, String.valueOf(id), 0) == 1;
    }

    /**
     * Called by an image pop-up's view once shown, so its id is not shown again.
     */
    public void block(int id) {
        SpUtils.saveAsync(AppContextHolder.getContext(), SP_NAME, String.valueOf(id), 1);
    }
}
