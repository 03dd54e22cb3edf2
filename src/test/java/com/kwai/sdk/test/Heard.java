/*
 * Collects answers from every account listener interface into one thread-safe list of strings, one
 * entry per call in call order. A test can compare the whole list or read the entry after a known
 * size. Success calls without data add "success", user queries add the user name, a friend list
 * adds one "[name gameUserId, ...]" entry, and failures add the code, or the code and the message.
 */
package com.kwai.sdk.test;

import com.kwai.sdk.OnAccountBindListener;
import com.kwai.sdk.OnLoginResultListener;
import com.kwai.sdk.OnLogoffResultListener;
import com.kwai.sdk.OnTestUrlListener;
import com.kwai.sdk.OnUserQueryListener;
import com.kwai.sdk.UserFriendsRequestListener;
import com.kwai.sdk.subbus.account.login.bean.ResponseUser;
import com.kwai.sdk.subbus.account.login.bean.User;
import com.kwai.sdk.subbus.account.login.listeners.IUserQueryResponseListener;
import com.kwai.sdk.subbus.account.login.ui.callback.PhoneCodeCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account listeners in one: each answer is written down in order ("success", an error code,
 * a user's name...).
 */
public class Heard extends CopyOnWriteArrayList<String> implements OnLoginResultListener,
        OnLogoffResultListener, OnAccountBindListener, OnUserQueryListener, UserFriendsRequestListener,
        OnTestUrlListener, IUserQueryResponseListener, PhoneCodeCallback {

    @Override
    public void onSuccess() {
        add("success");
    }

    @Override
    public void onFail(int errorCode) {
        add(String.valueOf(errorCode));
    }

    @Override
    public void onBindSuccess(boolean bound, String channel) {
        add((bound ? "bound " : "not bound ") + channel);
    }

    @Override
    public void onBindFailure(int errorCode) {
        // Bind failures are recorded like any other failure, as the bare error code.
        onFail(errorCode);
    }

    @Override
    public void onSuccess(User user) {
        add(user.getUser_name());
    }

    @Override
    public void onSuccess(ResponseUser responseUser) {
        add(responseUser.getUser_name());
    }

    @Override
    public void onSuccess(List<User> friends) {
        // An empty friend list still adds one entry, "[]".
        List<String> names = new ArrayList<>();
        for (User friend : friends) {
            names.add(friend.getUser_name() + " " + friend.getGameUserId());
        }
        add(names.toString());
    }

    @Override
    public void onSuccess(String msg) {
        // The message is not recorded, so every success with a message reads the same.
        add("success");
    }

    @Override
    public void onFail(String msg) {
        add("fail");
    }

    @Override
    public void onSendSuccess() {
        add("sent");
    }

    @Override
    public void onSendFailure(int errorCode, String errorMsg) {
        add(errorCode + " " + errorMsg);
    }
}
