/*
 * Retrofit interface with one GET whose full address is given per call through @Url; the answer
 * arrives as an RxJava Observable of PassportInfo.
 */
package com.kwai.sdk;

import com.kwai.sdk.subbus.account.login.bean.PassportInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Passport request against any address (InnerSdk.testUrl). A relative url is resolved against the
 * game server's base URL.
 */
public interface PassportService {

    @GET
    Observable<PassportInfo> queryPassport(@Url String url);
}
