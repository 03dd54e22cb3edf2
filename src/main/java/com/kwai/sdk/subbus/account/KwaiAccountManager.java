/*
 * Holds the logged-in account's token record (GameToken) in a single shared instance. The record
 * is read from the "gameToken" entry of the "ks_open_sdk" preferences when the class first loads,
 * and saveLoginInfo writes both memory and that entry. Account getters read the held record and
 * return null or "" when it is absent, while queryUser serves a cached user or fetches one from
 * the server and stores it in the record. Login state for the UI entry points (user center,
 * binding, friends) comes from LoginManager rather than from the record. The user center is
 * limited to one opening per two seconds, and exit asks for confirmation when an activity is
 * showing.
 */
package com.kwai.sdk.subbus.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.kwai.sdk.OnAccountBindListener;
import com.kwai.sdk.OnExitListener;
import com.kwai.sdk.OnUserQueryListener;
import com.kwai.sdk.UserFriendsRequestListener;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.callback.KwaiSdkCallbackRegistry;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.GlobalConfigHelper;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.DialogUtil;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.floating.api.bean.UserCenterJumpBean;
import com.kwai.sdk.subbus.account.bind.callback.BindCallback;
import com.kwai.sdk.subbus.account.bind.request.BindRequest;
import com.kwai.sdk.subbus.account.login.GameToken;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.PassportInfo;
import com.kwai.sdk.subbus.account.login.bean.ResponseUser;
import com.kwai.sdk.subbus.account.login.bean.User;
import com.kwai.sdk.subbus.account.login.bean.WhiteListInfo;
import com.kwai.sdk.subbus.account.login.listeners.IUserQueryResponseListener;
import com.kwai.sdk.subbus.account.login.oauth.FriendsRequest;
import com.kwai.sdk.subbus.account.login.oauth.UserQueryRequest;
import com.kwai.sdk.subbus.account.usercenter.view.KwaiUserCenterActivity;

public class KwaiAccountManager {

    /**
     * In-memory token record. It is null until loaded or saved and again after clearLoginInfo, and
     * most getters treat null as not logged in.
     */
    private GameToken loginInfo;

    /**
     * 查询用户信息回调
     */
    private IUserQueryResponseListener queryResponseListener = null;

    /**
     * elapsedRealtime in milliseconds of the last accepted user-center open. The starting value 0
     * lets the first call through once two seconds have passed since boot.
     */
    private long lastUserCenterOpenTime = 0;

    private KwaiAccountManager() {
        // 加载数据
        loadLoginInfo();
    }

    /**
     * Created eagerly when the class initialises, so the preference read in the constructor uses
     * whatever context AppContextHolder holds at that first use.
     */
    private static final KwaiAccountManager instance = new KwaiAccountManager();

    public static KwaiAccountManager getInstance() {
        return instance;
    }


    private void loadLoginInfo() {
        // The default "" marks that nothing is saved, and the isEmpty check then skips parsing,
        // leaving loginInfo as it was.
        String pref = SpUtils.getString(AppContextHolder.getContext(), "ks_open_sdk",
                "gameToken",
                "");
        if (!TextUtils.isEmpty(pref)) {
            try {
                loginInfo = new Gson().fromJson(pref, GameToken.class);
            } catch (Exception e) {
                Logger.error("KwaiAccountManager", "message :" + e.getMessage());
            }
        }
    }

    public static void logout() {
        // Delegates to the registered callback's forceLogout. No record is cleared here.
        KwaiSdkCallbackRegistry.getCallback().forceLogout();
    }

    /**
     * Told by AntiAddictionManager once the user has been shown (or spared) the addiction reminder:
     * the player's play time is over, so the game is asked to log out.
     */
    public static void onAddictionNotified() {
        logout();
    }


    public PassportInfo getPassportInfo() {
        if (loginInfo == null) {
            return null;
        }
        return loginInfo.getPassportInfo();
    }

    public User getUser() {
        // The guard returns null before conversion whenever no user is cached in the record.
        if (loginInfo == null || loginInfo.getUser() == null) {
            return null;
        }
        return loginInfo.toUser();
    }

    public WhiteListInfo getWhiteListInfo() {
        Logger.debug("KwaiAccountManager", "is_transfer_permission" + GlobalConfigHelper.isTransferPermission());
        if (loginInfo == null) {
            return null;
        }
        return loginInfo.getWhiteListInfo();
    }


    /**
     * 获取关联用户的id
     *
     * @return 当前sdk已经登录的kwaiUserID
     */

    public synchronized String getUserId() {
        // Gives "" rather than null when there is no record or no passport, so callers can test
        // with isEmpty.
        if (loginInfo == null || loginInfo.getPassportInfo() == null) {
            return "";
        }
        return loginInfo.getPassportInfo().getUserId();
    }


    public void queryUser(final OnUserQueryListener userListener) {
        // The server query needs both game id and game token. Without them the listener fails at
        // once with the not-logged-in code.
        if (loginInfo == null || loginInfo.getGameId() == null || loginInfo.getGameToken() == null) {
            if (userListener != null) {
                userListener.onFail(KwaiErrorCode.KWAI_ERROR_NOT_LOGINED);
            }
            return;
        }

        // 如果返回的用户信息为空，再次请求。
        if (loginInfo.getUser() != null) {
            // A cached user skips the network call entirely, and the listener gets the converted
            // user.
            if (userListener != null) {
                userListener.onSuccess(getUser());
            }
            return;
        }

        // Kept in a field while the request is pending. It is set back to null on success, or on
        // failure when no cached user exists.
        queryResponseListener = new IUserQueryResponseListener() {
            @Override
            public void onSuccess(ResponseUser responseUser) {
                Logger.debug("KwaiAccountManager", " query user info success from server");
                // 缓存查询的用户数据
                loginInfo.setUser(responseUser);
                if (userListener != null) {
                    User user = getUser();
                    userListener.onSuccess(user);
                }
                queryResponseListener = null;
            }

            @Override
            public void onFail(int code) {
                User user = getUser();
                // 如果本地已经登陆保存了用户信息，查询失败的情况下返回缓存信息
                if (user != null) {
                    Logger.debug("KwaiAccountManager", " query user info success from local");
                    if (userListener != null) {
                        userListener.onSuccess(user);
                    }
                } else {
                    if (userListener != null) {
                        userListener.onFail(code);
                    }
                    // 查询接口失败的情况下
                    queryResponseListener = null;
                }
            }
        };
        UserQueryRequest request = new UserQueryRequest(loginInfo.getGameId(), loginInfo.getGameToken(),
                queryResponseListener);
        request.execute();

    }

    public void requestUserInfo(IUserQueryResponseListener responseListener) {
        // Unlike queryUser, this makes no login check and caches nothing. The caller's listener
        // receives the raw ResponseUser.
        UserQueryRequest request =
                new UserQueryRequest(loginInfo.getGameId(), loginInfo.getGameToken(), responseListener);
        request.execute();
    }

    public String getGameId() {
        if (loginInfo == null) {
            // Reloads lazily from preferences, so after clearLoginInfo this can still return the
            // saved game id. getLoginInfo does the same.
            loadLoginInfo();
        }
        return loginInfo == null ? "" : loginInfo.getGameId();
    }

    public String getSessionKey() {
        // The session and token getters do not reload, so after clearLoginInfo they return ""
        // while getGameId may not.
        return loginInfo == null ? "" : loginInfo.getVerifySession();
    }

    public String getAccessToken() {
        return loginInfo == null ? "" : loginInfo.getGameToken();
    }

    public GameToken getLoginInfo() {
        if (loginInfo == null) {
            loadLoginInfo();
        }
        return loginInfo;
    }

    public boolean isLoggedIn() {
        // Comes from LoginManager, independent of whether loginInfo is held.
        return LoginManager.getInstance().isLoginSuccess();
    }


    public synchronized void saveLoginInfo(GameToken loginInfo) {
        this.loginInfo = loginInfo;
        // Memory and preferences are updated together, so a later loadLoginInfo restores this same
        // record.
        SpUtils.putString(AppContextHolder.getContext(), "ks_open_sdk", "gameToken",
                new Gson().toJson(loginInfo));
    }

    /**
     * This clears memory only. The saved JSON stays, so getLoginInfo and getGameId will load
     * it again on their next call.
     */
    public synchronized void clearLoginInfo() {
        this.loginInfo = null;
    }

    public synchronized void showUserCenter() {
        showUserCenterWithJump(null);
    }

    public synchronized void showUserCenterWithJump(UserCenterJumpBean floatJumpBean) {
        // Example: an open at 10000 ms blocks a call at 11500 (1500 < 2000) and allows one at
        // 12000. The time is stored before the activity and login check, so a rejected call also
        // blocks the next two seconds.
        if (SystemClock.elapsedRealtime() - lastUserCenterOpenTime < 2000) {
            // 两次用户中心调起间隔不能小于2000ms
            Logger.debug("KwaiAccountManager", " showNewUserCenter interval < 2s");
            return;
        }
        lastUserCenterOpenTime = SystemClock.elapsedRealtime();
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        Bundle bundle = new Bundle();
        Logger.debug("KwaiAccountManager", " showNewUserCenter floatJumpBean : " + floatJumpBean);
        // The jump bean is put into the bundle even when null, which is what showUserCenter
        // passes.
        bundle.putParcelable("key_jump", floatJumpBean);
        // Opens only when an activity is in the foreground and LoginManager reports login.
        // Otherwise the call does nothing beyond updating the timestamp.
        if (activity != null && isLoggedIn() && getAccessToken() != null) {
            Intent intent = new Intent(activity, KwaiUserCenterActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            int animResId;

            // Landscape slides in from the left and other orientations from the bottom. The
            // outgoing animation is 0.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                animResId = ResourceUtil.getAnimId(activity, "kwai_slide_in_from_left");
            } else {
                animResId = ResourceUtil.getAnimId(activity, "kwai_slide_in_from_bottom");
            }

            // On Android this must come right after startActivity to apply to that transition.
            activity.overridePendingTransition(animResId, 0);
        }
    }

    /**
     * Non-null only while a bind request is pending, so it doubles as the guard against concurrent
     * binds.
     */
    private BindCallback bindCallback;

    /**
     * 绑定用户信息到kwai游戏中心
     */
    @Deprecated
    public void bindAccount(final OnAccountBindListener bindListener) {
        Logger.debug("KwaiAccountManager", " bindAccount");
        Logger.debug("KwaiAccountManager", " !isLoginSuccess()" + !isLoggedIn());
        Logger.debug("KwaiAccountManager", " getGameToken() ()" + getAccessToken());
        Logger.debug("KwaiAccountManager", " TextUtils.isEmpty(getGameToken())" + TextUtils.isEmpty(getAccessToken()));
        Logger.debug("KwaiAccountManager", " !getGameUserId() " + getGameId());
        // Binding needs login plus a non-empty token and game id. getGameId may reload the record
        // from preferences here.
        if (!isLoggedIn() || getAccessToken() == null || TextUtils.isEmpty(getAccessToken()) ||
                getGameId() == null || TextUtils.isEmpty(getGameId())) {
            if (bindListener != null) {
                bindListener.onBindFailure(KwaiErrorCode.KWAI_ERROR_NOT_LOGINED);
            }
            return;
        }

        // A second call while a bind is pending fails with the action-executed code instead of
        // issuing another request.
        if (bindCallback != null) {
            if (bindListener != null) {
                bindListener.onBindFailure(KwaiErrorCode.KWAI_ERROR_ACTION_EXECUTED);
            }
            return;
        }


        Logger.error("KwaiAccountManager", " bindAccount");

        bindCallback = new BindCallback() {
            @Override
            public void onSuccess() {
                // Cleared before the listener is notified, so the listener may start a new bind
                // from inside this callback.
                bindCallback = null;
                // 绑定成功
                if (bindListener != null) {
                    bindListener.onBindSuccess(true, "ks");
                }
            }

            @Override
            public void onFailure(int code, String errorMessage, String detail) {
                bindCallback = null;
                // 绑定失败
                if (bindListener != null) {
                    bindListener.onBindFailure(code);
                }
            }
        };
        // The request holds the callback, whose methods reset bindCallback when the request ends.
        BindRequest bindRequest = new BindRequest("CpCall", bindCallback);
        bindRequest.execute();
        Logger.debug("KwaiAccountManager", " begin to bind");
    }


    public void exit(final OnExitListener exitListener) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With no live activity, or one that is finishing, exit proceeds without asking.
        if (activity == null || activity.isFinishing()) {
            exitListener.onExit();
        } else {
            // Confirm calls onExit. The cancel button and the third listener both report onCancel.
            DialogUtil.showDialog("提示", "是否要退出游戏？", "确定", "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitListener.onExit();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitListener.onCancel();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitListener.onCancel();
                        }
                    });
        }
    }

    /**
     * @param listener 快手好友返回结果
     */
    public void queryFriends(UserFriendsRequestListener listener) {

        // Only LoginManager's state is checked here, with no token or game id test as in
        // bindAccount.
        if (!isLoggedIn()) {
            if (listener != null) {
                listener.onFail(KwaiErrorCode.KWAI_ERROR_NOT_LOGINED);
            }
            return;
        }
        FriendsRequest friendsRequest = new FriendsRequest(listener);
        friendsRequest.execute();
    }

    /**
     * 更新userInfo
     */
    public void updateUser(ResponseUser user) {
        // Does nothing when there is no record. Otherwise the user is replaced in memory only, and
        // the change is not persisted.
        if (loginInfo == null) {
            return;
        }
        loginInfo.setUser(user);
    }

}
