/*
 * Stand-in for the share plug-in that hands content to the video app (com.example.videoapp or
 * com.example.videolite): it sends the content to the installed app with an ACTION_SEND intent and
 * tells the share listener how that went.
 */
package com.kwai.sdk.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.util.FileUriUtil;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.subbus.share.IShare;
import com.kwai.sdk.subbus.share.IShareCallback;

import java.io.File;

@ModuleProvider(interfaceClass = IShare.class)
public class VideoAppShare implements IShare {

    public static final String[] VIDEO_APPS = {"com.example.videoapp", "com.example.videolite"};
    public static final int ERROR_NO_APP = -1;
    public static final int ERROR_NO_FILE = -2;

    private IShareCallback callback;

    @Override
    public void shareMessage(Activity activity, String openId, String targetOpenId, String url, String title,
                             String description, byte[] thumbData) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url).putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_SUBJECT, description).putExtra("thumb", thumbData)
                .putExtra("openId", openId).putExtra("targetOpenId", targetOpenId);
        send(activity, intent, null);
    }

    @Override
    public void shareSingleVideo(Activity activity, File videoFile, String data, String tag) {
        send(activity, new Intent(Intent.ACTION_SEND).setType("video/*").putExtra("tag", tag)
                .putExtra(Intent.EXTRA_TEXT, data), videoFile);
    }

    @Override
    public void shareVideoAICut(Activity activity, File videoFile, String data, String tag) {
        send(activity, new Intent(Intent.ACTION_SEND).setType("video/*").putExtra("tag", tag)
                .putExtra(Intent.EXTRA_TEXT, data).putExtra("aiCut", true), videoFile);
    }

    @Override
    public void shareImg(Activity activity, File imgFile, String data, String tag) {
        send(activity, new Intent(Intent.ACTION_SEND).setType("image/*").putExtra("tag", tag)
                .putExtra(Intent.EXTRA_TEXT, data), imgFile);
    }

    @Override
    public void addShareListener(IShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public void removeListener() {
        callback = null;
    }

    private void send(Activity activity, Intent intent, File file) {
        String app = null;
        for (String name : VIDEO_APPS) {
            if (AppUtils.isAppInstalled(activity, name)) {
                app = name;
                break;
            }
        }
        IShareCallback listener = callback;
        if (app == null) {
            if (listener != null) {
                listener.onShareFailed(ERROR_NO_APP, "video app not installed");
            }
            return;
        }
        if (file != null) {
            if (!file.isFile()) {
                if (listener != null) {
                    listener.onShareFailed(ERROR_NO_FILE, "no file " + file);
                }
                return;
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(activity, file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent.setPackage(app));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onShareFailed(ERROR_NO_APP, e.getMessage());
            }
            return;
        }
        if (listener != null) {
            listener.onShareSuccess();
        }
    }
}
