/*
 * Uploads a local file as a multipart form through the game service's log upload call and reports
 * every outcome to statistics. uploadFile runs three checks in order: the file exists, a game id
 * is set, and the network is up. Each failed check calls the callback's onError and reportResult
 * with its own code, then returns. Otherwise uploadMultipart builds the request and subscribes to
 * the upload, and both its success and error handlers end in reportResult. The callback is
 * optional, and reporting happens whether or not one is given.
 */
package com.kwai.sdk.combus.util;

import android.text.TextUtils;

import com.kwai.sdk.combus.GameApi;
import com.kwai.sdk.combus.bean.UploadResponse;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.subbus.account.KwaiAccountManager;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUploadUtil {

    /**
     * Receives the upload outcome. onSuccess is passed the URL from the server's response, not the
     * local path. onError gets one of the codes used in this class.
     */
    public interface UploadCallback {

        void onSuccess(String filePath);

        void onError(int resultCode, String errorMsg);
    }

    /**
     * A missing file is reported before login or network state is examined. A null file counts as
     * missing, and reportResult then records a size of 0.
     */
    public static void uploadFile(final File file, final UploadCallback callback) {
        if (file == null || !file.exists()) {
            if (null != callback) {
                callback.onError(9001, " file not exists");
            }
            reportResult(9001, " file not exists", file);
            return;
        }

        // An empty game id from the account manager is taken to mean no user is logged in, and
        // gives code 9002.
        if (TextUtils.isEmpty(KwaiAccountManager.getInstance().getGameId())) {
            if (callback != null) {
                callback.onError(9002, "user not login");
            }
            reportResult(9002, "user not login", file);
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            if (null != callback) {
                callback.onError(1000, "user has not network");
            }
            // the callback gets 1000, the report gets 101
            reportResult(101, "user has not network", file);
            return;
        }

        uploadMultipart(file, callback);
    }

    private static void uploadMultipart(final File file, final UploadCallback callback) {


        Logger.info("FileUploadUtil", "file mediaType : " + MediaType.parse(IOUtils.getMimeType(file.getAbsolutePath())));

        // 此处可能还需要处理MediaType 为null的情况，或是其他Multipart Part中file或者url
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", getFileName(file), RequestBody.create(MediaType.parse(IOUtils.getMimeType(file.getAbsolutePath())),
                file));

        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addPart(filePart)
                .build();

        // The shared scheduler setup is composed in before subscribing. The callback sees success
        // only when the server flags success and also returns a non-empty URL; otherwise it gets
        // 9003. The report always uses the server's own result code and message, not 9003.
        KwaiHttp.ins().getService(GameApi.class)
                .uploadLog(multipartBody)
                .compose(RxSchedulers.<UploadResponse>applySchedulers())
                .subscribe(new Consumer<UploadResponse>() {
                    @Override
                    public void accept(final UploadResponse response) throws Exception {
                        if (callback != null) {
                            if (response.isSuccessful() && !TextUtils.isEmpty(response.getUrl())) {
                                callback.onSuccess(response.getUrl());
                            } else {
                                callback.onError(9003, "upload file failed");
                            }
                        }
                        reportResult(response.getResult(), response.getErrorMsg(), file);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        // Any error thrown by the upload is mapped to code 1000 for both the
                        // callback and the report.
                        Logger.info("FileUploadUtil", " throw : " + throwable.getMessage());
                        if (callback != null) {
                            callback.onError(1000, "user has not network");
                        }
                        reportResult(1000, "user has not network", file);
                    }
                });
    }

    /**
     * Returns the absolute path from its last '/' onward, with the slash included, so
     * /data/logs/a.txt gives "/a.txt". A null file gives an empty string.
     */
    private static String getFileName(final File file) {
        if (file == null) {
            return "";
        }

        return file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/"));
    }

    /**
     * Builds the statistics map from the result as text, the message or an empty string, and the
     * file size in bytes. The size is 0 when the file is null or no longer exists.
     */
    private static void reportResult(final int result, final String msg, final File file) {
        final Map<String, String> map = new HashMap<>();

        map.put("result", String.valueOf(result));
        map.put("error_msg", TextUtils.isEmpty(msg) ? "" : msg);
        long fileSize = file != null && file.exists() ? file.length() : 0;
        map.put("file_size", String.valueOf(fileSize));

        AccountStatistics.report("allin_sdk_file_upload", map);
    }
}
