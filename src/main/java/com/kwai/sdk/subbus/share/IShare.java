/*
 * Contract for the share plug-in: each share call takes the activity to share from plus the
 * content. Outcomes go to the IShareCallback set through addShareListener, and removeListener
 * takes it off. EMPTY shares nothing and keeps no listener, so no callback ever fires.
 */
package com.kwai.sdk.subbus.share;

import android.app.Activity;

import com.kwai.sdk.combus.log.Logger;

import java.io.File;

/**
 * Share plug-in: hands messages, videos and images to the video app. Results go to the listener
 * added with {@link #addShareListener(IShareCallback)}.
 */
public interface IShare {
    void shareMessage(Activity activity, String openId, String targetOpenId, String url, String title,
                      String description, byte[] thumbData);

    /**
     * shareSingleVideo, shareVideoAICut and shareImg take the same file, data and tag arguments
     * and differ in the kind of share asked for.
     */
    void shareSingleVideo(Activity activity, File videoFile, String data, String tag);

    void shareVideoAICut(Activity activity, File videoFile, String data, String tag);

    void shareImg(Activity activity, File imgFile, String data, String tag);

    void addShareListener(IShareCallback callback);

    void removeListener();

    /**
     * Every call here only logs.
     */
    IShare EMPTY = new IShare() {
        @Override
        public void shareMessage(Activity activity, String openId, String targetOpenId, String url,
                                 String title, String description, byte[] thumbData) {
            Logger.log("IShare", "shareMessage() empty impl");
        }

        @Override
        public void shareSingleVideo(Activity activity, File videoFile, String data, String tag) {
            Logger.log("IShare", "shareSingleVideo() empty impl");
        }

        @Override
        public void shareVideoAICut(Activity activity, File videoFile, String data, String tag) {
            Logger.log("IShare", "shareVideoAICut() empty impl");
        }

        @Override
        public void shareImg(Activity activity, File imgFile, String data, String tag) {
            Logger.log("IShare", "shareImg() empty impl");
        }

        @Override
        public void addShareListener(IShareCallback callback) {
            // The callback is dropped, so no success, failure or cancel ever reaches the caller.
            Logger.log("IShare", "addShareListener() empty impl");
        }

        @Override
        public void removeListener() {
            Logger.log("IShare", "removeListener() empty impl");
        }
    };
}
