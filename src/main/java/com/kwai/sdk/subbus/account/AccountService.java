/*
 * Retrofit interface for the account calls, where each method's Observable sends its request only
 * when subscribed. Most calls identify the player by game_id and game_token. These go as form
 * fields for POST calls and as query parameters for GET calls.
 */
package com.kwai.sdk.subbus.account;

import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.subbus.account.login.bean.LoginRequestInfo;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.bean.LogoutResponse;
import com.kwai.sdk.subbus.account.login.bean.MobileCodeRequestResultBean;
import com.kwai.sdk.subbus.account.login.oauth.FriendsRequest;
import com.kwai.sdk.subbus.account.login.oauth.UserQueryRequest;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The game server's account endpoints.
 */
public interface AccountService {

    /**
     * channel goes in the query string and LoginRequestInfo as the request body, serialized by the
     * Retrofit instance's converter.
     */
    @POST("/game/login")
    Observable<LoginResponse> login(@Query("channel") String channel, @Body LoginRequestInfo info);

    /**
     * The game token and id travel as cookies of this path (LogoutRequest).
     */
    @POST("/game/logout")
    Observable<LogoutResponse> logout();

    /**
     * The common parameter map goes into the query string, while sid, type, countryCode and phone
     * are form fields, so the map's entries never go in the body.
     */
    @FormUrlEncoded
    @POST("/pass/mobile/code")
    Observable<MobileCodeRequestResultBean> requestMobileCode(@QueryMap Map<String, String> commonParams,
                                                              @Field("sid") String sid,
                                                              @Field("type") String type,
                                                              @Field("countryCode") String countryCode,
                                                              @Field("phone") String phone);

    @FormUrlEncoded
    @POST("/game/user/info")
    Observable<UserQueryRequest.Response> queryUser(@Field("game_id") String gameId,
                                                    @Field("game_token") String gameToken);

    /**
     * Unlike queryUser, this call sends the token in the URL query.
     */
    @GET("/game/user/friends")
    Observable<FriendsRequest.Response> queryFriends(@Query("game_id") String gameId,
                                                     @Query("game_token") String gameToken);

    /**
     * The answer is a bare KwaiCommomResponse, so only the common result fields come back.
     */
    @FormUrlEncoded
    @POST("/game/user/bind")
    Observable<KwaiCommomResponse> bind(@Field("game_id") String gameId,
                                        @Field("game_token") String gameToken,
                                        @Field("source") String source);
}
