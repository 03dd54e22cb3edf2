/*
 * Runs face verification in three steps: fetch a verification URL for the current game, open it in
 * the face-recognition middleware, then check the returned token with the server.
 * startFaceRecognition drives this callback path from end to end. startRecognizeWithListener
 * instead passes the raw type and token to a FaceVerifyListener, with no server check. Failures
 * from the URL fetch, the middleware and the token check reach onFailed, with -1 for request
 * errors. Each instance asks YodaInitializer to initialize on construction, and that initializer
 * skips repeated calls.
 */
package com.kwai.sdk.facesdk;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.kwai.middleware.facerecognition.FaceRecognitionManager;
import com.kwai.middleware.facerecognition.FaceRecognitionParams;
import com.kwai.middleware.facerecognition.FaceValidateListener;
import com.kwai.sdk.FaceRecognitionCallback;
import com.kwai.sdk.FaceVerifyListener;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.subbus.account.KwaiAccountManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;

public class FaceSdkManager {

    static String TAG = "FaceSdkManager";

    /**
     * Decides whether startRecognize reports to the callback or to the listener; each mode passes
     * null for the other receiver.
     */
    static int MODE_CALLBACK = 1;
    static int MODE_LISTENER = 2;

    public static FaceSdkManager create() {
        return new FaceSdkManager();
    }

    /**
     * The private constructor means every instance comes from create(), and so the web layer is
     * initialized before recognition starts.
     */
    private FaceSdkManager() {
        YodaInitializer.getInstance().initYoda();
    }

    public void startFaceRecognition(@NonNull final Activity activity, final FaceRecognitionCallback callback) {
        KwaiHttp.ins()
                .getService(FaceApi.class)
                .getFaceUrl(KwaiAccountManager.getInstance().getGameId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<FaceUrlResponse>() {
                    @Override
                    public void accept(FaceUrlResponse faceUrlResponse) throws Exception {
                        Logger.log(TAG, "startFaceRecognition: " + faceUrlResponse.mUrl);
                        // A response with no URL ends the flow with the server's error code, and
                        // the middleware is never opened.
                        if (TextUtils.isEmpty(faceUrlResponse.mUrl)) {
                            if (callback != null) {
                                callback.onFailed(faceUrlResponse.mErrorCode, "No verify Url");
                            }
                            return;
                        }
                        startRecognizeWithCallback(activity, faceUrlResponse.mUrl, callback);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            // -1 marks a request or parsing error rather than a code sent by the
                            // server.
                            callback.onFailed(-1, throwable.getMessage());
                        }
                    }
                });
    }

    void startRecognizeWithCallback(@NonNull Activity activity, String url, FaceRecognitionCallback callback) {
        startRecognize(activity, url, MODE_CALLBACK, callback, null);
    }

    void startRecognizeWithListener(@NonNull Activity activity, String url, FaceVerifyListener verifyListener) {
        startRecognize(activity, url, MODE_LISTENER, null, verifyListener);
    }

    void startRecognize(@NonNull Activity activity,
                        String url,
                        final int mode,
                        @Nullable final FaceRecognitionCallback callback,
                        @Nullable final FaceVerifyListener verifyListener) {

        Log.d(TAG, "startRecognize " + url);
        // An empty URL is only logged; the flow still continues and passes it to the middleware.
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "faceRecognition url empty");
        }

        // CookieSyncManager.createInstance must come before getInstance, or getInstance throws.
        // The page then opens with all WebView cookies removed, and the catch keeps a cookie error
        // from stopping recognition.
        try {
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FaceRecognitionParams params = new FaceRecognitionParams.FaceRecognitionParamsBuilder()
                .setActivity(activity)
                .setUrl(url)
                .setListener(new FaceValidateListener() {
                    @Override
                    public void onValidated(String type, String code) {
                        Log.d(TAG, "startRecognize onValidated type :" + type + " token" + code);

                        // In callback mode the page's code is not final yet: checkFaceRecognition
                        // must confirm it with the server before onValidated reaches the caller.
                        if (mode == MODE_CALLBACK) {
                            checkFaceRecognition(code, callback);
                        }

                        // Listener mode passes type and code through unchecked, so that listener
                        // owns validation.
                        if (mode == MODE_LISTENER && verifyListener != null) {
                            verifyListener.onValidated(type, code);
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String msg) {
                        super.onFailed(errCode, msg);
                        Log.d(TAG, "faceRecognition error:" + errCode);
                        if (mode == MODE_CALLBACK && callback != null) {
                            callback.onFailed(errCode, msg);
                        }

                        if (mode == MODE_LISTENER && verifyListener != null) {
                            verifyListener.onFailed(errCode, msg);
                        }
                    }
                })
                .setPrimaryColor(Color.parseColor("#000000"))
                .setSecondaryColor(Color.parseColor("#FFFFFF"))
                .setTertiaryColor(Color.parseColor("#FFFFFF"))
                .build();
        FaceRecognitionManager.getInstance().start(params);
    }


    /**
     * ticket is the code passed to onValidated. If mPass is true, callback.onValidated runs;
     * otherwise onFailed gets the server's error code and a fixed message.
     */
    public void checkFaceRecognition(@NonNull String ticket, final FaceRecognitionCallback callback) {
        KwaiHttp.ins().getService(FaceApi.class)
                .checkToken(ticket)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<FaceCheckResponse>() {
                    @Override
                    public void accept(FaceCheckResponse response) throws Exception {
                        Log.d(TAG, "checkFaceRecognition: " + response.mPass);
                        if (callback != null) {
                            if (response.mPass) {
                                callback.onValidated();
                            } else {
                                callback.onFailed(response.mErrorCode, "token check failed");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request errors map to code -1, the same as a failed URL fetch.
                        Log.d(TAG, "checkFaceRecognition fail: " + throwable.getMessage());
                        if (callback != null) {
                            callback.onFailed(-1, throwable.getMessage());
                        }
                    }
                });
    }

}
