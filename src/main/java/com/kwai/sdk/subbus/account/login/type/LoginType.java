/*
 * One way to log in, displayed by KwaiLoginView. Each subclass supplies three views: the main one,
 * built by createButton with main=true and usually wrapped by withPolicyLinks, plus the icon and
 * the item. Clicking the main button calls the subclass's startLogin. Clicking the icon or item
 * asks the view to make this type the main one.
 */
package com.kwai.sdk.subbus.account.login.type;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;

/**
 * One way to log in, shown by KwaiLoginView as the main area or as an icon or item of the
 * sub-type area. Its type is the number the login statistics report.
 */
public abstract class LoginType {

    /**
     * The number reported by getType; subclasses pass their TYPE constant, for example 1 for the
     * video-app login and 2 for the H5 login.
     */
    private final int type;
    protected final KwaiLoginView loginView;
    protected final long listenerId;

    protected LoginType(int type, KwaiLoginView loginView, long listenerId) {
        this.type = type;
        this.loginView = loginView;
        this.listenerId = listenerId;
    }

    public int getType() {
        return type;
    }

    public abstract View getMainView();

    /**
     * The main view: the type's button above the links to the user and permission policies.
     */
    protected View withPolicyLinks(View button) {
        // Lays out a vertical column with the button on top and a row of the two policy links
        // below it, all built on the login view's activity.
        LinearLayout mainView = new LinearLayout(loginView.getActivity());
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.addView(button);
        LinearLayout links = new LinearLayout(loginView.getActivity());
        TextView userPolicy = new TextView(loginView.getActivity());
        userPolicy.setText(ResourceUtil.getString(loginView.getActivity(), "kwai_sdk_user_proto"));
        userPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginView.gotoShowPolicy();
            }
        });
        links.addView(userPolicy);
        TextView permissionPolicy = new TextView(loginView.getActivity());
        permissionPolicy.setText(ResourceUtil.getString(loginView.getActivity(), "kwai_sdk_permission_proto"));
        permissionPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginView.gotoShowPermissionPolicy();
            }
        });
        links.addView(permissionPolicy);
        mainView.addView(links);
        return mainView;
    }

    /**
     * A button with the named text. The main view's starts this type's login; a sub type's (its
     * icon or item) makes this type the main one.
     */
    protected View createButton(String textName, final boolean main) {
        Button button = new Button(loginView.getActivity());
        button.setText(ResourceUtil.getString(loginView.getActivity(), textName));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (main) {
                    startLogin();
                } else {
                    // Passes the subclass instance itself, so the view can then ask it for its
                    // main view.
                    loginView.changeMainLoginType(LoginType.this);
                }
            }
        });
        return button;
    }

    protected abstract void startLogin();

    public abstract View getIconView();

    public abstract View getItemView();
}
