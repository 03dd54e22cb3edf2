/*
 * Holds process-wide cloud game state read from the launch intent's "launchData" JSON and links
 * the game to a cloud-side service. onActivityCreated or onNewIntent pass the intent to
 * parseLaunchData, which fills the static fields and, when runMode is 1, builds one
 * CloudServiceConnector and posts its connection. Incoming data passes through
 * sReceivedDataListener: the two auth-code commands update sAuthCode and reach the auth-code
 * listeners, and any other command reaches the data listeners that accept it. Outgoing calls such
 * as sendData and refreshAuthCode return false until that connector exists. All state is static
 * and shared by every caller in the process.
 */
package com.kwai.sdk.combus.cloudgame;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 云游戏模式管理类
 * </p>
 */
public class CloudRunMode {

    public static final String TAG = "CloudRunMode";

    /**
     * Receives appExtraData once cloud mode is on; it may be set before or after the launch data
     * is parsed.
     */
    private static KwaiCloudRunModeListener sCloudRunModeListener; // 云游戏模式监听器
    /**
     * 1 means cloud mode (see isOn); any other value, including the default 0 or a missing runMode
     * key, means it is off.
     */
    private static int sMode = 0;
    /**
     * Selects the remote service in CloudServiceConnector, 1 to 4; it is read only when the
     * connector is first built.
     */
    private static int sProviderId = 0;
    private static String sDeviceId;
    private static String sAuthCode;
    /**
     * Cleared after delivery, so the run-mode listener gets each parsed value at most once.
     */
    private static String sTransientAppExtraData; // 透传的附加数据
    private static String sGlobalId;
    private static String sAppProduct = ""; // 游戏名字
    private static String sAppVersion = "0"; // 游戏版本号
    private static String sAppPlatform = ""; //当前游戏平台

    // 云服务连接器
    private static CloudServiceConnector sConnector;

    /**
     * Both sets are guarded by synchronizing on the set itself; as HashSets they keep an equal
     * listener only once and give no call order.
     */
    static final Set<CloudReceivedDataListener> CLOUD_RECEIVED_DATA_LISTENER_SET = new HashSet<>();
    static final Set<CloudAuthCodeChangeListener> AUTH_CODE_CHANGED_LISTENER_SET = new HashSet<>();

    /**
     * 解析启动参数数据
     *
     * @param launchData 启动参数
     */
    static void parseLaunchData(Activity act, Intent launchData) {
        Logger.info(TAG, "start parseLaunchData");
        try {
            // Missing keys fall back to 0, false or the empty string through the opt getters, so a
            // launch without runMode leaves cloud mode off and sAppVersion becomes "" rather than
            // its initial "0"; a string that is not JSON throws here, before any field changes.
            JSONObject jobj = new JSONObject(launchData.getStringExtra("launchData"));
            sMode = jobj.optInt("runMode");
            sProviderId = jobj.optInt("providerId");
            sAuthCode = jobj.optString("authCode");
            sTransientAppExtraData = jobj.optString("appExtraData");
            sDeviceId = jobj.optString("localDeviceId");
            sGlobalId = jobj.optString("localGlobalId");
            sAppProduct = jobj.optString("appProduct");
            sAppVersion = jobj.optString("appVersion");
            sAppPlatform = jobj.optString("appPlatform");
            boolean visualLogEnable = jobj.optBoolean("visualLogEnable", false);
            CloudModeLog.setEnable(visualLogEnable);

            StringBuilder infoSB = new StringBuilder(256)
                    .append("mode=").append(sMode)
                    .append(", providerId=").append(sProviderId)
                    // authCode 不写入日志
                    .append(", authCode=").append(sAuthCode != null && !sAuthCode.isEmpty() ? "***" : "")
                    .append(", appExtraData=").append(sTransientAppExtraData)
                    .append(", deviceId=").append(sDeviceId)
                    .append(", globalId=").append(sGlobalId)
                    .append(", sAppProduct=").append(sAppProduct)
                    .append(", sAppVersion=").append(sAppVersion)
                    .append(", sAppPlatform=").append(sAppPlatform)
                    .append(", visualLogEnable=").append(visualLogEnable);

            Logger.info(TAG, infoSB.toString());
            CloudModeLog.visualLog(infoSB.toString());
            if (isOn()) {
                // Built once per process: a later launch with a different providerId keeps the
                // first connector and its provider.
                if (sConnector == null) {
                    sConnector = new CloudServiceConnector(act, sProviderId, sReceivedDataListener);
                    // connectService is handed to AppContextHolder rather than called inline, and
                    // the listener notification below does not wait for it.
                    AppContextHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            sConnector.connectService();
                        }
                    });
                }
                // Runs on every parse that finds cloud mode on, so a listener set earlier receives
                // each new appExtraData.
                notifyCloudRunModeOnListener();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            CloudModeLog.visualLog(e.getMessage());
        }
    }

    /**
     * Consumes sTransientAppExtraData: with a listener set it is passed on and then nulled, so a
     * later call passes null; with no listener it is kept for the one set later.
     */
    static void notifyCloudRunModeOnListener() {
        if (sCloudRunModeListener != null) {
            sCloudRunModeListener.cloudRunModeOn(sTransientAppExtraData);
            sTransientAppExtraData = null;
        }
    }

    static void notifyAllInCloudReceivedDataListener(Pair<String, String> dataPair) {
        if (dataPair != null) {
            // Listeners run while the set's lock is held, in no defined order, over a copy of the
            // set, so a callback may add or remove a listener of this kind.
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                for (CloudReceivedDataListener listener : new ArrayList<>(CLOUD_RECEIVED_DATA_LISTENER_SET)) {
                    if (listener.isAcceptedCmd(dataPair.first)) {
                        listener.onCloudReceivedData(dataPair.first, dataPair.second);
                    }
                }
            }
        }
    }

    /**
     * optString gives "" for a missing authCode, so such a message replaces a non-empty code with
     * "". The auth-code listeners hear of a change whenever bizData parses, even if the code is
     * the same; invalid JSON is dropped without notifying anyone.
     */
    static void parseNewAuthCode(String bizData) {
        try {
            if (bizData != null) {
                JSONObject jsonObject = new JSONObject(bizData);

                String authCode = jsonObject.optString("authCode");
                if (authCode != null && !authCode.equals(sAuthCode)) {
                    sAuthCode = authCode;
                }

                synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                    for (CloudAuthCodeChangeListener listener : new ArrayList<>(AUTH_CODE_CHANGED_LISTENER_SET)) {
                        listener.onAuthCodeChanged();
                    }
                }

            }
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Starts from the generic OAuth error code and message; valid JSON replaces both with its
     * errorCode and errorMessage, which become 0 and "" if those keys are missing. Listeners are
     * notified even when parsing fails, then with the defaults.
     */
    static void parseErrorAuthCode(String bizData) {
        if (bizData == null) {
            return;
        }
        int errorCode = KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR;
        String errorMsg = KwaiErrorCode.getErrorMsg(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR, "");
        try {
            JSONObject jsonObject = new JSONObject(bizData);
            errorCode = jsonObject.optInt("errorCode");
            errorMsg = jsonObject.optString("errorMessage");
        } catch (JSONException e) {
            Logger.info(TAG, " error:" + e.getMessage(), e);
        }
        synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
            for (CloudAuthCodeChangeListener listener : new ArrayList<>(AUTH_CODE_CHANGED_LISTENER_SET)) {
                listener.onAuthCodeRequestError(errorCode, errorMsg);
            }
        }

    }


    /**
     * Single entry for data from the connector: a null pair is only logged, the
     * KWAI.CGAME.NEW.AUTHCODE and KWAI.CGAME.ERROR.AUTHCODE commands are handled here and never
     * reach the data listeners, and every other command goes to them.
     */
    static CloudServiceConnector.ReceivedDataListener sReceivedDataListener = new
            CloudServiceConnector.ReceivedDataListener() {
                @Override
                public void onReceivedData(Pair<String, String> dataPair) {
                    Logger.info(TAG, "onReceivedData data=" + dataPair);
                    if (dataPair != null) {
                        CloudModeLog.visualLog("onReceiveData cmd=" + dataPair.first + ", bizData=" + dataPair.second);
                        if ("KWAI.CGAME.NEW.AUTHCODE".equals(dataPair.first)) {
                            parseNewAuthCode(dataPair.second);
                        } else if ("KWAI.CGAME.ERROR.AUTHCODE".equals(dataPair.first)) {
                            parseErrorAuthCode(dataPair.second);
                        } else {
                            notifyAllInCloudReceivedDataListener(dataPair);
                        }
                    }
                }
            };

    /**
     * 设置运行模式监听器
     */
    public static void setCloudRunModeListener(KwaiCloudRunModeListener cloudRunModeListener) {
        // A listener set after launch data has already turned cloud mode on gets the pending
        // appExtraData at once; with cloud mode off nothing is delivered until a later parse turns
        // it on.
        sCloudRunModeListener = cloudRunModeListener;
        if (isOn()) {
            notifyCloudRunModeOnListener();
        }
    }

    /**
     * Both callbacks run while AUTH_CODE_CHANGED_LISTENER_SET is locked, so adding or removing
     * these listeners from another thread waits until the callbacks return.
     */
    public interface CloudAuthCodeChangeListener {
        /**
         * authCode变更
         */
        void onAuthCodeChanged();

        /**
         * authCode刷新错误
         *
         * @param errorCode    错误码，参考KwaiErrorCode类
         * @param errorMessage 错误信息
         */
        void onAuthCodeRequestError(int errorCode, String errorMessage);
    }

    /**
     * 添加authCode变更监听方法
     *
     * @param listener
     */
    public static void addCloudAuthCodeChangeListener(CloudAuthCodeChangeListener listener) {
        // Null is ignored and an equal listener is stored once; the same holds for the remove and
        // data-listener methods below.
        if (listener != null) {
            synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                AUTH_CODE_CHANGED_LISTENER_SET.add(listener);
            }
        }

    }

    /**
     * 移除authCode变更监听方法
     *
     * @param listener
     */
    public static void removeCloudAuthCodeChangeListener(CloudAuthCodeChangeListener listener) {
        if (listener != null) {
            synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                AUTH_CODE_CHANGED_LISTENER_SET.remove(listener);
            }
        }

    }

    /**
     * 添加云端数据监听接口
     *
     * @param listener
     */
    public static void addKwaiCloudReceivedDataListener(CloudReceivedDataListener listener) {
        if (listener != null) {
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                CLOUD_RECEIVED_DATA_LISTENER_SET.add(listener);
            }
        }

    }

    /**
     * 移除云端数据监听接口
     *
     * @param listener
     */
    public static void removeKwaiCloudReceivedDataListener(CloudReceivedDataListener listener) {
        if (listener != null) {
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                CLOUD_RECEIVED_DATA_LISTENER_SET.remove(listener);
            }
        }

    }

    /**
     * 当前运行是否为云游戏模式
     *
     * @return boolean 如果为云游戏模式则为true
     */
    public static boolean isOn() {
        return sMode == 1;
    }

    /**
     * 获取Auth Code
     *
     * @return String Auth Code字符串
     */
    public static String getAuthCode() {
        // Holds the value from the last launch data or the last KWAI.CGAME.NEW.AUTHCODE message,
        // and null before any launch data is parsed.
        return sAuthCode;
    }

    /**
     * 获取所运行云游戏的云终端ID
     *
     * @return String 云游戏所在的云终端ID
     */
    public static String getDeviceId() {
        // Null until launch data has been parsed.
        return sDeviceId;
    }

    /**
     * 获取连接云游戏的全球ID
     *
     * @return String
     */
    public static String getGlobalId() {
        return sGlobalId;
    }

    /**
     * 获取当前游戏平台
     *
     * @return String
     */
    public static String getAppPlatform() {
        return sAppPlatform;
    }

    /**
     * 获取所运行云游戏的产品名
     *
     * @return String  云游戏应用名称
     */
    public static String getAppProduct() {
        return sAppProduct;
    }

    /**
     * 获取所运行云游戏的云游戏应用版本号
     *
     * @return String 游戏应用版本号
     */
    public static String getAppVersion() {
        // Returns "0" before any parse and "" when the launch data had no appVersion key.
        return sAppVersion;
    }

    /**
     * 该方法应被调用在Activity.onNewIntent()方法中
     *
     * @param intent 带启动参数的Intent
     */
    public static void onNewIntent(Activity act, Intent intent) {
        Logger.info(TAG, "onNewIntent " + act.getClass().getSimpleName());
        // Only intents with a "launchData" extra are parsed, so an intent without it keeps the
        // state already read.
        if (act != null && intent != null && intent.hasExtra("launchData")) {
            Logger.info(TAG, "onNewIntent has data");
            parseLaunchData(act, intent);
        }
    }

    /**
     * 该方法应被调用在Activity.onCreate()方法中
     *
     * @param act 进程拉起Activity参数
     */
    public static void onActivityCreated(Activity act) {
        Logger.info(TAG, "onActivityCreated " + act.getClass().getSimpleName());
        // Same rule as onNewIntent, applied to the intent that started the activity.
        if (act != null && act.getIntent() != null && act.getIntent().hasExtra("launchData")) {
            Logger.info(TAG, "onActivityCreated has data");
            parseLaunchData(act, act.getIntent());
        }
    }

    /**
     * 给云端服务发消息
     * 调用此方法需要检查返回值，true标识发送成功，但如果期间出现服务异常，true也不能保证一定发送成功，这个需要用户另行监听处理
     * 消息的发送建议异步非UI线程
     *
     * @param cmd     bizData的命令字
     * @param bizData 发送给云端服务的可识别的业务数据
     * @return true: 发送成功，否则返回false
     */
    public static boolean sendData(String cmd, String bizData) {
        String logInfo = "sendData cmd=" + cmd + ", data=" + bizData;
        Logger.info(TAG, logInfo);
        // Returns false without sending while no connector exists, which holds until launch data
        // with runMode 1 has been parsed.
        if (sConnector != null) {
            CloudModeLog.visualLog(logInfo);
            return sConnector.sendData(cmd, bizData);
        }
        return false;
    }

    /**
     * 主动刷新AuthCode
     *
     * @param appId
     * @param oauthScope
     * @return true= 成功，false=失败
     */
    public static boolean refreshAuthCode(String appId, String oauthScope) {
        String logInfo = "refreshAuthCode appId=" + appId + " oauthScope=" + oauthScope;
        Logger.info(TAG, logInfo);
        // Sends the KWAI.CGAME.REFRESH.AUTHCODE command with a JSON body of appId and oauthScope;
        // replies arriving as the new or error auth-code commands are handled in
        // sReceivedDataListener.
        if (sConnector != null) {
            CloudModeLog.visualLog(logInfo);
            JSONObject json = new JSONObject();
            try {
                json.put("appId", appId);
                json.put("oauthScope", oauthScope);
                return sConnector.sendData("KWAI.CGAME.REFRESH.AUTHCODE", json.toString());
            } catch (Exception e) {
                // 组装参数解析异常
                return false;
            }
        }
        return false;
    }

    /**
     * 发送数据并且包含重试逻辑
     * 消息的发送建议异步非UI线程
     *
     * @param cmd                  发送数据的命令字
     * @param bizData              发送的业务数据
     * @param maxResendCount       最大的重发次数 (大于0)
     * @param resendIntervalMillis 重发时间间隔 (单位为毫秒)
     * @return true = 初次发送成功, false = 初次发送失败
     */
    public static boolean sendDataWithNeedAck(String cmd, String bizData, int maxResendCount, int resendIntervalMillis) {
        String logInfo = "sendDataWithNeedAck cmd=" + cmd + ", data=" + bizData;
        Logger.info(TAG, logInfo);
        // As with sendData, no connector means false with nothing sent and no retries scheduled.
        if (sConnector != null) {
            CloudModeLog.visualLog(logInfo);
            return sConnector.sendDataWithNeedAck(cmd, bizData, maxResendCount, resendIntervalMillis);
        }
        return false;
    }
}
