package com.kwai.sdk.subbus.account.login.type;

import android.view.View;
import android.widget.Button;

import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.oauth.H5LoginRequest;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;

/**
 * 网页授权登录: its button opens the H5 login page (H5LoginRequest) over the login view, which
 * closes with it.
 */
public class H5LoginType extends LoginType {

    public static final int TYPE = 2;

    private final KwaiLoginView loginView;
    private final long listenerId;

    public H5LoginType(KwaiLoginView loginView, long listenerId) {
        super(TYPE);
        this.loginView = loginView;
        this.listenerId = listenerId;
    }

    @Override
    public View getMainView() {
        return withPolicyLinks(loginView, createButton("kwai_sdk_login_by_h5"));
    }

    @Override
    public View getIconView() {
        return createButton("kwai_sdk_login_h5_short");
    }

    @Override
    public View getItemView() {
        return createButton("kwai_sdk_login_h5_short");
    }

    private View createButton(String textName) {
        Button button = new Button(loginView.getActivity());
        button.setText(ResourceUtil.getString(loginView.getActivity(), textName));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new H5LoginRequest(listenerId, TYPE, "", LoginManager.getInstance().getScope()).start();
            }
        });
        return button;
    }
}
