/*
 * Binds an image-and-text pop-up. The Bitmap passed in the Bundle fills the image view, and the
 * title, message and button text go through the hiding setText helper. Only the button carries the
 * jump, not the image.
 */
package com.kwai.sdk.touch.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.kwai.sdk.operation.touch.TouchEventManager;

/**
 * Route "view_image_message_touch": an image with a title, a message and a jump button. Once
 * shown, its id is blocked so it is not shown again.
 */
public class ImageMessageTouchView extends TouchFrameView {

    public ImageMessageTouchView(Activity activity, Bundle params) {
        super(activity, params, "view_image_message_touch");
    }

    @Override
    protected String getLayoutName() {
        return "kwai_touch_image_message";
    }

    @Override
    protected void bindViews() {
        ((ImageView) findView("kwai_touch_image")).setImageBitmap((Bitmap) mParams.getParcelable("key_image_bitmap"));
        setText("kwai_touch_title", mParams.getString("key_title"));
        setText("kwai_touch_message", mParams.getString("key_message"));
        setText("kwai_touch_jump", mParams.getString("key_button_text"));
        setJump(findView("kwai_touch_jump"), mParams.getString("key_image_jump_url"), mParams.getInt("key_jump_type"));
        // Blocking runs while the views are bound, so the id is blocked as soon as the pop-up is
        // built, whether or not the user taps anything.
        TouchEventManager.getInstance().block(mParams.getInt("key_id"));
    }
}
