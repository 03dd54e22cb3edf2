package com.kwai.sdk.subbus.account.login;

import com.kwai.sdk.subbus.account.login.type.LoginType;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;

import java.util.List;
import java.util.Set;

/**
 * Chooses the login types KwaiLoginView offers, keeps the main one and its back stack.
 */
public class LoginTypeChooser {

    private static volatile boolean liveLogin;

    private final long listenerId;
    private final int oauthType;
    private boolean touristAllow = true;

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

    public long getListenerId() {
        return listenerId;
    }

    public void setTouristAllow(boolean touristAllow) {
        this.touristAllow = touristAllow;
    }

    public void bindLoginView(KwaiLoginView loginView, OnMainLoginTypeChangeListener listener) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void addMainLoginTypeChangeListener(OnMainLoginTypeChangeListener listener) {
        throw new UnsupportedOperationException("issue 5");
    }

    public LoginType backToPreviousLoginType() {
        throw new UnsupportedOperationException("issue 6");
    }

    public boolean canGoBack() {
        throw new UnsupportedOperationException("issue 6");
    }

    public int getLoginPageType() {
        throw new UnsupportedOperationException("issue 6");
    }

    public List<LoginType> getSubLoginTypes(KwaiLoginView loginView) {
        throw new UnsupportedOperationException("issue 6");
    }

    public Set<Integer> getShownLoginTypes() {
        throw new UnsupportedOperationException("issue 6");
    }

    public interface OnMainLoginTypeChangeListener {
        void onMainLoginTypeChange(LoginType loginType);
    }
}
