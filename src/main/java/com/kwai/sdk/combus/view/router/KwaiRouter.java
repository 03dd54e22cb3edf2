/*
 * Keeps a process-wide registry of RouterOperator objects keyed by route path, and uses it to open
 * routes and to pass Activity lifecycle events to the views those routes created. A caller gets an
 * operator with get(path), adds parameters with the with methods, then calls request. navigate
 * looks the path up in KwaiRouterCatalog and, through KwaiRouterLibrarian, either builds a
 * FrameView added to the current top Activity or starts an Activity. Operators holding a FrameView
 * are found again by their host Activity, so resume, pause and release can reach them. Entries
 * leave the registry through callback, removeCallBack or release.
 */
package com.kwai.sdk.combus.view.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.FrameViewContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KwaiRouter {
    private static final String TAG = "KwaiRouter";
    public static final String SCHEME = "All_";

    /**
     * Maps each path to its operator; RouterOperator is a non-static inner class, so every
     * operator reads and removes entries in this same map.
     */
    private Map<String, RouterOperator> mRouterOperatorMap = new ConcurrentHashMap<>();

    private KwaiRouter() {
    }

    public static KwaiRouter getInstance() {
        return KwaiRouterHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class KwaiRouterHolder {
        private static KwaiRouter INSTANCE = new KwaiRouter();
    }

    /**
     * Collects into a new HashMap the entries whose FrameView reports this exact Activity
     * instance, compared by reference. Entries with no operator, no view or a view tied to no
     * Activity are skipped, and a null Activity gives an empty map. Returning a copy lets release
     * remove entries from the registry while it loops.
     */
    private Map<String, RouterOperator> getAttachedRouterOperatorInActivity(final Activity activity) {
        if (activity == null) {
            return Collections.emptyMap();
        }

        Map<String, RouterOperator> result = new HashMap<>();
        for (Map.Entry<String, RouterOperator> entry : mRouterOperatorMap.entrySet()) {
            RouterOperator operator = entry.getValue();
            if (operator == null || operator.mFrameView == null) {
                continue;
            }

            Activity attachedActivity = operator.mFrameView.getActivity();
            if (attachedActivity == null) {
                continue;
            }

            if (attachedActivity == activity) {
                result.put(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }

    /**
     * Returns the registered operator, creating and registering one when absent. Repeated calls
     * with one path therefore share one operator, with its parameters and callback, until the path
     * is removed.
     */
    public RouterOperator get(String path) {
        RouterOperator operator = mRouterOperatorMap.get(path);
        if (operator == null) {
            operator = new RouterOperator(path);
            mRouterOperatorMap.put(path, operator);
        }
        return operator;
    }

    public boolean isContainsPath(String path) {
        return mRouterOperatorMap.containsKey(path);
    }

    /**
     * Activity resume时，调用对应已创建的view resume方法
     */
    public void onActivityResume(final Activity activity) {
        Map<String, RouterOperator> attachedMap = getAttachedRouterOperatorInActivity(activity);
        for (Map.Entry<String, RouterOperator> entry : attachedMap.entrySet()) {
            if (entry.getValue().mFrameView != null) {
                entry.getValue().mFrameView.onResume(activity);
                Logger.debug(TAG, "call " + entry.getKey() + " resume() attached in " + activity.getComponentName().getClassName());
            }
        }
    }

    /**
     * Activity pause时，调用对应已创建的view pause方法
     */
    public void onActivityPause(final Activity activity) {
        Map<String, RouterOperator> attachedMap = getAttachedRouterOperatorInActivity(activity);
        for (Map.Entry<String, RouterOperator> entry : attachedMap.entrySet()) {
            if (entry.getValue().mFrameView != null) {
                entry.getValue().mFrameView.onPause(activity);
                Logger.debug(TAG, "call " + entry.getKey() + " pause() attached in " + activity.getComponentName().getClassName());
            }
        }
    }

    /**
     * Activity destroy时，释放对应已创建的view
     */
    public void release(final Activity activity) {

        Logger.debug(TAG, activity.getComponentName().getClassName() + " destroyed");
        Map<String, RouterOperator> attachedMap = getAttachedRouterOperatorInActivity(activity);
        // Only operators whose view belongs to this Activity are finished, detached and
        // unregistered; operators that started an Activity stay registered until callback or
        // removeCallBack.
        for (Map.Entry<String, RouterOperator> entry : attachedMap.entrySet()) {
            if (entry.getValue().mFrameView != null) {
                entry.getValue().mFrameView.finish();
                entry.getValue().mFrameView.detachedActivity();
                mRouterOperatorMap.remove(entry.getKey());
                Logger.debug(TAG, "remove " + entry.getKey() + " in KwaiRouter, show on " + activity.getComponentName().getClassName());
            }
        }
    }

    public interface RouterResponse {
        void handleResponse(String response);
    }

    /**
     * Per-path request builder: with methods fill mParams, request stores an optional listener and
     * opens the route, and mFrameView is set only when the route produced a view.
     */
    public class RouterOperator {
        String mPath;
        RouterResponse mCallback;
        /**
         * The Bundle is never cleared, so values added before an earlier request on this operator
         * are passed again on a later one.
         */
        Bundle mParams = new Bundle();

        FrameView mFrameView;

        public RouterOperator(String pathValue) {
            mPath = pathValue;
        }

        public RouterOperator with(String key, String value) {
            mParams.putString(key, value);
            return this;
        }

        public RouterOperator with(String key, int value) {
            mParams.putInt(key, value);
            return this;
        }

        public RouterOperator with(String key, boolean value){
            mParams.putBoolean(key, value);
            return this;
        }

        public RouterOperator with(String key, Parcelable value) {
            mParams.putParcelable(key, value);
            return this;
        }

        public RouterOperator with(Bundle bundle) {
            mParams.putAll(bundle);
            return this;
        }

        /**
         * One-shot: unregisters the path, then delivers the response, so that the callback may
         * route the same path again. With no callback set, nothing is delivered and the entry stays.
         */
        public void callback(String response) {
            if (mCallback != null) {
                mRouterOperatorMap.remove(mPath);
                mCallback.handleResponse(response);
            }
        }

        /**
         * Delivers the response but leaves the path registered, so it may be called repeatedly;
         * nothing happens without a callback.
         */
        public void callbackUnRemove(String response) {
            if (mCallback != null) {
                mCallback.handleResponse(response);
            }
        }

        /**
         * Unregisters the path without delivering any response.
         */
        public void removeCallBack() {
            mRouterOperatorMap.remove(mPath);
        }

        /**
         * Leaves mCallback untouched, so a listener set by an earlier request(listener) on this
         * operator stays in place.
         */
        public void request() {
            navigate();
        }

        public void request(RouterResponse listener) {
            mCallback = listener;
            navigate();
        }

        /**
         * Nothing opens when the path is missing from the catalog, no Activity is current, the
         * librarian returns null, or the authority is neither "view" nor "activity". Example: a
         * "view" route shown on Activity A stores its view in mFrameView, so a later release(A)
         * finishes it and removes the path.
         */
        private void navigate() {
            KwaiRouterCatalog.KwaiRouterObj routerObj = KwaiRouterCatalog.getRouterObj(mPath);
            if (routerObj == null) {
                Logger.error(TAG, "Not find route, path is " + mPath);
                return;
            }
            Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
            switch (routerObj.authority) {
                case "view": {
                    if (topActivity != null) {
                        FrameView frameView = KwaiRouterLibrarian.getInstance().getView(routerObj, topActivity, mParams);
                        if (frameView == null) {
                            return;
                        }
                        FrameViewContainer.getCurrent().addFrame(topActivity, frameView);
                        mFrameView = frameView;
                    }
                }
                break;
                // The started Activity is not recorded, so lifecycle forwarding and release never
                // reach this operator.
                case "activity": {
                    if (topActivity != null) {
                        Intent intent = KwaiRouterLibrarian.getInstance().getIntent(routerObj, topActivity, mParams);
                        if (intent == null) {
                            return;
                        }
                        topActivity.startActivity(intent);
                    }
                }
                break;
            }
        }
    }
}
