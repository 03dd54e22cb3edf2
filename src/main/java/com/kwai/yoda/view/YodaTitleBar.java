/*
 * Abstract title-bar layout where subclasses decide how a page title view and position-tagged
 * buttons are placed and removed. The three constructors only pass through to RelativeLayout, so
 * the bar can be built in code or inflated from XML.
 */
package com.kwai.yoda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.kwai.yoda.model.ButtonParams;

public abstract class YodaTitleBar extends RelativeLayout {

    public YodaTitleBar(Context context) {
        super(context);
    }

    public YodaTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YodaTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setPageTitle(View pageTitle);

    /**
     * positionId tells the subclass where the button goes, and removeTitleButton takes the same
     * view object back.
     */
    public abstract void addTitleButton(ButtonParams.PositionId positionId, View button);

    public abstract void removeTitleButton(View button);

}
