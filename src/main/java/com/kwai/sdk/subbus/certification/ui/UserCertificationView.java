/*
 * Shows a real-name verification form inside an SDK FrameView and sends its outcome back through
 * the "view_certification" router entry. attachActivity reads the title, message and type from the
 * bundle, inflates the layout and wires it in initView; onNewIntent repeats the bundle read and
 * the wiring on the same inflated view. Submitting checks the name and ID fields, shows a loading
 * overlay, posts both trimmed values through CertificationService, and sends the reply code, or a
 * network code on any error, into onCertificationResult. Each step is reported to
 * AccountStatistics tagged with mType, and hasCertification decides what finish reports.
 */
package com.kwai.sdk.subbus.certification.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import com.kwai.sdk.OnUserQueryListener;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.DialogUtil;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.util.SpannableUtil;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.LoadingView;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.view.router.KwaiRouterResult;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.User;
import com.kwai.sdk.subbus.certification.api.CertificationService;
import com.kwai.sdk.subbus.certification.bean.CertificationResult;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class UserCertificationView extends FrameView {

    private final static String TAG = "UserCertificationView";

    private TextView titleTV;
    /**
     * Starts empty, but processIntent replaces it with bundle.getString, which can be null;
     * initView only applies it to the title when it is non-empty.
     */
    private String mTitle = "";
    /**
     * The show-type int from the bundle as a string ("0" when absent), attached to every
     * statistics event this view reports.
     */
    private String mType;
    private String mMessage;
    private EditText inputEdt;
    private EditText idInputEdt;
    private TextView certificationBtn;
    private View mView;
    private LoadingView mLoadingView;
    private TextView messageTv;
    /**
     * Set true only on a result of 1, just before finish reads it to choose between reporting "1"
     * and "2".
     */
    private boolean hasCertification;

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_SHOW_TYPE = "extra_show_type";

    /**
     * Captured once in attachActivity; landscape suppresses the automatic keyboard and enables the
     * message expand button.
     */
    private boolean mIsLandScape;

    public UserCertificationView(Activity activity, Bundle params) {
        super(activity, params);
    }


    /**
     * Posts to the UI thread; the null check keeps at most one overlay, and dismissLoadingView
     * clears the reference so a later submit can show it again.
     */
    private void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView == null) {
                    mLoadingView = LoadingView.show(getActivity(), false);
                }
            }
        });
    }

    private void dismissLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        });
    }

    /**
     * Hides the whole form first so only the dialog is visible.
     */
    private void showTip(String title, String message, String buttonText, View.OnClickListener listener) {
        //隐藏认证 View
        getView().setVisibility(View.GONE);
        DialogUtil.showTipDialog(title,
                message,
                buttonText,
                listener);
    }

    /**
     * Three outcomes: the network code, which the error consumer also passes for any thrown error;
     * 1 for success; and every other code as a failed verification.
     */
    @UiThread
    private void onCertificationResult(int result) {
        dismissLoadingView();
        String title = ResourceUtil.getString(getActivity(), "kwai_sdk_tip_normal_title");
        String buttonText = ResourceUtil.getString(getActivity(), "kwai_sdk_tip_normal_i_know");
        if (KwaiErrorCode.CODE_HTTP_ERROR_NETWORK == result) {
            showTip(title,
                    "认证失败，请检查网络连接是否正常",
                    buttonText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //通知网络请求错误
                            KwaiRouter.getInstance().get("view_certification").callbackUnRemove(
                                    new KwaiRouterResult(KwaiRouterResult.FAIL, "认证失败，请检查网络连接是否正常")
                                            .toString());
                            Map<String, String> params = new HashMap<>();
                            params.put("result", "101");
                            params.put("errorMsg", "认证失败，请检查网络连接是否正常");
                            params.put("type", mType);
                            AccountStatistics.report("allin_sdk_realname_submit_result", params);
                        }
                    });
        } else if (1 == result) {
            Map<String, String> params = new HashMap<>();
            params.put("result", result + "");
            params.put("type", mType);
            AccountStatistics.report("allin_sdk_realname_submit_result", params);
            // The router callback and hasCertification must both come before finish, so the caller
            // hears success and finish reports "1".
            userCertificationSuccess();
            hasCertification = true;
            finish();
        } else {
            // For codes such as 0 or 2, the failure statistic is reported right away, and tapping
            // the dialog button makes the form visible again so the user can retry.
            String msg = ResourceUtil.getString(getActivity(), "kwai_sdk_error_verify_failed");
            DialogUtil.showTipDialog(title, msg, buttonText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //返回主界面
                            getView().setVisibility(View.VISIBLE);
                        }
                    });
            Map<String, String> params = new HashMap<>();
            params.put("result", result + "");
            params.put("errorMsg", msg);
            params.put("type", mType);
            AccountStatistics.report("allin_sdk_realname_submit_result", params);
        }
    }


    /**
     * Tells the router caller the user backed out, with a CANCEL result.
     */
    private void cancelUserCertification() {
        KwaiRouter.getInstance().get("view_certification").callbackUnRemove(
                new KwaiRouterResult(KwaiRouterResult.CANCEL, "cancel by user").toString()
        );
    }

    private void userCertificationSuccess() {

        // When logged in, it also asks KwaiAccountManager to query the user, with listeners that
        // ignore the outcome. The SUCCESS callback below is sent whether or not the user is logged
        // in.
        if (LoginManager.getInstance().isLoginSuccess()) {
            KwaiAccountManager.getInstance().queryUser(new OnUserQueryListener() {
                @Override
                public void onSuccess(User user) {

                }

                @Override
                public void onFail(int errorCode) {
                }
            });
        }

        KwaiRouter.getInstance().get("view_certification").callbackUnRemove(
                new KwaiRouterResult(KwaiRouterResult.SUCCESS, "success").toString()
        );

    }


    /**
     * 判断用户输入是否合法
     */
    private boolean verifyInput() {
        // Checks use the raw field text, but submission trims it. For example, an 18-digit ID
        // typed with a trailing space is 19 characters long and is rejected here.
        String inputUserName = inputEdt.getText().toString();
        String inputID = idInputEdt.getText().toString();
        // Whitespace-only entries count as empty, because each field is checked both raw and
        // trimmed.
        if (TextUtils.isEmpty(inputID) || TextUtils.isEmpty(inputUserName)
                || TextUtils.isEmpty(inputID.trim()) || TextUtils.isEmpty(inputUserName.trim())) {
            ViewUtil.showToast(getActivity(),
                    ResourceUtil.getString(getActivity(), "kwai_sdk_tip_certification_input_is_empty"));
            return false;
        } else if (!(inputID.length() == 15 || inputID.length() == 18)) {
            ViewUtil.showToast(getActivity(),
                    ResourceUtil.getString(getActivity(), "kwai_sdk_error_input_id"));
            return false;
        }
        return true;
    }

    /**
     * 判断字符是否为汉字
     */
    private boolean isChinese(char character) {
        // Returns true for a char in one of three CJK ideograph blocks; for example '中' gives true
        // and 'A' gives false.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(character);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
            return true;
        }
        return false;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);

        mIsLandScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // processIntent must run before initView, because initView reads mTitle and mMessage.
        processIntent(mParams);
        mView = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(getActivity(), "kwai_view_user_certification"), null);
        initView();
    }

    private boolean isFromNewIntent;

    @Override
    public void onNewIntent(Bundle params) {
        // Set before initView so its delayed runnable skips opening the keyboard on a re-delivered
        // intent.
        isFromNewIntent = true;
        processIntent(params);
        initView();
    }

    @Override
    public void processIntent(Bundle bundle) {
        super.processIntent(bundle);
        // Missing keys yield null here, and initView treats that the same as an empty string.
        mTitle = bundle.getString(EXTRA_TITLE);
        mMessage = bundle.getString(EXTRA_MESSAGE);
        mType = String.valueOf(bundle.getInt(EXTRA_SHOW_TYPE, 0));
    }

    /**
     * 用于在视图销毁时上报认证结果
     * 认证成功上报 1，否则上报 2
     */
    @Override
    public void finish() {
        // The keyboard is hidden for whichever field has focus before the frame is torn down. The
        // closing statistic then reports 1 or 2 from hasCertification.
        if (inputEdt.isFocused()) {
            ViewUtil.hideSoftKeyBoard(getActivity(), inputEdt);
        }
        if (idInputEdt.isFocused()) {
            ViewUtil.hideSoftKeyBoard(getActivity(), idInputEdt);
        }
        super.finish();
        Map<String, String> params = new HashMap<>();
        params.put("result", hasCertification ? "1" : "2");
        params.put("type", mType);
        AccountStatistics.report("allin_sdk_realname", params);
    }


    @Override
    public View getView() {
        return mView;
    }

    /**
     * view 初始化
     */
    public void initView() {
        // Each call re-finds the views in mView, so it runs from both attachActivity and
        // onNewIntent on the same inflated layout.
        titleTV = mView.findViewById(ResourceUtil.getId(getActivity(), "title_tv"));
        if (!TextUtils.isEmpty(mTitle)) {
            titleTV.setText(mTitle);
        }
        View backTV = mView.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        messageTv = mView.findViewById(ResourceUtil.getId(getActivity(), "message_tv"));

        inputEdt = mView.findViewById(
                ResourceUtil.getId(getActivity(), "name_input_edt"));
        // The watchers use certificationBtn, which is assigned further down; this works because
        // they only fire on text changes, after initView has returned.
        inputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only while both fields are non-empty. Spaces alone enable it, and
                // verifyInput then rejects them on click.
                certificationBtn.setEnabled(!TextUtils.isEmpty(inputEdt.getText().toString())
                        && !TextUtils.isEmpty(idInputEdt.getText().toString()));
            }
        });
        idInputEdt = mView.findViewById(ResourceUtil.getId(getActivity(), "id_input_edt"));
        idInputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                certificationBtn.setEnabled(!TextUtils.isEmpty(inputEdt.getText().toString())
                        && !TextUtils.isEmpty(idInputEdt.getText().toString()));
            }
        });

        TextView messageTextView = mView.findViewById(ResourceUtil.getId(getActivity(), "message_tv"));
        String tip = ResourceUtil.getString(getActivity(), "kwai_sdk_certification_tip");
        SpannableString spannableString = new SpannableString(tip);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(Color.parseColor("#385080"));
        // Colours from index 37 up to, but not including, the last character; the tip must have at
        // least 38 characters or setSpan throws.
        spannableString.setSpan(foregroundColorSpan, 37, tip.length() - 1
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextView.setText(spannableString);
        certificationBtn = mView.findViewById(
                ResourceUtil.getId(getActivity(), "btn_cetification"));
        // Starts disabled until the watchers see text in both fields.
        certificationBtn.setEnabled(false);

        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before the cancel callback, so the frame closes and reports "2"
                // before the caller is told.
                finish();
                cancelUserCertification();
                final Map<String, String> params = new HashMap<>();
                params.put("type", mType);
                AccountStatistics.report("allin_sdk_realname_cancel", params);
            }
        });
        certificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input shows a toast and stops here, so no statistic or request is sent.
                if (!verifyInput()) {
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                //无奖励领取
                params.put("reward", "0");
                params.put("type", mType);
                AccountStatistics.report("allin_sdk_realname_submit_click", params);
                showLoadingView();
                //提交认证信息
                KwaiHttp.ins().getService(CertificationService.class).submitCertification(inputEdt.getText().toString().trim(),
                        idInputEdt.getText().toString().trim())
                        .compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<CertificationResult>() {
                    @Override
                    public void accept(CertificationResult certificationResult) throws Exception {
                        onCertificationResult(certificationResult.getResult());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every error, including non-network errors, is shown to the user as the
                        // network-failure message.
                        onCertificationResult(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK);
                    }
                });
            }
        });

        // With no caller message, the default text is coloured from the phrase "身份信息仅用于实名认证" to
        // its end; if the phrase is not found, the text stays plain.
        if (TextUtils.isEmpty(mMessage)) {
            mMessage = ResourceUtil.getString(getActivity(), "kwai_sdk_tip_certification_msg");
            SpannableString spannableStr = new SpannableString(mMessage);
            int idx = mMessage.indexOf("身份信息仅用于实名认证");
            if (idx != -1) {
                spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#385080")), idx, mMessage.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            messageTv.setText(spannableStr);
        } else {
            // A caller-supplied message is passed to SpannableUtil with the same link colour.
            messageTv.setText(SpannableUtil.buildColoredText(mMessage, Color.parseColor("#385080"), null));
        }


        inputEdt.requestFocus();

        // Delayed 200 ms after focusing the name field, and skipped in landscape or after
        // onNewIntent.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLandScape && !isFromNewIntent) {
                    ViewUtil.showSoftKeyBoard(getActivity(), inputEdt);
                }
            }
        }, 200);

        // Reported on every initView call, so a re-delivered intent counts as a second show.
        final Map<String, String> params = new HashMap<>();
        params.put("enable_cert_activity", "0");
        params.put("type", mType);
        AccountStatistics.report("allin_sdk_realname_show", params);

        if (mIsLandScape) {
            final ImageView messageExpandBtn = (ImageView) ResourceUtil.findViewByName(getActivity(), mView, "view_user_certification_land_expand_btn");
            if (messageExpandBtn != null) {
                messageExpandBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A max-lines value other than 1 counts as expanded. Starting
                            // collapsed at 1 line, a tap sets it to unlimited and hides the
                            // button. getMaxLines needs JELLY_BEAN, hence the version guard.
                            boolean isExpanded = messageTv.getMaxLines() != 1;
                            messageTv.setMaxLines(isExpanded ? 1 : Integer.MAX_VALUE);
                            messageExpandBtn.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }
    }


    /**
     * 监听返回事件
     */
    @Override
    public boolean onBackPressed() {
        // Returns true to consume the back press. It sends only the cancel callback and does not
        // call finish, so no closing statistic is reported here.
        cancelUserCertification();
        return true;
    }
}
