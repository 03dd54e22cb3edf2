/*
 * Keeps one app-wide stack of FrameViews and a root layout for each Activity that shows them.
 * addFrame appends the frame and calls attachActivity; on an Activity's first frame it creates the
 * root through ViewManager, then adds the frame's view to that root. FrameView.finish calls
 * removeFrame, which detaches the view, drops a root that has become empty and delivers the result
 * to the highest remaining frame of the same Activity. List order is stack order, so re-adding a
 * frame moves it to the end.
 */
package com.kwai.sdk.combus.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.sdk.combus.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds the open FrameViews in the order they were added; the last one is the top frame. Each
 * Activity that shows frames gets one root layout over its content, removed with its last frame.
 * Used on the main thread.
 */
public class FrameViewContainer {
    private static final String TAG = "FrameViewContainer";

    private static final FrameViewContainer sCurrent = new FrameViewContainer();

    private final List<FrameView> mFrames = new ArrayList<>();
    /**
     * With weak keys, an Activity held nowhere else can drop out together with its root; the
     * container does not keep it alive.
     */
    private final Map<Activity, FrameLayout> mRootViews = new WeakHashMap<>();

    private FrameViewContainer() {
    }

    public static FrameViewContainer getCurrent() {
        return sCurrent;
    }

    /**
     * Attaches the frame to the Activity and shows its view above the frames already there. A
     * frame that is already open moves to the top; a finished frame is not shown.
     */
    public void addFrame(Activity activity, FrameView frame) {
        if (activity == null || frame == null || frame.isFinished()) {
            return;
        }
        if (mFrames.remove(frame)) {
            mFrames.add(frame);
            frame.show();
            return;
        }
        // Listed before attachActivity so that removeFrame can find and remove a frame that
        // finishes inside attachActivity.
        mFrames.add(frame);
        frame.attachActivity(activity);
        // attachActivity may already have finished the frame, e.g. when its params are empty.
        if (frame.isFinished()) {
            return;
        }
        View view = frame.getView();
        if (view == null) {
            Logger.error(TAG, "frame without view : " + frame.getClass().getName());
            return;
        }
        FrameLayout root = mRootViews.get(activity);
        if (root == null) {
            root = new FrameLayout(activity);
            mRootViews.put(activity, root);
            ViewManager.getInstance().attachActivity(activity, root);
        }
        // addView fails on a view that already has a parent, so any earlier parent gives the view
        // up first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The last added frame still open, or null.
     */
    public FrameView getTopFrame() {
        return mFrames.isEmpty() ? null : mFrames.get(mFrames.size() - 1);
    }

    /**
     * Called by FrameView.finish: detaches the shown frame, drops the Activity's root when it is empty and
     * hands the frame's result to the frame now on top in the same Activity.
     */
    void removeFrame(FrameView frame) {
        if (!mFrames.remove(frame)) {
            return;
        }
        Activity activity = frame.getActivity();
        // A frame that finished while attaching never had its view shown, so it is not detached.
        View view = frame.getView();
        if (view != null && view.getParent() != null) {
            frame.detachedActivity();
        }
        FrameLayout root = mRootViews.get(activity);
        // The root is removed only with its last child; other frames of the same Activity keep it
        // in place.
        if (root != null && root.getChildCount() == 0) {
            mRootViews.remove(activity);
            ViewManager.getInstance().detachedActivity(activity, root);
        }
        if (frame.getRequestCode() < 0) {
            return;
        }
        // Walks down from the top and skips frames of other Activities. With [A on act1, B on
        // act2, C on act1] and C finishing with request code 5, B is passed over and A gets
        // onActivityResult(5, ...).
        for (int i = mFrames.size() - 1; i >= 0; i--) {
            FrameView below = mFrames.get(i);
            if (below.getActivity() == activity) {
                below.onActivityResult(frame.getRequestCode(), frame.getResultCode(), frame.getResultData());
                return;
            }
        }
    }
}
