/*
 * Binds the image-only pop-up: the Bitmap from the Bundle is shown and the image itself becomes
 * the jump button, so a tap opens key_image_jump_url when it is set and closes the pop-up either
 * way.
 */
package com.kwai.sdk.touch.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.kwai.sdk.operation.touch.TouchEventManager;

/**
 * Route "view_image_touch": an image pop-up; a tap on the image takes its jump. Once shown, its id
 * is blocked so it is not shown again.
 */
public class ImageTouchView extends TouchFrameView {

    public ImageTouchView(Activity activity, Bundle params) {
        super(activity, params, "view_image_touch");
    }

    @Override
    protected String getLayoutName() {
        return "kwai_touch_image";
    }

    @Override
    protected void bindViews() {
        ImageView image = (ImageView) findView("kwai_touch_image");
        image.setImageBitmap((Bitmap) mParams.getParcelable("key_image_bitmap"));
        setJump(image, mParams.getString("key_image_jump_url"), mParams.getInt("key_jump_type"));
        // The id is blocked during binding, before any tap.
        TouchEventManager.getInstance().block(mParams.getInt("key_id"));
    }
}
