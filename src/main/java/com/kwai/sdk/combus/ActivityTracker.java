/*
 * Singleton lifecycle callback that follows the app's Activities once registered on the
 * Application. Create and resume put an Activity at the end of a weak-reference list and destroy
 * takes it out, so the last live, non-finishing entry is the current one. Pop-ups with no usable
 * Activity wait in a queue that the next resume drains. Every lifecycle event is also passed on to
 * CloudRunMode or KwaiRouter, where used, and to the lifecycle listeners.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.sdk.combus.cloudgame.CloudRunMode;
import com.kwai.sdk.combus.view.router.KwaiRouter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's live Activities (weakly) in creation order, the most recently resumed one
 * moved to the top, and the started count that decides foreground / background.
 * getTopActivity and getCurrentActivity are the same lookup.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Guarded by its own monitor rather than the tracker's, so lookups never wait on register;
     * weak references do not keep a destroyed Activity alive.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * Copy-on-write lists let listeners add or remove themselves during a dispatch without a
     * ConcurrentModificationException.
     */
    private final List<AppForegroundChangeListener> foregroundListeners = new CopyOnWriteArrayList<>();
    private final List<KwaiActivityLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    /**
     * Pop-ups that found no usable Activity, tried again in order on the next resume.
     */
    private final List<PopupTask> waitingPopups = new CopyOnWriteArrayList<>();
    private Application registeredApplication;
    /**
     * A plain int, touched only from lifecycle callbacks, which Android delivers on the main
     * thread.
     */
    private int startedCount;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the same Application again does nothing; a different one replaces it.
     */
    public synchronized void register(Application application) {
        if (application == null || application == registeredApplication) {
            return;
        }
        // Unregistering first keeps the tracker from getting the same events from two
        // Applications.
        if (registeredApplication != null) {
            registeredApplication.unregisterActivityLifecycleCallbacks(this);
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The top live Activity that is not finishing, or null.
     */
    public Activity getCurrentActivity() {
        synchronized (activities) {
            // Scans from the end because moveToTop appends, so the latest created or resumed
            // Activity is tried first; with [A, B finishing] the answer is A.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i).get();
                if (activity != null && !activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    public Activity getTopActivity() {
        return getCurrentActivity();
    }

    /**
     * Shows one of the pop-ups the SDK lays over the game by itself (the privacy dialog, the float
     * view, the operation pop-ups, the upgrade dialog) on the current Activity; when there is none,
     * or it is on the game's pop black list, on the next one resumed that is not.
     */
    public void showPopup(PopupTask task) {
        Activity activity = getCurrentActivity();
        // Only the current Activity is checked against the black list; a listed top Activity
        // defers the task even when an earlier Activity could show it.
        if (activity != null && !AppContextHolder.isInPopBlackList(activity)) {
            task.show(activity);
        } else {
            waitingPopups.add(task);
        }
    }

    public interface PopupTask {
        void show(Activity activity);
    }

    public void addForegroundListener(AppForegroundChangeListener listener) {
        // The same listener added twice is still called once per change, and a null is ignored.
        if (listener != null && !foregroundListeners.contains(listener)) {
            foregroundListeners.add(listener);
        }
    }

    public void removeForegroundListener(AppForegroundChangeListener listener) {
        foregroundListeners.remove(listener);
    }

    public void addLifecycleListener(KwaiActivityLifecycleListener listener) {
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(KwaiActivityLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    private void moveToTop(Activity activity) {
        synchronized (activities) {
            // Removing before appending keeps each Activity in the list at most once, and the
            // sweep also drops cleared references.
            remove(activity);
            activities.add(new WeakReference<>(activity));
        }
    }

    /**
     * Also drops references whose Activity is gone.
     */
    private void remove(Activity activity) {
        synchronized (activities) {
            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity item = iterator.next().get();
                if (item == null || item == activity) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
        CloudRunMode.onActivityCreated(activity);
        for (KwaiActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count passes 1 when a new Activity starts before the old one stops: A started (1), B
        // started (2), A stopped (1). Foreground fires only on the 0→1 step.
        startedCount++;
        if (startedCount == 1) {
            for (AppForegroundChangeListener listener : foregroundListeners) {
                listener.onForegroundChanged(true);
            }
        }
        for (KwaiActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs before the queued pop-ups are replayed, so showPopup finds this Activity as
        // current.
        moveToTop(activity);
        // Snapshot, then remove: each waiting task is tried once per resume, and one that still
        // cannot be shown, for example on a listed Activity, is queued again by showPopup.
        List<PopupTask> waiting = new ArrayList<>(waitingPopups);
        waitingPopups.removeAll(waiting);
        for (PopupTask task : waiting) {
            showPopup(task);
        }
        KwaiRouter.getInstance().onActivityResume(activity);
        for (KwaiActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        KwaiRouter.getInstance().onActivityPause(activity);
        for (KwaiActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Activities started before register() was called are not counted, so never go below 0.
        if (startedCount > 0) {
            startedCount--;
            // Only the 1→0 step announces background, so stopping one of two started Activities
            // changes nothing.
            if (startedCount == 0) {
                for (AppForegroundChangeListener listener : foregroundListeners) {
                    listener.onForegroundChanged(false);
                }
            }
        }
        for (KwaiActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (KwaiActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The Activity leaves the list before KwaiRouter and the listeners see the destroy, so
        // getCurrentActivity no longer returns it to them.
        remove(activity);
        KwaiRouter.getInstance().release(activity);
        for (KwaiActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityDestroyed(activity);
        }
    }
}
