/*
 * Holds the integer result codes the SDK reports for login, OAuth, network, real-name checks and
 * third-party account binding, and turns a code into text for the user. getErrorMsg prefers a
 * message the caller already has. Otherwise it looks up a string resource for the code through the
 * context from AppContextHolder, returns an empty string for -1, and for any other code formats a
 * generic login-error resource with the code number.
 */
package com.kwai.sdk.base;

import android.text.TextUtils;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.util.ResourceUtil;

/**
 * 接口调用错误及回调信息常量定义
 *
 */
public class KwaiErrorCode {
    /**
     * 另一个操作已经执行
     */
    public static final int KWAI_ERROR_ACTION_EXECUTED = -10000;

    /**
     * Codes -10001 to -10009 continue below KWAI_ERROR_ACTION_EXECUTED. Of these, getErrorMsg has
     * its own text only for -10002, -10004, -10008 and -10009, so the rest get the generic
     * message.
     */
    public static final int KWAI_ERROR_PERMISSION_REJECT = -10001;
    public static final int KWAI_ERROR_OAUTH_ERROR = -10002;
    public static final int KWAI_ERROR_REFRESHCODE = -10003;
    public static final int KWAI_ERROR_USER_CANCEL = -10004;
    public static final int KWAI_ERROR_REQUEST_MOBILE_OPERATE_TOKEN = -10005;
    public static final int KWAI_ERROR_REQUEST_PHONE_LOGIN_TOKEN = -10006;
    public static final int KWAI_ERROR_NOT_ATTACH_ACTIVITY  = -10007;
    public static final int KWAI_ERROR_ALREADY_LOGINED = -10008;
    public static final int KWAI_ERROR_NOT_LOGINED = -10009;
    /**
     * getErrorMsg has no branch for this value, so it ends in the generic formatted message.
     */
    public static final int KWAI_ERROR_OAUTH_ACTIVITY_ERROR = -100010;
    /**
     * This code is positive, unlike the other KWAI_ERROR codes, and getErrorMsg maps it to the
     * kwai_sdk_unsupport resource.
     */
    public static final int CHANNELL_UNSUPPORT = 100011;

    /**
     * http 网络请求失败
     */
    public static final int CODE_HTTP_ERROR_NETWORK = -1000;

    /**
     * 登录用户异常
     */
    public static final int CODE_LOGIN_USER_ERROR = -1001;

    /**
     * 用户被冻结
     */
    public static final int USER_BANNED = 100201116;

    /**
     * 授权失败
     */
    public static final int LOGIN_FAIL_CERTIFICATION = -100300101; // 实名认证

    /**
     * This code is one above LOGIN_FAIL_CERTIFICATION, and each of the two has its own resource
     * string in getErrorMsg.
     */
    public static final int LOGIN_FAIL_ADDITION = -100300100;

    /**===========第三方账号绑定===========*/
    public static final int BIND_FAIL_CANCEL_BY_USER = 1014;

    /**
     * getErrorMsg maps this code to kwai_sdk_bind_faild, and BIND_FAIL_CANCEL_BY_USER to its own
     * cancel text.
     */
    public static final int BIND_FAIL_RESPONSE_FAIL = 1015;

    /**
     * getErrorMsg has no branch for this code, so with an empty message it yields the generic text
     * with 1017 filled in.
     */
    public static final int BIND_SUCCESS = 1017;

    public static final int BIND_FAIL_DEFAULT = 1016;

    public static final int BIND_FAIL_HAS_BEAN_BIND = 1018;

    public static final int BIND_FAIL_CHANNEL_UNSUPPORTED = 1019;

    /**
     * Of the remaining bind and unbind codes, none has a branch in getErrorMsg, so each falls to
     * the generic message.
     */
    public static final int BIND_FAIL_APP_UNINSTALL = 10191;

    public static final int UNBIND_SUCCESS = 1020;

    /**
     * 获取错误信息描述，errorMsg 非空时直接返回
     */
    public static String getErrorMsg(int errorCode, String errorMsg) {
        // A non-empty caller message wins over any code and is returned unchanged.
        // TextUtils.isEmpty treats both null and "" as empty, so both go on to the code lookup.
        if(!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        // The branches are tested in order against exact constant values, and the first match
        // returns a resource looked up by name through the shared application context.
        if (errorCode == CODE_LOGIN_USER_ERROR) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_login_user_error");
        } else if (errorCode == CODE_HTTP_ERROR_NETWORK) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_http_net_error");
        } else if (errorCode == USER_BANNED) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_login_user_banned");
        } else if (errorCode == KWAI_ERROR_USER_CANCEL) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_login_user_cancel");
        } else if (errorCode == KWAI_ERROR_ACTION_EXECUTED) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_logining");
        } else if (errorCode == KWAI_ERROR_ALREADY_LOGINED) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_logined");
        } else if (errorCode == KWAI_ERROR_NOT_LOGINED) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_not_logined");
        } else if (errorCode == BIND_FAIL_RESPONSE_FAIL) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_bind_faild");
        } else if (errorCode == BIND_FAIL_CANCEL_BY_USER) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_bind_user_cancel_faild");
        } else if (errorCode == CHANNELL_UNSUPPORT) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_unsupport");
        } else if (errorCode == KWAI_ERROR_OAUTH_ERROR) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_error_oathcode");
        } else if (errorCode == LOGIN_FAIL_CERTIFICATION) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_error_certification");
        } else if (errorCode == LOGIN_FAIL_ADDITION) {
            return ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_error_addition");
        } else if (errorCode == -1) {
            return "";
        }
        // Any code that matches no branch ends here. The resource is used as a format pattern and
        // the code is passed as a string, so for example 1016 is inserted as "1016".
        return String.format(ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_login_error"), errorCode + "");
    }

}
