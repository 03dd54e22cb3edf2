/*
 * Sets up an Activity's window so that its content is drawn under a coloured status bar, and
 * optionally hides the navigation bar. A second helper pads a view down by the status bar height.
 */
package com.kwai.sdk.combus.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets an SDK Activity draw under the status bar with a chosen status bar colour.
 */
public class AppImmersiveUtils {

    private AppImmersiveUtils() {
    }

    public static void startImmersiveMode(Activity activity, int statusBarColor, boolean lightStatusBar) {
        startImmersiveMode(activity, statusBarColor, lightStatusBar, false);
    }

    /**
     * The content is laid out under the status bar, which gets statusBarColor; lightStatusBar asks
     * for dark status bar icons; hideNavigation hides the navigation bar until the user swipes.
     */
    public static void startImmersiveMode(Activity activity, int statusBarColor, boolean lightStatusBar,
                                          boolean hideNavigation) {
        Window window = activity.getWindow();
        // A translucent status bar would ignore setStatusBarColor, so that flag is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window must draw the system bar backgrounds itself for the colour to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        // LAYOUT_FULLSCREEN lays the content under the status bar. LAYOUT_STABLE keeps the insets
        // the same when the bars are shown or hidden.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // The light status bar flag exists only from API 23 on. Below that, the icons keep their
        // default colour.
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (hideNavigation) {
            // With IMMERSIVE_STICKY, a swipe shows the bars for a moment and they hide again on
            // their own.
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // This replaces any system UI flags set on the decor view before.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Moves the view's content below the status bar the Activity now draws under.
     */
    public static void adjustViewPaddingTop(Activity activity, View view) {
        if (view == null) {
            return;
        }
        // The height is added to the existing padding, so calling this twice on one view moves it
        // down twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + ViewUtil.getStatusBarHeight(activity),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
