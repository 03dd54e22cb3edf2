/*
 * Places a view full-size in an Activity's android.R.id.content and removes it again;
 * FrameViewContainer uses it for its roots and LoadingView for its overlay. The singleton is held
 * in a nested class and created on the first getInstance call.
 */
package com.kwai.sdk.combus.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a root view over an Activity's content and takes it away again.
 */
public class ViewManager {
    private static final String TAG = "ViewManager";

    private ViewManager() {
    }

    public static ViewManager getInstance() {
        return ViewManagerHolder.INSTANCE;
    }

    private static class ViewManagerHolder {
        private static final ViewManager INSTANCE = new ViewManager();
    }

    /**
     * Adds the view on top of the Activity's content, full size. A view that has a parent is moved.
     */
    public void attachActivity(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // A view already in this content is only raised, so a repeated call neither re-adds it nor
        // replaces its layout params.
        if (view.getParent() == content) {
            view.bringToFront();
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the view from wherever it was added.
     */
    public void detachedActivity(Activity activity, View view) {
        // The Activity argument is not used: the view leaves its current parent, and a view with
        // no parent is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
