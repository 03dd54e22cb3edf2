/*
 * Retrofit service for the game backend, where each method maps to one HTTP route and returns an
 * Observable that sends nothing until a caller subscribes. It covers global options, user status,
 * the passport token, ad activation reporting, user config, log upload and log finish.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.bean.GlobalOptionBean;
import com.kwai.sdk.combus.bean.ReportResponse;
import com.kwai.sdk.combus.bean.UploadRequest;
import com.kwai.sdk.combus.bean.UploadResponse;
import com.kwai.sdk.combus.bean.UserConfigResponse;
import com.kwai.sdk.combus.bean.UserStatusBean;
import com.kwai.sdk.combus.report.AdActiveRequest;
import com.kwai.sdk.subbus.account.login.bean.PassportInfo;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Game相关网络请求
 */
public interface GameApi {

    @GET("/game/options")
    Observable<GlobalOptionBean> getGlobalOptions();

    /**
     * accountType is sent as the "type" query parameter, for example ?type=1.
     */
    @GET("/game/user-status")
    Observable<UserStatusBean> getUserStatus(@Query("type") int accountType);

    @GET("/game/passport/token")
    Observable<PassportInfo> getPassportToken();

    @POST("/app/ad/active")
    Observable<ReportResponse> reportAd(@Body AdActiveRequest request);

    @GET("/game/user/config")
    Observable<UserConfigResponse> getUserConfig();

    /**
     * The RequestBody is sent as given, so the caller chooses its content type and encoding.
     */
    @POST("/game/log/upload")
    Observable<UploadResponse> uploadLog(@Body RequestBody body);

    @POST("/game/log/finish")
    Observable<ReportResponse> finishLog(@Body UploadRequest request);
}
