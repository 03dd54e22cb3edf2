/*
 * Runs face verification that is backed by the server. startFaceRecognition asks the server for a
 * verify URL using the game id from KwaiAccountManager, then startRecognize clears WebView cookies
 * and builds a recognition config around that URL with a result handler. In callback mode, the
 * token from recognition goes back to the server through checkFaceToken, and only the server's
 * pass flag picks onValidated or onFailed. In listener mode, the raw type and token go straight to
 * the listener with no server check. Request results are delivered through
 * RxSchedulers.applySchedulers.
 */
package com.kwai.sdk.face;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.kwai.sdk.FaceRecognitionCallback;
import com.kwai.sdk.FaceRecognitionListener;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.KwaiAccountManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;

public class FaceRecognitionManager {
    static String TAG = "FaceSdkManager";

    // 三方回调方式
    static int MODE_CALLBACK = 1;

    // 监听器回调方式
    static int MODE_LISTENER = 2;

    /**
     * Each call builds a new manager instead of sharing one. The constructor runs initYoda, which
     * returns early once setup has succeeded, so repeated calls do not configure Yoda again.
     */
    public static FaceRecognitionManager getInstance() {
        return new FaceRecognitionManager();
    }

    private FaceRecognitionManager() {
        YodaInitializer.getInstance().initYoda();
    }

    /**
     * 开始人脸识别验证
     *
     * @param activity        activity
     * @param callback        认证回调
     */
    public void startFaceRecognition(@NonNull Activity activity, FaceRecognitionCallback callback) {

        KwaiHttp.ins()
                .getService(FaceApi.class)
                .startFaceVerify(KwaiAccountManager.getInstance().getGameId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<FaceStartResponse>() {
                    @Override
                    public void accept(FaceStartResponse faceStartResponse) {
                        Logger.log(TAG, "startFaceRecognition: " + faceStartResponse.mUrl);
                        // A null or empty url means no recognition can start. The server's
                        // errorCode is passed on with a fixed message.
                        if (TextUtils.isEmpty(faceStartResponse.mUrl)) {
                            if (null != callback) {
                                callback.onFailed(faceStartResponse.mErrorCode, "No verify Url");
                            }
                        } else {
                            // The url is non-empty here, so recognition starts in callback mode
                            // with the same callback that will later get the server's verdict.
                            startRecognitionWithCallback(activity, faceStartResponse.mUrl, callback);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != callback) {
                            // A request or parse failure has no server code, so -1 is used along
                            // with the throwable's message, which may be null.
                            callback.onFailed(-1, throwable.getMessage());
                        }
                    }
                });

    }


    /**
     * 以三方回调的方式实现人脸识别
     * @param activity activity
     * @param url url
     * @param callback callback
     */
    void startRecognitionWithCallback(@NonNull Activity activity, String url, FaceRecognitionCallback callback) {
        // A null listener is passed, so only the callback branches in the result handler can fire.
        startRecognize(activity, url, MODE_CALLBACK, callback, null);
    }

    /**
     * 以监听器回调的方式实现人脸识别
     * @param activity activity
     * @param url url
     * @param listener listener
     */
    void startRecognitionWithListener(@NonNull Activity activity, String url, FaceRecognitionListener listener) {
        // A null callback is passed. Listener results skip the server token check entirely.
        startRecognize(activity, url, MODE_LISTENER, null, listener);
    }

    /**
     * 拉起人脸识别activity
     * @param activity activity
     * @param url url
     * @param mode 回调方式：1：三方回调方式   2：监听器回调方式
     * @param callback 三方回调方式的回调对象,
     * @param listener 监听器回调对象
     */
    void startRecognize(@NonNull final Activity activity, String url, final int mode, @Nullable final FaceRecognitionCallback callback, @Nullable final FaceRecognitionListener listener) {
        Log.d(TAG, "startRecognize " + url);

        // An empty url is only logged. The method keeps going and hands the empty url on to the
        // config.
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "faceRecognition url empty");
        }


        // All cookies in the app's WebView cookie store are removed and synced before each
        // recognition. Any exception here is printed and ignored, so recognition still starts.
        try {
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 构建人脸识别配置并设置对应回调方法
        com.kwai.middleware.facerecognition.b_2 astrakeeperConfig = new com.kwai.middleware.facerecognition.b_2.b_3().a(activity).a(url).
                a(new com.kwai.middleware.facerecognition.a_2() {
                    @Override
                    public void a(String type, String token) {
                        Log.d(TAG, "startRecognize onValidated type :"+type +" token"+token);
                        if (mode == MODE_CALLBACK) {
                          checkFaceToken(token, callback);
                        }

                        if (mode == MODE_LISTENER && listener != null) {
                            listener.onValidated(type, token);
                        }

                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // super.onFailed runs first, and then the error is routed by mode. Both
                        // branches check for null, so a missing receiver simply drops the error.
                        super.onFailed(errorCode, errorMessage);
                        Log.d(TAG, "faceRecognition error:" + errorCode);
                        if (mode == MODE_CALLBACK && callback != null) {
                            callback.onFailed(errorCode, errorMessage);
                        }

                        if (mode == MODE_LISTENER && listener != null) {
                            listener.onFailed(errorCode, errorMessage);
                        }
                    }
                }).
                        a(Color.parseColor("#000000")).
                        b(Color.parseColor("#FFFFFF")).
                        c(Color.parseColor("#FFFFFF")).
        a();
        com.kwai.middleware.facerecognition.d.a().a(astrakeeperConfig);
    }


    /**
     * This method is public, so a token can also be checked directly. pass true calls onValidated,
     * pass false calls onFailed with the server errorCode, and a request failure calls
     * onFailed(-1, message). With a null callback, the request is still sent but its result is
     * dropped.
     */
    public void checkFaceToken(@NonNull String token, FaceRecognitionCallback callback) {
        KwaiHttp.ins()
                .getService(FaceApi.class)
                .checkFaceVerify(token)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<FaceCheckResponse>() {
                    @Override
                    public void accept(FaceCheckResponse faceCheckResponse) throws Exception {
                        Log.d(TAG, "checkFaceRecognition: " + faceCheckResponse.mPass);
                        if (null != callback) {
                            if (faceCheckResponse.mPass) {
                                callback.onValidated();
                            } else {
                                callback.onFailed(faceCheckResponse.mErrorCode, "token check failed");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "checkFaceRecognition fail: " + throwable.getMessage());
                        if (null != callback) {
                            callback.onFailed(-1, throwable.getMessage());
                        }
                    }
                });
    }
}
