package com.kwai.sdk.subbus.account.login.type;

import android.view.View;

/**
 * One way to log in, shown by KwaiLoginView as the main area or as an icon or item of the
 * sub-type area.
 */
public abstract class LoginType {

    public abstract View getMainView();

    public abstract View getIconView();

    public abstract View getItemView();
}
