/*
 * Supplies the shared frame for these pop-ups. attachActivity inflates the subclass's layout,
 * wires the close button and then calls bindViews, where subclasses use findView, setText and
 * setJump. A jump click stores a SUCCESS result and calls finish. finish sends whichever result is
 * current to the router path given in the constructor.
 */
package com.kwai.sdk.touch.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.view.router.KwaiRouterResult;
import com.kwai.sdk.operation.touch.bean.TouchPopup;

/**
 * An operation pop-up opened by a TouchEvent through the router. However it ends (its close
 * button, back, its jump taken, its Activity gone), it answers the router of its path once, so
 * the next pop-up may show: CANCEL when closed, SUCCESS when the jump was taken.
 */
public abstract class TouchFrameView extends FrameView {
    private static final String TAG = "TouchFrameView";

    private final String mPath;
    /**
     * Stays the CANCEL result unless a jump with a non-empty url is clicked; finish sends whatever
     * it holds at that moment.
     */
    private KwaiRouterResult mResult = new KwaiRouterResult(KwaiRouterResult.CANCEL, "close");
    /**
     * Set on the first finish, so later calls never answer the router a second time.
     */
    private boolean mAnswered;
    protected View mView;

    public TouchFrameView(Activity activity, Bundle params, String path) {
        super(activity, params);
        mPath = path;
    }

    protected abstract String getLayoutName();

    /**
     * Fills the views of the inflated layout from mParams.
     */
    protected abstract void bindViews();

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Inflated with no parent. Every layout named by getLayoutName must contain
        // kwai_touch_close, because its listener is set before bindViews runs.
        mView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, getLayoutName()), null);
        findView("kwai_touch_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last, after mView exists, so findView works inside subclasses.
        bindViews();
    }

    @Override
    public View getView() {
        return mView;
    }

    protected View findView(String name) {
        return mView.findViewById(ResourceUtil.getId(mActivity, name));
    }

    protected void setText(String name, String text) {
        TextView textView = (TextView) findView(name);
        textView.setText(text);
        // Null or empty text hides the view (GONE), so an unset Bundle key leaves no blank gap.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Makes the view a jump button: a click opens url (see TouchPopup.JUMP_TYPE_OUTSIDE) and
     * closes the pop-up. Without a url the click only closes it.
     */
    protected void setJump(View view, final String url, final int jumpType) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    openUrl(url, jumpType);
                    // The result becomes SUCCESS once openUrl returns, even when no app could open
                    // an outside url.
                    mResult = new KwaiRouterResult(KwaiRouterResult.SUCCESS, "jump").setData(url);
                }
                finish();
            }
        });
    }

    private void openUrl(String url, int jumpType) {
        // Any type other than JUMP_TYPE_OUTSIDE goes through the router's activity_web path with
        // extra_url; outside urls go to the system as ACTION_VIEW.
        if (jumpType != TouchPopup.JUMP_TYPE_OUTSIDE) {
            KwaiRouter.getInstance().get("activity_web").with("extra_url", url).request();
            return;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no app for " + url);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!mAnswered) {
            mAnswered = true;
            KwaiRouter.getInstance().get(mPath).callback(mResult.toString());
        }
    }
}
