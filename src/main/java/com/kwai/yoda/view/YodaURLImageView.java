/*
 * A URL-backed image that dims to 0.4 alpha when pressed or disabled, like YodaImageView, and
 * switches between two image URLs on selection. setNormalUrl and setSelectedUrl only store the
 * URLs. No image loads until setSelected is called.
 */
package com.kwai.yoda.view;

import android.content.Context;

public class YodaURLImageView
        extends URLImageView {

    public float mNormalAlpha;

    public float mPressedAlpha;

    public String mNormalUrl;

    public String mSelectedUrl;

    public YodaURLImageView(Context context) {
        super(context);
        mPressedAlpha = 0.4f;
        mNormalAlpha = 1f;
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        if (isEnabled()) {
            float alpha = isPressed && isClickable() ? mPressedAlpha : mNormalAlpha;
            setAlpha(alpha);
        } else {
            setAlpha(mPressedAlpha);
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // Setting a URL later does not reload the image; setSelected must be called again to show
        // it. A null URL is passed straight to setImageURI.
        String selectedUrl = isSelected ? mSelectedUrl : mNormalUrl;
        setImageURI(selectedUrl);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        float alpha = enabled ? mNormalAlpha : mPressedAlpha;
        // Disabling dims the view at once to the pressed alpha, and enabling restores normal
        // alpha.
        setAlpha(alpha);
    }

    public void setNormalUrl(String normalUrl) {
        mNormalUrl = normalUrl;
    }

    public void setSelectedUrl(String selectedUrl) {
        mSelectedUrl = selectedUrl;
    }
}
