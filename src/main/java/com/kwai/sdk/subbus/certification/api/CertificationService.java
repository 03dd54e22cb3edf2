package com.kwai.sdk.subbus.certification.api;

import com.kwai.sdk.subbus.certification.bean.CertificationResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 实名认证网络请求
 */
public interface CertificationService {

    /**
     * 提交实名信息
     *
     * @param name     真实姓名
     * @param idNumber 身份证号 (15 or 18 characters)
     */
    @FormUrlEncoded
    @POST("/game/user/certification")
    Observable<CertificationResult> submitCertification(@Field("name") String name,
                                                        @Field("idNumber") String idNumber);
}
