/*
 * Brings up the security component that supplies the global id (GID) and OAID, and lets other code
 * wait for the GID. initSecurity moves initState from 0 to 1 and hands the SDK's context, app id
 * and device id to KSecurityHelper. On success, its callback moves the state to 2, stores the GID,
 * fetches the OAID and drains the queued GidCallbacks. Callers register through addGidCallback,
 * which either answers at once from the stored GID or queues the callback under the list's lock.
 */
package com.kwai.sdk.combus.init;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.component.KSecurityHelper;
import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 初始化 安全 相关，用于获取GID,OAID等
 */
public class DeviceIdInit {
  /**
   * 0 means not started, 1 means started and waiting for the callback, and 2 means the GID
   * arrived; only onSuccess moves to 2, so an onError leaves isInitialized false.
   */
  private static final AtomicInteger initState = new AtomicInteger(0);
  private static final List<GidCallback> gidCallbacks = new ArrayList<>();


  private static void fetchOaid() {
    Context context = AppContextHolder.getContext();
    if (context == null) {
      return;
    }
    // An OAID already held by DeviceUtil wins, so the helper is asked only when the value is
    // missing, and an empty answer is never stored.
    if (!TextUtils.isEmpty(DeviceUtil.getOAID())) {
      Logger.debug("KSecurity", "DeviceUtil.getOAID():" + DeviceUtil.getOAID());
      return;
    }
    String oaId = KSecurityHelper.getOaId(context);
    Logger.debug("KSecurity", "KSecurityHelper.getOaId : " + oaId);
    if (!TextUtils.isEmpty(oaId)) {
      DeviceUtil.setOAID(oaId);
    }
    Logger.debug("KSecurity", " get oaid : " + oaId);
  }

  protected synchronized static void initSecurity() {
    // Only the first call gets past this gate; any later call, including one after an early return
    // below, finds the state past 0 and returns.
    if (!initState.compareAndSet(0, 1)) {
      return;
    }
    Context context = AppContextHolder.getContext();
    if (context == null) {
      Logger.info("KSecurity", "init context null");
      return;
    }
    String appId = AppContextHolder.getAppId();
    if (TextUtils.isEmpty(appId)) {
      Logger.info("KSecurity", "init appId null");
      return;
    }
    String token = DeviceUtil.getDeviceId(AppContextHolder.getContext());
    if (TextUtils.isEmpty(token)) {
      Logger.info("KSecurity", "init deviceId null");
      return;
    }
    KSecurityHelper.getInstance().init(context,
            appId,
            token,
            securityCallback);
  }

  public static boolean isInitialized() {
    return initState.get() == 2;
  }

  protected static void refreshOaid() {
    fetchOaid();
  }

  private static void notifyGidCallbacks(String gid) {
    synchronized (gidCallbacks) {
      Iterator<GidCallback> iterator = gidCallbacks.iterator();
      // Each callback runs once and is removed, so a second onSuccess finds an empty list.
      while (iterator.hasNext()) {
        iterator.next().onGidGet(gid);
        iterator.remove();
      }
    }
  }


  public static void addGidCallback(GidCallback gidCallback) {
    synchronized (gidCallbacks) {
      // This check holds the same lock as the drain, so a callback added after the GID is stored
      // runs at once instead of waiting in the list.
      if (!TextUtils.isEmpty(DeviceUtil.getGlobalId())) {
        gidCallback.onGidGet(DeviceUtil.getGlobalId());
      } else {
        gidCallbacks.add(gidCallback);
      }
    }
  }

  interface GidCallback {
    void onGidGet(String gid);
  }


  private final static KSecurityHelper.OnSecurityCallBack securityCallback = new
          KSecurityHelper.OnSecurityCallBack() {
            @Override
            public boolean isPrivacyAgree() {
              return InnerSdk.isAgreePrivacy();
            }

            @Override
            public void onSuccess(String token) {
              Logger.info("KSecurity", "onSuccess gid:" + token);
              initState.compareAndSet(1, 2);
              // Stored before the drain below, so addGidCallback calls made in between see the id
              // and answer directly.
              DeviceUtil.setGlobalId(token);
              fetchOaid();
              notifyGidCallbacks(token);
              AccountStatistics.onSecurityReady();
            }

            @Override
            public void onError(int code, String message) {
              Logger.info("KSecurity", "onError code(" + code + "):" + message);
              fetchOaid();
              AccountStatistics.onSecurityReady();
            }
          };
}
