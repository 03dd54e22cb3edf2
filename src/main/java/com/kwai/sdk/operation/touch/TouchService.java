package com.kwai.sdk.operation.touch;

import com.kwai.sdk.operation.touch.bean.TouchPopupResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The operation pop-ups of the game.
 */
public interface TouchService {

    /**
     * The pop-ups a /gameCenter uri leads to; the uri's query parameters (e.g. act_id) are sent
     * as they are.
     */
    @GET("/game/touch/popups")
    Observable<TouchPopupResponse> getPopups(@QueryMap Map<String, String> params);
}
