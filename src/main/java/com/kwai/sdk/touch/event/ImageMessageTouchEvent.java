/*
 * Shows an image-and-text popup in two steps. show() checks the config and block list, fills the
 * shared bundle and starts an asynchronous image load with this object as the callback.
 * onBitmapReady adds the bitmap and routes to "view_image_message_touch", closing the callback
 * when the route responds. onLoadFailed closes it without showing anything.
 */
package com.kwai.sdk.touch.event;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.gson.Gson;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.image.ImageCache;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.operation.touch.TouchCallback;
import com.kwai.sdk.operation.touch.TouchEvent;
import com.kwai.sdk.operation.touch.TouchEventManager;
import com.kwai.sdk.operation.touch.bean.ImageMessageConfig;
import com.kwai.sdk.operation.touch.bean.TouchPopup;

public class ImageMessageTouchEvent implements TouchEvent, ImageCache.BitmapCallback {
  /**
   * Filled partly in show() and finished in onBitmapReady, so the bitmap callback relies on show()
   * having run first.
   */
  private final Bundle bundle = new Bundle();
  private final TouchCallback callback;
  public TouchPopup popup;
  private ImageMessageConfig imageConfig;
  private final ImageCache imageCache = TouchEventManager.getInstance().getImageCache();

  public ImageMessageTouchEvent(TouchPopup popup,
                                           TouchCallback callback) {
    this.popup = popup;
    this.callback = callback;
    try {
      this.imageConfig = new Gson().fromJson(popup.getConfig(), ImageMessageConfig.class);
    } catch (Exception e) {
      Logger.info("ImageMessageTouchPopup", "touchPopup.getConfig()  to bean fail");
    }
  }

  @Override
  public void show() {
    // A missing config or a blocked id closes at once and never loads the image.
    if (imageConfig == null || TouchEventManager.getInstance().isBlocked(imageConfig.getId())) {
      Logger.info("ImageMessageTouchPopup", " mKwaiImageMessageTouchBean : " + imageConfig);
      callback.close();
      return;
    }
    Logger.info("ImageMessageTouchPopup", " showTouchPop : " + ImageMessageTouchEvent.class.getName());
    Logger.info("ImageMessageTouchPopup", " showTouchPop url : " + imageConfig.getUrl());
    Logger.info("ImageMessageTouchPopup", " showTouchPop type : " + popup.getJumpType());
    bundle.putString("key_title", imageConfig.getTitle());
    bundle.putString("key_message", imageConfig.getMessage());
    bundle.putString("key_image_jump_url", popup.getUrl());
    bundle.putInt("key_jump_type", popup.getJumpType());
    bundle.putInt("key_id", imageConfig.getId());
    // The button text comes from the popup message, not from the image config.
    bundle.putString("key_button_text", popup.getMessage());
    imageCache.loadImage(imageConfig.getUrl(), false, this);
  }

  @Override
  public void onBitmapReady(Bitmap bitmap) {
    Logger.info("ImageMessageTouchPopup", " bitmap : onFinish ");
    // Puts a mutable ARGB_8888 copy in the bundle rather than the bitmap handed back by the cache.
    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    bundle.putParcelable("key_image_bitmap", copy);
    KwaiRouter.getInstance().get("view_image_message_touch").with(bundle).request(new KwaiRouter.RouterResponse() {
      @Override
      public void handleResponse(String s) {
        callback.close();
      }
    });
  }

  @Override
  public void onLoadFailed() {
    // Close is the only signal on failure; no view is opened.
    callback.close();

    Logger.info("ImageMessageTouchPopup", " onFail : ");
  }
}
