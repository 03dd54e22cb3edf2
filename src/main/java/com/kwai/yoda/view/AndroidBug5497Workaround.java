/*
 * Keeps a view's height equal to the bottom of the window's visible frame, so the view shrinks
 * when something such as the soft keyboard covers the lower part. The constructor registers a
 * global-layout listener. After every layout pass it recomputes that bottom and, only when it
 * changed, writes it into the view's layout params and requests layout. The registered listener
 * keeps the instance reachable, so assistActivity can drop the object it creates.
 */
package com.kwai.yoda.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AndroidBug5497Workaround {

    public static void assistActivity(View content) {
        new AndroidBug5497Workaround(content);
    }

    public View mChildOfContent;

    public int usableHeightPrevious;

    public ViewGroup.LayoutParams frameLayoutParams;

    public AndroidBug5497Workaround(View content) {
        // A null view registers nothing and leaves all fields null.
        if (content != null) {
            mChildOfContent = content;
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = mChildOfContent.getLayoutParams();
        }
    }

    // Resizes the view to the visible window height whenever it changes (e.g. soft keyboard shown)
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first visible bottom is always written.
        // Comparing with the last value keeps requestLayout from causing endless layout passes.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom edge is used instead of the height, so the value is measured from the top of
        // the screen.
        return (r.bottom);
    }

}
