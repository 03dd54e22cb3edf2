/*
 * Static helpers for window and view appearance: status-bar color and system-UI flags chosen by
 * API level, status-bar height in pixels or dp, dp-to-pixel conversion, a visibility change with
 * an optional fade, and a context built from a new Configuration. The class keeps no state.
 * setStatusBarTextColor builds on setStatusBarColor, and getStatusBarHeightDP builds on
 * getStatusBarHeight.
 */
package com.kwai.yoda.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.kwai.sdk.R;

public class ViewUtil {
    public static void setStatusBarTextColor(@NonNull Activity activity, boolean isBlackFont) {
        // Passing white means setStatusBarColor keeps the current bar color, so only the font
        // flags change.
        setStatusBarColor(activity, Color.WHITE, isBlackFont);
    }

    public static void setStatusBarColor(@NonNull Activity activity, int color, boolean isBlackFont) {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // This flag value is for light font. On API 23 and later it is replaced below when
            // black font is asked for; on 21 and 22 black font is ignored and this value stays.
            int visibility = 1280;
            if (isBlackFont && VERSION.SDK_INT >= VERSION_CODES.M) {
                visibility = 9472;
            }

            // Clearing the translucent flag and adding the system-bar-backgrounds flag lets the
            // window draw the bar color set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(visibility);
            // White works as a "keep current" marker, so a request for a white status bar never
            // changes the bar color.
            if (color != Color.WHITE) {
                window.setStatusBarColor(color);
            }
            window.setNavigationBarColor(window.getNavigationBarColor());
        } else if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            // On API 19 and 20 only the fixed flag value is applied; the color and font arguments
            // have no effect.
            activity.getWindow().getDecorView().setSystemUiVisibility(1280);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // This looks up the platform's own status_bar_height dimension. If it is not found, the
        // identifier is 0 and getDimensionPixelSize throws Resources.NotFoundException.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(identifier);
    }

    public static int getStatusBarHeightDP(Context context) {
        // Pixels are divided by density and truncated; for example, 63 px and 64 px at density 3.0
        // both give 21.
        return (int) (getStatusBarHeight(context) / context.getResources().getDisplayMetrics().density);
    }

    /**
     * A null view, or one already at the requested visibility, is left alone. With a non-null
     * listener and a started fade the visibility is not set here, so the listener has to apply it.
     */
    public static void setViewVisibility(View view, int visibility, long fadeInOutDuration,
            Animation.AnimationListener listener) {
        if (view != null && view.getVisibility() != visibility) {
            // Any running animation is stopped before the new change begins.
            view.clearAnimation();
            boolean animated = false;
            if (fadeInOutDuration > 0L) {
                try {
                    Context context = view.getContext().getApplicationContext();
                    // VISIBLE fades in; both INVISIBLE and GONE fade out.
                    int animation = visibility == View.VISIBLE ? R.anim.fade_in : R.anim.fade_out;
                    Animation anim = AnimationUtils.loadAnimation(context, animation);
                    anim.setAnimationListener(listener);
                    anim.setDuration(fadeInOutDuration);
                    view.startAnimation(anim);
                    animated = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Without a listener, the visibility is set at once while the fade is still playing.
            if (listener == null || !animated) {
                try {
                    view.setVisibility(visibility);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Context getFixedContext(Context context) {
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration();
            // On API 17 and later a context is derived from a freshly built default Configuration.
            // On older releases the given context is returned as it is.
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }
}
