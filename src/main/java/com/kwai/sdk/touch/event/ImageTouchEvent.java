/*
 * Shows a full-image popup whose image depends on the current screen orientation. show() checks
 * the config, block list and foreground activity, stores the jump data in the shared bundle and
 * loads the landscape or portrait URL through the shared ImageCache. onBitmapReady adds a copy of
 * the bitmap and routes to "view_image_touch" with an ImageTouchCallback, and onLoadFailed closes
 * the callback.
 */
package com.kwai.sdk.touch.event;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.gson.Gson;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.image.ImageCache;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.operation.touch.TouchCallback;
import com.kwai.sdk.operation.touch.TouchEvent;
import com.kwai.sdk.operation.touch.TouchEventManager;
import com.kwai.sdk.operation.touch.bean.ImageConfig;
import com.kwai.sdk.operation.touch.bean.TouchPopup;

public class ImageTouchEvent implements TouchEvent, ImageCache.BitmapCallback {
  /**
   * Shared between show() and onBitmapReady, so the jump data must be stored before the image
   * arrives.
   */
  private final Bundle bundle = new Bundle();
  final TouchCallback callback;
  public TouchPopup popup;
  private ImageConfig config;
  private final ImageCache imageCache = TouchEventManager.getInstance().getImageCache();

  public ImageTouchEvent(TouchPopup popup,
                                    TouchCallback callback) {
    this.popup = popup;
    this.callback = callback;
    try {
      this.config = new Gson().fromJson(popup.getConfig(), ImageConfig.class);
    } catch (Exception e) {
      Logger.info("ImageTouchEvent", "touchPopup.getConfig()  to bean fail");
    }
  }

  @Override
  public void show() {
    // A missing config or a blocked id closes at once without loading anything.
    if (config == null || TouchEventManager.getInstance().isBlocked(config.getId())) {
      callback.close();
      return;
    }
    Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
    // Orientation is read from the current activity; without a live one the popup is skipped and
    // closed.
    if (currentActivity == null || currentActivity.isFinishing()) {
      callback.close();
      return;
    }

    Resources resources = currentActivity.getResources();
    Configuration configuration = resources.getConfiguration();
    // Only ORIENTATION_LANDSCAPE selects the landscape URL; any other value, including undefined,
    // uses the portrait URL.
    boolean isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

    Logger.info("ImageTouchEvent", "isLand : " + isLand);
    bundle.putString("key_image_jump_url", popup.getUrl());
    bundle.putInt("key_jump_type", popup.getJumpType());
    bundle.putInt("key_id", config.getId());
    String url;
    if (isLand) {
      url = config.getLandscapeUrl();
    } else {
      url = config.getPortraitUrl();
    }
    imageCache.loadImage(url, false, this);
  }

  @Override
  public void onBitmapReady(Bitmap bitmap) {
    Logger.info("ImageTouchEvent", " bitmap : onFinish ");
    // The route receives a mutable ARGB_8888 copy rather than the cached bitmap.
    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    bundle.putParcelable("key_image_bitmap", copy);
    KwaiRouter.getInstance().get("view_image_touch").with(bundle).request(new ImageTouchCallback(this));
  }

  @Override
  public void onLoadFailed() {
    // On a failed load no view is opened; close is the only result reported.
    callback.close();
    Logger.info("ImageTouchEvent", " onFail : ");
  }
}
