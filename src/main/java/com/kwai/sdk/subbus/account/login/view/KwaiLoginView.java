/*
 * Builds the login popup: a main login area, a row of alternative login types, and close and back
 * buttons, all driven by a LoginTypeChooser. attachActivity inflates the layout and reads the
 * request code, tourist flag and listener id. It then creates the chooser from the listener id and
 * oauthType, wires the buttons in initView and registers mMainLoginTypeChangeListener. Whenever
 * the chooser reports a new main type, the listener rebuilds both areas on the UI thread and sends
 * the show statistics at most once. Closing or pressing back reports a user cancel to LoginManager
 * under the chooser's listener id.
 */
package com.kwai.sdk.subbus.account.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.NetParamsProvider;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.stat.UploadEvent;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.LoginTypeChooser;
import com.kwai.sdk.subbus.account.login.type.KwaiAppLoginType;
import com.kwai.sdk.subbus.account.login.type.LoginType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录页面
 */
public class KwaiLoginView extends FrameView {

    private static final String TAG = "KwaiLoginView";

    public static final String EXTRA_CODE = "EXTRA_CODE";

    private View mView;

    private LoginTypeChooser mKwaiLoginTypeChooser;

    private LinearLayout mMainLoginArea;

    private LinearLayout mSubLoginTypeArea;

    private LinearLayout mBottomArea;

    private View mSplit;

    private View mBackBtn;

    /**
     * Forced off for request code 3002; otherwise it follows AppContextHolder. It is handed to the
     * chooser before initView runs.
     */
    private boolean mTouristAllow = true;

    private EditText mEditText;

    private ImageView mLogoIV;

    /**
     * Guards uploadShowStatics so the popup-show event goes out at most once per view.
     */
    private boolean mHasUploadStatics = false;

    /**
     * Overwritten from the bundle key listenerId, which yields -1 when the key is absent.
     */
    private long mListenerId = 0;

    LoginTypeChooser.OnMainLoginTypeChangeListener mMainLoginTypeChangeListener = new LoginTypeChooser.OnMainLoginTypeChangeListener() {
        @Override
        public void onMainLoginTypeChange(final LoginType loginType) {
            // The rebuild is posted to the UI thread; with no activity attached, the type change
            // is dropped and the areas are left untouched.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assembleLoginType(loginType);
                        // The back button shows only when the chooser has history and its page
                        // type is not 1.
                        mBackBtn.setVisibility(mKwaiLoginTypeChooser.canGoBack() && mKwaiLoginTypeChooser.getLoginPageType() != 1 ? View.VISIBLE : View.GONE);
                    }
                });
            }

        }
    };

    public KwaiLoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    private void initView() {
        View closeBtn = mView.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        mBackBtn = mView.findViewById(ResourceUtil.getId(getActivity(), "back_btn"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null previous type leaves both areas as they are, but back-button visibility
                // is still recomputed with the same rule the change listener uses. Unlike that
                // listener, this path does not call uploadShowStatics.
                LoginType loginType = mKwaiLoginTypeChooser.backToPreviousLoginType();
                if (loginType != null) {
                    assembleMainLoginType(loginType);
                    assembleSubLoginTypes();
                }
                if (mKwaiLoginTypeChooser.canGoBack()) {
                    if (mKwaiLoginTypeChooser.getLoginPageType() != 1) {
                        mBackBtn.setVisibility(View.VISIBLE);
                    } else {
                        mBackBtn.setVisibility(View.GONE);
                    }
                } else {
                    mBackBtn.setVisibility(View.GONE);
                }
            }
        });
        // Area views are looked up before the chooser is bound below, because the change listener
        // it receives fills them.
        mMainLoginArea = mView.findViewById(ResourceUtil.getId(getActivity(), "login_area"));
        mSubLoginTypeArea = mView.findViewById(ResourceUtil.getId(getActivity(), "sub_login_type_area"));
        mBottomArea = mView.findViewById(ResourceUtil.getId(getActivity(), "kwai_bottom_area"));
        mSplit = mView.findViewById(ResourceUtil.getId(getActivity(), "login_split"));
        mLogoIV = mView.findViewById(ResourceUtil.getId(getActivity(), "logo_iv"));
        mLogoIV.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close sets RESULT_CANCELED for request codes 3001 and 3002, while a back press
                // does so only for 3001; both then report the cancel to LoginManager.
                if (mRequestCode == 3001 || mRequestCode == 3002) {
                    setResult(Activity.RESULT_CANCELED);
                }
                AccountStatistics.logEvent("allin_sdk_login_popup_cancel_click", null);
                UploadEvent.report("cancel");
                LoginManager.getInstance().notifyLoginFailed(mKwaiLoginTypeChooser.getListenerId(), KwaiErrorCode.KWAI_ERROR_USER_CANCEL);
                finish();
            }
        });

        mKwaiLoginTypeChooser.bindLoginView(this, mMainLoginTypeChangeListener);
        AccountStatistics.logEvent("allin_sdk_login_view_show_v2", null);
        UploadEvent.report("show");
    }

    private void assembleLoginType(LoginType loginType) {
        assembleMainLoginType(loginType);
        assembleSubLoginTypes();
        uploadShowStatics();
    }

    private void assembleMainLoginType(LoginType loginType) {
        mMainLoginArea.removeAllViews();
        // removeAllViews first keeps exactly one main view in the area; it spans the full width
        // and wraps its height.
        mMainLoginArea.addView(loginType.getMainView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void assembleSubLoginTypes() {
        mSubLoginTypeArea.removeAllViews();
        List<LoginType> otherLoginTypes = mKwaiLoginTypeChooser.getSubLoginTypes(this);
        // With no sub types, the row, the split line and the bottom area are all hidden together.
        if (otherLoginTypes.size() == 0) {
            mSubLoginTypeArea.setVisibility(View.GONE);
            mSplit.setVisibility(View.GONE);
            mBottomArea.setVisibility(View.GONE);

        } else {
            mSubLoginTypeArea.setVisibility(View.VISIBLE);
            mSplit.setVisibility(View.VISIBLE);
            mBottomArea.setVisibility(View.VISIBLE);
            for (LoginType item : otherLoginTypes) {
                // Up to two sub types appear as centred icons with 10dp on each side. Three or
                // more become item views that share the width equally at 40dp high, so with four
                // types each takes a quarter.
                if (otherLoginTypes.size() <= 2) {
                    mSubLoginTypeArea.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.leftMargin = layoutParams.rightMargin = ViewUtil.dp2px(10);
                    layoutParams.gravity = Gravity.CENTER;
                    mSubLoginTypeArea.addView(item.getIconView(), layoutParams);

                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewUtil.dp2px(40));
                    layoutParams.weight = 1;
                    mSubLoginTypeArea.addView(item.getItemView(), layoutParams);
                }
            }
        }
    }


    private void openWebView(String title, String url) {
        Intent intent = new Intent(getActivity(), KwaiWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_url", url);
        bundle.putBoolean("extra_need_show_title", true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        int layoutRes = ResourceUtil.getLayout(getActivity(), "kwai_view_kwai_login");
        mView = LayoutInflater.from(activity).inflate(layoutRes, null);
        processParams(mParams);
        // oauthType is 0 when the bundle lacks it.
        int oauthType = mParams.getInt("oauthType", 0);
        // processParams has already run, so mListenerId and mTouristAllow hold bundle values when
        // the chooser is created.
        mKwaiLoginTypeChooser = new LoginTypeChooser(mListenerId, oauthType);
        mKwaiLoginTypeChooser.setTouristAllow(mTouristAllow);
        initView();
        mKwaiLoginTypeChooser.addMainLoginTypeChangeListener(mMainLoginTypeChangeListener);

    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void processParams(Bundle bundle) {
        mRequestCode = bundle.getInt(EXTRA_CODE, 0);
        if (mRequestCode == 3002) {
            mTouristAllow = false;
        } else {
            mTouristAllow = AppContextHolder.isTouristLoginEnabled();
        }
        mListenerId = bundle.getLong("listenerId", -1);

    }

    /**
     * A sub type was chosen: it becomes the main type.
     */
    public void changeMainLoginType(LoginType loginType) {
        mKwaiLoginTypeChooser.changeMainLoginType(loginType);
    }

    public void gotoShowPolicy() {
        openWebView(ResourceUtil.getString(getActivity(), "kwai_sdk_user_proto"), NetParamsProvider.getUserProtocolUrl());
    }

    public void gotoShowPermissionPolicy() {
        openWebView(ResourceUtil.getString(getActivity(), "kwai_sdk_permission_proto"), NetParamsProvider.getPermissionProtocolUrl());
    }

    /**
     * The keyboard opens 200ms later through mRunnable; a hideKeyBoard call in between cancels it.
     */
    public void showKeyBoard(EditText editText) {
        mEditText = editText;
        getView().postDelayed(mRunnable, 200);
    }

    public void hideKeyBoard() {
        // Removing the pending runnable stops a delayed show from reopening the keyboard after it
        // was hidden.
        getView().removeCallbacks(mRunnable);
        if (mEditText != null) {
            ViewUtil.hideSoftKeyBoard(getActivity(), mEditText);
        }
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEditText != null) {
                ViewUtil.showSoftKeyBoard(getActivity(), mEditText);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "requestCode :" + requestCode + ", resultCode :" + resultCode);
        // Request 1000 with RESULT_OK finishes. Result 1001 shows the view again. Result 1002, the
        // code the H5 login view's close button sets when it has a ResultReceiver, finishes. Any
        // other combination does nothing.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (resultCode == 1001) {
            show();
        } else if (resultCode == 1002) {
            Logger.debug(TAG, "finish");
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mRequestCode == 3001) {
            setResult(Activity.RESULT_CANCELED);
        }
        Logger.debug(TAG, "onBackPressed");
        AccountStatistics.logEvent("allin_sdk_login_popup_cancel_click", null);
        UploadEvent.report("cancel");
        LoginManager.getInstance().notifyLoginFailed(mKwaiLoginTypeChooser.getListenerId(), KwaiErrorCode.KWAI_ERROR_USER_CANCEL);
        // Returning true consumes the press; unlike the close button, this path does not call
        // finish.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Hiding after super.finish also cancels any keyboard show still pending from
        // showKeyBoard.
        hideKeyBoard();
    }

    @Override
    public void detachedActivity() {
        Logger.debug(TAG, " detachedActivity");
        super.detachedActivity();
    }

    public void uploadShowStatics() {
        Set<Integer> types = mKwaiLoginTypeChooser.getShownLoginTypes();
        // Runs only once per view, and only after the chooser has recorded at least one shown
        // type.
        if (types.size() > 0 && !mHasUploadStatics) {
            Map<String, String> map = new HashMap<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer type : types) {
                stringBuilder.append(type).append(",");
                // KwaiAppLoginType.TYPE is reported together with an extra 3. For example, types
                // {A, T}, where T is that constant, give the string A,T,3, in the set's iteration
                // order.
                if (type == KwaiAppLoginType.TYPE) {
                    stringBuilder.append(3).append(",");
                }
            }
            // Every appended value is followed by a comma, and the set is non-empty here, so this
            // removes exactly the trailing comma.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            map.put("loginType", stringBuilder.toString());
            AccountStatistics.logEvent("allin_sdk_login_popup_show", map);
            UploadEvent.reportWithValue("popup_show", stringBuilder.toString());
            mHasUploadStatics = true;
        }
    }
}
