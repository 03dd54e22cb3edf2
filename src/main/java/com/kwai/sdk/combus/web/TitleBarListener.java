package com.kwai.sdk.combus.web;

import android.view.View;

/**
 * Lets a page set the right-hand button of its host's title bar.
 */
public interface TitleBarListener {
    /**
     * An empty title hides the button.
     */
    void setRightButton(String rightTitle, View.OnClickListener listener);
}
