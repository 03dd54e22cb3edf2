/*
 * Keeps at most one FloatView, in sFloatView, and shows it on whichever Activity ActivityTracker
 * passes to the popup task. Showing it on a new Activity first hides the old view, so the entry
 * moves rather than appearing twice. Both static methods are synchronized on the class, so a show
 * and a hide never interleave.
 */
package com.kwai.sdk.combus.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwai.sdk.R;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.account.KwaiAccountManager;

/**
 * The floating entry the SDK shows over the game's current Activity; a click opens the user
 * center. One float view at a time.
 */
public class FloatView extends TextView {
    private static final String TAG = "FloatView";

    private static FloatView sFloatView;

    public FloatView(Context context) {
        super(context);
        setText(R.string.kwai_float_view_text);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.kwai_float_view_bg);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KwaiAccountManager.getInstance().showUserCenter();
            }
        });
    }

    /**
     * Adds the float view to the content of the Activity the SDK's pop-ups show on, at once or,
     * when there is none yet, once the game resumes one.
     */
    public static void showFloatView() {
        ActivityTracker.getInstance().showPopup(new ActivityTracker.PopupTask() {
            @Override
            public void show(Activity activity) {
                showFloatView(activity);
            }
        });
    }

    private static synchronized void showFloatView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // && binds tighter than ||, so this returns when there is no content view, or when the
        // float view already sits in this very content.
        if (content == null || sFloatView != null && sFloatView.getParent() == content) {
            return;
        }
        hideFloatView();
        sFloatView = new FloatView(activity);
        // 48 density-independent pixels converted to pixels, e.g. 96 px at density 2.0, used for
        // both width and height.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                Gravity.START | Gravity.CENTER_VERTICAL);
        content.addView(sFloatView, params);
        Logger.debug(TAG, "showFloatView on " + activity);
    }

    /**
     * Removes the float view. Returns true when it was showing.
     */
    public static synchronized boolean hideFloatView() {
        if (sFloatView == null) {
            return false;
        }
        FloatView view = sFloatView;
        // Cleared before the removal, so the field is null afterwards even when the view had no
        // parent and false is returned.
        sFloatView = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            return true;
        }
        return false;
    }
}
