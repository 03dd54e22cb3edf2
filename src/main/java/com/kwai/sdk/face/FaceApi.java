/*
 * A Retrofit service for face verification. start posts the game id and gets back a verify URL,
 * and check posts the token that recognition produced.
 */
package com.kwai.sdk.face;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FaceApi {

    @FormUrlEncoded
    @POST("/rest/game/faceVerifyStart")
    Observable<FaceStartResponse> startFaceVerify(@Field("game_id") String gameId);

    @FormUrlEncoded
    @POST("rest/game/faceVerifyCheck")
    Observable<FaceCheckResponse> checkFaceVerify(@Field("token") String token);

}
