package com.kwai.sdk.floating.api;

import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.floating.api.bean.RedDotBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Red dots of the user center tabs.
 */
public interface RedDotService {

    /**
     * The red dots of the current user, one item per tab key.
     */
    @GET("/game/user-center/red-dot")
    Observable<RedDotBean> getRedDot();

    /**
     * Reports that the tab with this key was opened, so its red dot is cleared.
     */
    @FormUrlEncoded
    @POST("/game/user-center/red-dot/report")
    Observable<KwaiCommomResponse> reportRedDot(@Field("tab_key") String tabKey);
}
