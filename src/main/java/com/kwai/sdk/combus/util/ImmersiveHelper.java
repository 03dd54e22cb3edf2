package com.kwai.sdk.combus.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Lets an SDK Activity use the display cutout (notch) area, as the game beneath it does.
 */
public class ImmersiveHelper {

    private ImmersiveHelper() {
    }

    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Also keeps the view's content out of the cutout by padding it with the cutout's safe insets.
     */
    public static void apply(Activity activity, final View view) {
        apply(activity);
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    v.setPadding(left + cutout.getSafeInsetLeft(), top + cutout.getSafeInsetTop(),
                            right + cutout.getSafeInsetRight(), bottom + cutout.getSafeInsetBottom());
                } else {
                    v.setPadding(left, top, right, bottom);
                }
                return insets;
            }
        });
        view.requestApplyInsets();
    }
}
