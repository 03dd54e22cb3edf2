/*
 * Keeps the login types of one KwaiLoginView: the main type, a back stack of earlier main types,
 * and the listeners told when the main type changes. bindLoginView must run first, since it fills
 * the type list and sets the main type. changeMainLoginType and backToPreviousLoginType then move
 * between types. A static flag shared by the whole process records whether the running login is
 * the live authorisation, and LoginManager sets it.
 */
package com.kwai.sdk.subbus.account.login;

import com.kwai.sdk.subbus.account.login.type.H5LoginType;
import com.kwai.sdk.subbus.account.login.type.KwaiAppLoginType;
import com.kwai.sdk.subbus.account.login.type.LoginType;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooses the login types KwaiLoginView offers, keeps the main one and its back stack.
 */
public class LoginTypeChooser {

    /**
     * Static and volatile: every chooser shares it, and LoginManager writes it from login and
     * liveAuth, possibly on other threads.
     */
    private static volatile boolean liveLogin;

    private final long listenerId;
    private final int oauthType;
    private boolean touristAllow = true;

    private final List<LoginType> loginTypes = new ArrayList<>();
    /**
     * The main types shown before the current one, the last on top.
     */
    private final Deque<LoginType> previousTypes = new ArrayDeque<>();
    private final List<OnMainLoginTypeChangeListener> mainTypeListeners = new ArrayList<>();
    private LoginType mainType;

    public LoginTypeChooser(long listenerId, int oauthType) {
        this.listenerId = listenerId;
        this.oauthType = oauthType;
    }

    /**
     * Whether the running login is the live authorisation (KwaiSdk.liveAuth).
     */
    public static boolean isLiveLogin() {
        return liveLogin;
    }

    static void setLiveLogin(boolean live) {
        liveLogin = live;
    }

    public long getListenerId() {
        return listenerId;
    }

    public void setTouristAllow(boolean touristAllow) {
        this.touristAllow = touristAllow;
    }

    /**
     * Builds the login types for the view and shows the first as the main one.
     */
    public void bindLoginView(KwaiLoginView loginView, OnMainLoginTypeChangeListener listener) {
        // Clearing both lists lets the chooser be bound again without keeping types or history
        // from an earlier view.
        loginTypes.clear();
        previousTypes.clear();
        // The order sets the default: the app login type comes first and so becomes the main type.
        loginTypes.add(new KwaiAppLoginType(loginView, listenerId));
        loginTypes.add(new H5LoginType(loginView, listenerId));
        mainType = loginTypes.get(0);
        // Only the listener passed here hears this first main type; listeners added through
        // addMainLoginTypeChangeListener are not called.
        listener.onMainLoginTypeChange(mainType);
    }

    /**
     * The listener hears the later changes of the main type.
     */
    public void addMainLoginTypeChangeListener(OnMainLoginTypeChangeListener listener) {
        if (!mainTypeListeners.contains(listener)) {
            mainTypeListeners.add(listener);
        }
    }

    /**
     * Makes the type the main one, the current one going onto the back stack, and tells the
     * main-type listeners.
     */
    public void changeMainLoginType(LoginType loginType) {
        // Before bindLoginView, mainType is null and ArrayDeque.push throws NullPointerException
        // on null, so bindLoginView must run first; the old type is pushed even when it equals the
        // new one.
        previousTypes.push(mainType);
        mainType = loginType;
        for (OnMainLoginTypeChangeListener listener : mainTypeListeners) {
            listener.onMainLoginTypeChange(loginType);
        }
    }

    /**
     * Makes the previous main type the main one again; null when there is none.
     */
    public LoginType backToPreviousLoginType() {
        if (previousTypes.isEmpty()) {
            return null;
        }
        // Listeners are not told here; the caller gets the type back and must update the view
        // itself.
        mainType = previousTypes.pop();
        return mainType;
    }

    public boolean canGoBack() {
        return !previousTypes.isEmpty();
    }

    /**
     * The page type the login view was opened with (its "oauthType").
     */
    public int getLoginPageType() {
        return oauthType;
    }

    /**
     * Every type but the main one.
     */
    public List<LoginType> getSubLoginTypes(KwaiLoginView loginView) {
        // Works on a copy, so removing the main type leaves loginTypes whole; remove uses equals
        // and drops only the first match.
        List<LoginType> subTypes = new ArrayList<>(loginTypes);
        subTypes.remove(mainType);
        return subTypes;
    }

    /**
     * The types of the main and sub types shown.
     */
    public Set<Integer> getShownLoginTypes() {
        // The LinkedHashSet keeps the list's order and drops repeated type numbers: two types that
        // both return 1 give a single entry.
        Set<Integer> types = new LinkedHashSet<>();
        for (LoginType loginType : loginTypes) {
            types.add(loginType.getType());
        }
        return types;
    }

    public interface OnMainLoginTypeChangeListener {
        void onMainLoginTypeChange(LoginType loginType);
    }
}
