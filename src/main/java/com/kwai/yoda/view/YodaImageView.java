/*
 * An ImageView that shows its state through alpha: opaque normally, 0.4 while pressed and
 * clickable, and 0.4 while disabled.
 */
package com.kwai.yoda.view;

import android.content.Context;
import android.widget.ImageView;

public class YodaImageView
        extends ImageView {
    public float mNormalAlpha;
    public float mPressedAlpha;

    public YodaImageView(Context context) {
        super(context);
        mPressedAlpha = 0.4f;
        mNormalAlpha = 1f;
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        if (isEnabled()) {
            // A press on a non-clickable view keeps normal alpha, and a disabled view stays dimmed
            // whatever the press state.
            float alpha = isPressed && isClickable() ? mPressedAlpha : mNormalAlpha;
            setAlpha(alpha);
        } else {
            setAlpha(mPressedAlpha);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha is applied here right away, so a disabled view is dimmed without waiting for a
        // press.
        float alpha = enabled ? mNormalAlpha : mPressedAlpha;
        setAlpha(alpha);
    }
}
