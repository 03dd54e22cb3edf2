/*
 * Holds the result of one game login: the token and its signature, login flags, refresh token,
 * anti-addiction and certification data, account-deletion state, the user profile and passport
 * info. Each field carries a Gson @SerializedName key, so the object can be filled from or written
 * to JSON under those names. The constructors set only the game id, token, signature and flags,
 * and the other data arrives later through setters or JSON. toUser copies the profile into a
 * separate User. getWhiteListInfo builds a WhiteListInfo whose uid depends on a global config
 * switch.
 */
package com.kwai.sdk.subbus.account.login;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.account.login.bean.PassportInfo;
import com.kwai.sdk.subbus.account.login.bean.ResponseUser;
import com.kwai.sdk.subbus.account.login.bean.User;
import com.kwai.sdk.subbus.account.login.bean.WhiteListInfo;
import com.kwai.sdk.subbus.antiaddiction.AddictionInfo;
import com.kwai.sdk.subbus.certification.bean.CertificationInfo;

public class GameToken {

    @SerializedName("gameId")
    private String gameId;
    @SerializedName("gameToken")
    private String gameToken;
    @SerializedName("tokenSign")
    private String tokenSign;
    @SerializedName("scope")
    private String scope;
    @SerializedName("isTourist")
    private boolean isTourist;
    /**
     * Starts at 0 and no constructor sets it, so it changes only through setLoginType or a
     * "loginType" JSON key.
     */
    @SerializedName("loginType")
    private int loginType = 0;
    @SerializedName("isStandAlone")
    private boolean isStandAlone;
    @SerializedName("loginByRefreshToken")
    private boolean loginByRefreshToken;
    @SerializedName("isNewUser")
    private boolean isNewUser = false;
    @SerializedName("addictionInfo")
    private AddictionInfo addictionInfo;
    @SerializedName("certificationInfo")
    private CertificationInfo certificationInfo;
    @SerializedName("resultCode")
    private int resultCode;
    /**
     * Together with refreshToken this starts as an empty string rather than null when the object
     * is built by a constructor.
     */
    @SerializedName("errorMsg")
    private String errorMsg = "";
    @SerializedName("refreshToken")
    private String refreshToken = "";
    @SerializedName("is_submit_delete")
    private boolean isSubmitDelete = false;
    /**
     * The JSON key "delete_last_time" maps to this field, which is paired with isSubmitDelete to
     * describe a pending account deletion.
     */
    @SerializedName("delete_last_time")
    private long deleteLeftTime = 0;
    @SerializedName("user_info")
    private ResponseUser user;
    @SerializedName("passport_info")
    private PassportInfo mPassportInfo;
    /**
     * The session value has a getter, but its sign is only written by setVerifySessionSign and
     * read back only in toString.
     */
    @SerializedName("verify_session")
    private String verifySession;
    @SerializedName("verify_session_sign")
    private String verifySessionSign;

    public GameToken(String gameId, String gameToken, String tokenSign, boolean isTourist, boolean isStandAlone, boolean loginByRefreshToken, boolean isNewUser) {
        // Delegates with a null AddictionInfo, so getAddictionInfo returns null until
        // setAddictionInfo is called.
        this(gameId, gameToken, tokenSign, isTourist, isStandAlone, loginByRefreshToken, isNewUser, null);
    }

    /**
     * Scope, certification info, user, passport info and the verify session fields stay null here,
     * resultCode stays 0, and loginType keeps its initial 0.
     */
    public GameToken(String gameId, String gameToken, String tokenSign, boolean isTourist, boolean isStandAlone, boolean loginByRefreshToken, boolean isNewUser, AddictionInfo addictionInfo) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.tokenSign = tokenSign;
        this.isTourist = isTourist;
        this.isStandAlone = isStandAlone;
        this.loginByRefreshToken = loginByRefreshToken;
        this.addictionInfo = addictionInfo;
        this.isNewUser = isNewUser;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public void setTokenSign(String tokenSign) {
        this.tokenSign = tokenSign;
    }

    /**
     * @return 是否是游客
     */
    public boolean isTourist() {
        return isTourist;
    }

    /**
     * @return 是否是刷新token登陆的
     */
    public boolean isLoginByRefreshToken() {
        return loginByRefreshToken;
    }

    /**
     * Locks this instance like setUser, so a profile stored on one thread is seen by a later call
     * to this getter on another thread.
     */
    public synchronized ResponseUser getUser() {
        return user;
    }

    /**
     * @return 用户是否为新用户
     */
    public boolean isNewUser() {
        return isNewUser;
    }

    public void setLoginByRefreshToken(boolean loginByRefreshToken) {
        this.loginByRefreshToken = loginByRefreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAddictionInfo(AddictionInfo addictionInfo) {
        this.addictionInfo = addictionInfo;
    }

    public AddictionInfo getAddictionInfo() {
        return addictionInfo;
    }

    public CertificationInfo getCertificationInfo() {
        return certificationInfo;
    }

    public void setCertificationInfo(CertificationInfo certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isSubmitDelete() {
        return isSubmitDelete;
    }

    public void setSubmitDelete(boolean submitDelete) {
        isSubmitDelete = submitDelete;
    }

    public long getDeleteLeftTime() {
        return deleteLeftTime;
    }

    public void setDeleteLeftTime(long deleteLeftTime) {
        this.deleteLeftTime = deleteLeftTime;
    }

    /**
     * Uses the same instance lock as the user accessors, so passport info and profile reads and
     * writes are serialised against each other.
     */
    public synchronized PassportInfo getPassportInfo() {
        return mPassportInfo;
    }

    public synchronized void setPassportInfo(PassportInfo passportInfo) {
        this.mPassportInfo = passportInfo;
    }

    public synchronized void setUser(ResponseUser user) {
        this.user = user;
    }

    public String getVerifySession() {
        return verifySession;
    }

    public void setVerifySession(String verifySession) {
        this.verifySession = verifySession;
    }

    public void setVerifySessionSign(String verifySessionSign) {
        this.verifySessionSign = verifySessionSign;
    }

    /**
     * Copies eleven profile fields one by one from the response user into a new User. The user
     * field must be non-null, set by setUser or filled from the "user_info" key, because the first
     * access to it would otherwise throw NullPointerException.
     */
    public User toUser() {
        User result = new User();
        result.setAnonymous(user.isAnonymous());
        result.setCertificated(user.isCertificated());
        result.setAdult(user.isAdult());
        result.setUnionID(user.getUnionID());
        result.setAge(user.getAge());
        result.setGameUserId(user.getGameUserId());
        result.setUser_name(user.getUser_name());
        result.setUser_head(user.getUser_head());
        result.setUser_gender(user.getUser_gender());
        result.setUser_bighead(user.getUser_bighead());
        result.setKs_openid(user.getKs_openid());
        return result;
    }

    // The uid is only filled in when the global config allows it.
    public WhiteListInfo getWhiteListInfo() {
        WhiteListInfo info = new WhiteListInfo();
        // When the switch is off, uid keeps whatever default WhiteListInfo gives it.
        if (GlobalConfigHelper.isTransferPermission()) {
            // When the switch is on, mPassportInfo must already be set, through setPassportInfo or
            // the "passport_info" key, or this line throws NullPointerException.
            info.uid = mPassportInfo.getUserId();
        }
        // Every call logs the built info under the "GameToken" tag before returning it.
        Logger.log("GameToken", info.toString());
        return info;
    }

    @Override
    public String toString() {
        // Prints every field, including the token, signature, refresh token and verify session
        // values. The last two are labelled with their JSON keys rather than their field names.
        return "GameToken{" +
                "gameId='" + gameId + '\'' +
                ", gameToken='" + gameToken + '\'' +
                ", tokenSign='" + tokenSign + '\'' +
                ", scope='" + scope + '\'' +
                ", isTourist=" + isTourist +
                ", loginType=" + loginType +
                ", isStandAlone=" + isStandAlone +
                ", loginByRefreshToken=" + loginByRefreshToken +
                ", isNewUser=" + isNewUser +
                ", addictionInfo=" + addictionInfo +
                ", certificationInfo=" + certificationInfo +
                ", resultCode=" + resultCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", isSubmitDelete=" + isSubmitDelete +
                ", deleteLeftTime=" + deleteLeftTime +
                ", user=" + user +
                ", mPassportInfo=" + mPassportInfo +
                ", verify_session=" + verifySession +
                ", verify_session_sign=" + verifySessionSign +
                '}';
    }
}
