/*
 * Models one screen in an in-page stack run by FrameViewContainer. The container calls
 * attachActivity and adds getView() over the Activity, and finish() asks the container to remove
 * the frame again. setResult only stores a code and an Intent; during removal the container reads
 * them with getRequestCode, getResultCode and getResultData and passes them to the frame beneath.
 * finish is guarded by mFinished, so a frame is removed at most once and addFrame refuses it
 * afterwards.
 */
package com.kwai.sdk.combus.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * An in-page screen laid over the game's Activity. It is shown by FrameViewContainer, and it
 * behaves like a small Activity: params in, a result out to the frame beneath it, back handling
 * and lifecycle calls.
 */
public abstract class FrameView {
    /**
     * The Activity the frame was created for; attachActivity replaces it.
     */
    protected Activity mActivity;
    /**
     * Never null: the constructor turns a missing bundle into an empty Bundle and processParams
     * ignores null, so subclasses can read keys without a null check.
     */
    protected Bundle mParams;
    /**
     * Handed with the result to the frame beneath when this one finishes; -1 sends no result.
     */
    protected int mRequestCode = -1;

    /**
     * Stays RESULT_CANCELED unless setResult runs before finish, so a frame closed without a
     * result reports a cancel to the frame beneath.
     */
    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData;
    private boolean mFinished;

    public FrameView(Activity activity, Bundle params) {
        mActivity = activity;
        mParams = params == null ? new Bundle() : params;
    }

    /**
     * The frame's root view, built in attachActivity.
     */
    public abstract View getView();

    public Activity getActivity() {
        return mActivity;
    }

    public void setRequest(int requestCode) {
        mRequestCode = requestCode;
    }

    /**
     * Called by the container before the frame's view is added to the Activity.
     */
    public void attachActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Called once the frame has left the Activity. Removes the view from its parent if it is still
     * there.
     */
    public void detachedActivity() {
        View view = getView();
        if (view != null) {
            ViewManager.getInstance().detachedActivity(mActivity, view);
        }
    }

    /**
     * Takes a new params bundle; subclasses read their keys from it.
     */
    public void processParams(Bundle bundle) {
        if (bundle != null) {
            mParams = bundle;
        }
    }

    /**
     * processIntent and onNewIntent both lead into processParams, so a subclass that overrides
     * processParams sees params arriving by either path.
     */
    public void processIntent(Bundle bundle) {
        processParams(bundle);
    }

    /**
     * The frame is asked to show new params while it is open.
     */
    public void onNewIntent(Bundle params) {
        processIntent(params);
    }

    /**
     * True lets the caller finish this frame; false keeps it open.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Receives the result of a frame opened above this one with a request code. Hook for
     * subclasses.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Hook for subclasses: the Activity the frame is shown on was resumed.
     */
    public void onResume(Activity activity) {
    }

    /**
     * Hook for subclasses: the Activity the frame is shown on was paused.
     */
    public void onPause(Activity activity) {
    }

    /**
     * Only stored; nothing is sent until finish, and a later setResult before finish replaces the
     * earlier code and data.
     */
    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    int getResultCode() {
        return mResultCode;
    }

    Intent getResultData() {
        return mResultData;
    }

    int getRequestCode() {
        return mRequestCode;
    }

    boolean isFinished() {
        return mFinished;
    }

    /**
     * Closes the frame: it leaves its container, and its result goes to the frame beneath. Later
     * calls do nothing.
     */
    public void finish() {
        if (mFinished) {
            return;
        }
        // Set before removeFrame runs, so addFrame already refuses this frame during the removal
        // and a second finish returns at once.
        mFinished = true;
        FrameViewContainer.getCurrent().removeFrame(this);
    }

    /**
     * Makes the frame's view visible again and puts it above the other frames.
     */
    public void show() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    /**
     * Reaches the main thread in one of three ways: through the Activity when there is one;
     * directly when there is no Activity and the caller is already on the main looper; otherwise
     * by posting to a Handler on the main looper, which runs the task later rather than now.
     */
    public void runOnUiThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
