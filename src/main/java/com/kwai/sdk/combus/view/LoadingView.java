/*
 * Builds a full-size overlay with a centred ProgressBar and hands it to ViewManager, which adds it
 * on top of the Activity's content. The caller keeps the returned instance and calls removeSelf to
 * take it away; each show call makes a separate overlay.
 */
package com.kwai.sdk.combus.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dimmed full-screen layer with a spinner, laid over an Activity while work is running. It
 * takes every touch, so the views beneath cannot be used meanwhile.
 */
public class LoadingView extends FrameLayout {
    private static final String BACKGROUND_COLOR = "#66000000";

    private final Activity mActivity;
    private final boolean mCancelable;

    private LoadingView(Activity activity, boolean cancelable) {
        super(activity);
        mActivity = activity;
        mCancelable = cancelable;
        setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        ProgressBar progressBar = new ProgressBar(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(progressBar, lp);
        // Setting a click listener makes the view clickable, and that is what makes it consume
        // touches that would otherwise reach the views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelable loading view goes away on a tap; otherwise the tap is only consumed.
                if (mCancelable) {
                    removeSelf();
                }
            }
        });
    }

    /**
     * Shows a new loading view on the Activity. With cancelable true a tap removes it.
     */
    public static LoadingView show(Activity activity, boolean cancelable) {
        LoadingView loadingView = new LoadingView(activity, cancelable);
        ViewManager.getInstance().attachActivity(activity, loadingView);
        return loadingView;
    }

    /**
     * Works through the Activity the view was shown on; a second call after removal does nothing,
     * because ViewManager only removes a view that still has a parent.
     */
    public void removeSelf() {
        ViewManager.getInstance().detachedActivity(mActivity, this);
    }
}
