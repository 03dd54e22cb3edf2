package com.kwai.sdk.subbus.account.login.type;

import android.view.View;

/**
 * One way to log in, shown by KwaiLoginView as the main area or as an icon or item of the
 * sub-type area. Its type is the number the login statistics report.
 */
public abstract class LoginType {

    private final int type;

    protected LoginType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public abstract View getMainView();

    public abstract View getIconView();

    public abstract View getItemView();
}
