/*
 * Gives the game one static entry point to the SDK. Each public method forwards its call to one of
 * three places: a singleton manager (login, account, pay, certification), a static holder or
 * utility (AppContextHolder, PermissionUtil, DeviceUtil), or a feature plugin fetched by interface
 * through PluginManager.getPlugin (share, upgrade, live, record, ads, face). The class keeps no
 * mutable state of its own, only a log tag and a version string read once by reflection. The host
 * activity passes its intent, configuration, activity-result, permission and back-press events
 * through here so the SDK's listeners and frames receive them. The deprecated methods do nothing
 * or return fixed values.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.callback.KwaiSdkCallback;
import com.kwai.sdk.callback.KwaiSdkCallbackRegistry;
import com.kwai.sdk.combus.AntiAddictSyncManager;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.GameListenerManager;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.cloudgame.CloudRunMode;
import com.kwai.sdk.combus.init.KwaiSdkInitHelper;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.report.ReportManager;
import com.kwai.sdk.combus.util.ChannelUtil;
import com.kwai.sdk.combus.util.DeviceUtil;
import com.kwai.sdk.combus.util.FileUriUtil;
import com.kwai.sdk.combus.util.PermissionUtil;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.combus.view.floatview.FloatView;
import com.kwai.sdk.intent.dispatch.IntentDispatcher;
import com.kwai.sdk.face.FaceService;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.OpenIdCallback;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.WhiteListInfo;
import com.kwai.sdk.subbus.account.login.listeners.ILoginStatusChangeListener;
import com.kwai.sdk.subbus.ad.ADPosition;
import com.kwai.sdk.subbus.ad.IAD;
import com.kwai.sdk.subbus.ad.OnADListener;
import com.kwai.sdk.subbus.antiaddiction.AntiAddictDelegate;
import com.kwai.sdk.subbus.antiaddiction.AntiAddictionManager;
import com.kwai.sdk.subbus.certification.CertificationManager;
import com.kwai.sdk.subbus.certification.CertificationResultListener;
import com.kwai.sdk.subbus.gamelive.IGameLive;
import com.kwai.sdk.subbus.gamelive.IGameLiveCallback;
import com.kwai.sdk.subbus.gamelive.IStartRecordListener;
import com.kwai.sdk.subbus.gamelive.IStopRecordListener;
import com.kwai.sdk.subbus.gamelive.ISysRecord;
import com.kwai.sdk.subbus.pay.PayDispatcher;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;
import com.kwai.sdk.subbus.share.IShare;
import com.kwai.sdk.subbus.share.IShareCallback;
import com.kwai.sdk.subbus.upgrade.IUpgrade;
import com.kwai.sdk.subbus.upgrade.VersionUpgradeInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * KwaiSdk
 */
public class KwaiSdk {

    /**
     * Log tag for the messages written by this class; game messages from printlnLog use a
     * different tag.
     */
    private static final String TAG = "KwaiSdk";
    /**
     * Resolved once, when the class is initialized, so init and initBase log the same value
     * without repeating the reflection lookup.
     */
    private static final String KWAI_SDK_VERSION = getSdkVersionName();

    /**
     * 初始化sdk
     *
     * @param config KW初始化配置
     */
    public static void init(KwaiSdkInitConfig config) {
        // The version is logged only after the init helper returns, so a failing init leaves no
        // version line in the log.
        KwaiSdkInitHelper.init(config);
        Logger.log(TAG, "init sdk version :  " + KWAI_SDK_VERSION);
    }

    /**
     * Older entry point that takes only the Application and no KwaiSdkInitConfig; it goes through
     * a separate helper method.
     */
    @Deprecated
    public static void initBase(Application application) {
        KwaiSdkInitHelper.initWithApplication(application);
        Logger.log(TAG, "initBase sdk version :  " + KWAI_SDK_VERSION);
    }

    /**
     * Reads the private static constant KWAI_SDK_VERSION from KwaiSdkVersionConstants by
     * reflection. setAccessible is required because the field is private, and get(null) works
     * because it is static. Any exception, such as a missing class or field or a non-String value
     * (ClassCastException), falls back to the literal below, so the method never throws.
     */
    static String getSdkVersionName() {
        try {
            // The class is named by a string, so renaming or moving KwaiSdkVersionConstants makes
            // the lookup fail silently and the fallback literal is returned instead.
            Class<?> cls = Class.forName("com.kwai.sdk.KwaiSdkVersionConstants");
            Field field = cls.getDeclaredField("KWAI_SDK_VERSION");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (Exception e) {
            return "1.5.0.6535048";
        }
    }

    /**
     * 设置接口回调器
     *
     * @param callback KwaiSdkCallback
     */
    public static void setCallback(KwaiSdkCallback callback) {
        // Stores the game's callback in the registry singleton; callback() below reads it back
        // through the registry's static getCallback.
        KwaiSdkCallbackRegistry.getInstance().setCallback(callback);
    }

    /**
     * 登录接口
     *
     * @param onLoginResultListener 登录回调
     */
    public static void login(OnLoginResultListener onLoginResultListener) {
        // In cloud run mode login takes the cloudLogin path; otherwise it takes the normal login
        // flow. The same listener gets the result either way.
        if (CloudRunMode.isOn()) {
            LoginManager.getInstance().cloudLogin(onLoginResultListener);
        } else {
            LoginManager.getInstance().login(onLoginResultListener);
        }
    }

    /**
     * 注销接口
     */
    public static void logoff(OnLogoffResultListener onLogoffResultListener) {
        LoginManager.getInstance().logoff(onLogoffResultListener);
    }

    /**
     * Records nothing splash-specific: the name goes into the same pop blacklist that
     * addPopBlackList fills, so removePopBlackList with the same name undoes it.
     */
    public static void setSplashActivityName(String activityName) {
        AppContextHolder.addPopBlackList(activityName);
    }

    /**
     * @param activityName activity.getClass.getName()
     */
    public static void addPopBlackList(String activityName) {
        AppContextHolder.addPopBlackList(activityName);
    }

    public static void removePopBlackList(String activityName) {
        AppContextHolder.removePopBlackList(activityName);
    }

    /**
     * 切换账号登录
     */
    public static void switchLogin(OnLoginResultListener onLoginResultListener) {
        // Switching accounts is refused in cloud run mode. The listener is told synchronously with
        // CHANNELL_UNSUPPORT, so here a null listener throws a NullPointerException at once
        // instead of being handed to LoginManager.
        if (CloudRunMode.isOn()) {
            onLoginResultListener.onFail(KwaiErrorCode.CHANNELL_UNSUPPORT);
        } else {
            LoginManager.getInstance().switchLogin(onLoginResultListener);
        }
    }

    /**
     * 绑定账号
     */
    public static void bindAccount(OnAccountBindListener bindListener) {
        KwaiAccountManager.getInstance().bindAccount(bindListener);
    }

    /**
     * 退出应用
     */
    public static void exitApp(OnExitListener listener) {
        KwaiAccountManager.getInstance().exit(listener);
    }

    /**
     * pay:(支付方法).
     *
     * @param info                支付要用的信息
     * @param kwaiPayResultListener 支付结果监听器
     */
    public static void pay(KwaiPayInfo info, KwaiPayResultListener kwaiPayResultListener) {
        PayDispatcher.getInstance().pay(info, kwaiPayResultListener);
    }

    /**
     * certification:(实名认证功能).
     *
     * @param certificationResultListener 认证结果的listener回调
     */
    public static void certification(CertificationResultListener certificationResultListener) {
        CertificationManager.getInstance().certify(certificationResultListener);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // Cloud run mode sees the new intent before the general dispatcher, so any handling it
        // does happens first.
        CloudRunMode.onNewIntent(activity, intent);
        IntentDispatcher.getInstance().dispatch(intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Lifecycle events are only forwarded; the host activity must call these from its own
        // overrides for registered SDK listeners to receive them.
        GameListenerManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GameListenerManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {
        GameListenerManager.getInstance().onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
    }

    public static void setupPermissionDelegate(PermissionRequestDelegate delegate){
        // The delegate is kept in AppContextHolder, alongside the other app-wide settings read by
        // the SDK.
        AppContextHolder.setPermissionDelegate(delegate);
    }

    public static void setupAddictDelegate(AntiAddictDelegate delegate){
        AntiAddictionManager.setDelegate(delegate);
    }

    /**
     * Adapts the game's listener to GameListenerManager.PermissionsResultListener. The activity
     * argument is dropped, and the grant results arrive as a String array, unlike the int array
     * taken by onRequestPermissionsResult above. A null listener only fails when the result is
     * delivered, not at request time.
     */
    public static void requestPermission(int requestCode,String[] permissions, final onPermissionRequestListener listener){
        PermissionUtil.requestPermission(requestCode, permissions, new GameListenerManager.PermissionsResultListener(){
            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, String[] grantResults) {
                listener.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        });
    }

    /**
     * sync anti-addict status:(同步防沉迷状态).
     */
    public static void syncAntiAddictStatus() {
        AntiAddictSyncManager.getInstance().syncStatus();
    }

    /**
     * Returns whatever setCallback last stored in the registry.
     */
    public static KwaiSdkCallback callback() {
        return KwaiSdkCallbackRegistry.getCallback();
    }

    public static void showUserCenter() {
        KwaiAccountManager.getInstance().showUserCenter();
    }

    public static boolean isLoginSuccess() {
        return KwaiAccountManager.getInstance().isLoggedIn();
    }

    /**
     * Builds a display string from the app version, DeviceUtil's SDK version (not
     * KWAI_SDK_VERSION), the device ROM and the publish market. The labels are fixed Chinese text.
     */
    public static String getSdkInfo() {
        return "  当前demo版本号：" + ChannelUtil.getAppVersionName() + "  sdk版本号：" + DeviceUtil.getSDKVersion() + "  设备信息:" + DeviceUtil.getDeviceRom() + " 发布渠道:" + ChannelUtil.getPublishAppMarket();
    }

    public static boolean isAllowPermissionRequest(String permission){
         return PermissionUtil.isAllowPermissionRequest(permission);
    }

    public static void setPermissionTimeLimit(long time){
        PermissionUtil.setPermissionTimeLimit(time);
    }
    public static void printlnLog(int logLevel,String msg){
        Logger.logWithLevel(logLevel, "game_log_tag", msg, null);
    }
    public static void report(String eventName,Map<String ,String> map){
        ReportManager.report(eventName,map);
    }

    /**
     * Always the fixed value "ks", whatever the configuration, unlike getPublishAppMarket, which
     * asks ChannelUtil.
     */
    public static  String getChannel(){
        return "ks";
    }
    public static  String getPublishAppMarket(){
        return ChannelUtil.getPublishAppMarket();
    }
    public static String getDeviceId() {
        // Uses the context held by AppContextHolder rather than taking one as a parameter.
        return DeviceUtil.getDeviceId(AppContextHolder.getContext());
    }

    public static String getGameToken() {
        return KwaiAccountManager.getInstance().getAccessToken();
    }

    public static String getGameId() {
        return KwaiAccountManager.getInstance().getGameId();
    }
    public static String getAppId() {
        return AppContextHolder.getAppId();
    }

    public static int getGameLiveId() {
        return AppContextHolder.getGameLiveId();
    }

    public static String getAppName() {
        return AppContextHolder.getAppName();
    }

    public static Application getApplication() {
        return AppContextHolder.getApplication();
    }


    /**
     * 是否支持客服页，已废弃，始终返回false
     */
    @Deprecated
    public static boolean isSupportCustomServicePage() {
        // Deprecated: always false; the matching showCustomServicePage below has an empty body.
        return false;
    }

    /**
     * 展示客服页，已废弃，调用无效果
     * @param activity activity
     */
    @Deprecated
    public static void showCustomServicePage(Activity activity) {
    }

    /**
     * 打开调试模式，已废弃，调用无效果
     */
    @Deprecated
    public static void openDebug() {
    }

    public static void queryUserInfo(final OnUserQueryListener onUserQueryListener) {
        KwaiAccountManager.getInstance().queryUser(onUserQueryListener);
    }

    public static WhiteListInfo queryWhiteListInfo() {
        return KwaiAccountManager.getInstance().getWhiteListInfo();
    }

    public static void addLoginStatusListener(ILoginStatusChangeListener iLoginStatusChangeListener) {
        LoginManager.getInstance().addLoginStatusListener(iLoginStatusChangeListener);
    }

    public static void removeLoginStatusListener(ILoginStatusChangeListener iLoginStatusChangeListener) {
        LoginManager.getInstance().removeLoginStatusListener(iLoginStatusChangeListener);
    }

    public static void addLoginScope(String scope) {
        AppContextHolder.addLoginScope(scope);
    }

    public static void removeLoginScope(String scope) {
        AppContextHolder.removeLoginScope(scope);
    }

    /**
     * 分享消息给快手好友。
     *
     * @param activity    activity对象
     * @param url         链接
     * @param title       标题
     * @param description 描述
     * @param thumbData   缩略图数据
     */
    public static void shareMessage(Activity activity, String url, String title, String description, byte[] thumbData) {
        // Passes empty strings as openId and targetOpenId, so this overload and the deprecated one
        // reach the same plugin method.
        PluginManager.getPlugin(IShare.class).shareMessage(activity, "", "", url, title, description, thumbData);
    }

    /**
     * 分享消息给快手好友。
     *
     * @param activity    activity对象
     * @param openId      openId
     * @param description 描述
     */
    @Deprecated
    public static void shareMessage(Activity activity, String openId, String targetOpenId, String url, String title, String description,byte[] thumbData) {
        PluginManager.getPlugin(IShare.class).shareMessage(activity,openId,targetOpenId,url,title,description,thumbData);
    }

    /**
     * 获取分享文件的Uri
     *
     * @param activity activity对象
     * @param file     文件
     */
    public static Uri getShareFileUri(Activity activity, File file) {
        // Turns a local file into a Uri the share methods can hand to other apps; the activity
        // supplies the context for FileUriUtil.
        return FileUriUtil.getUriForFile(activity, file);
    }

    /**
     * 分享单个视频。
     *
     * @param activity    activity对象
     * @param videoFile   视频文件
     * @param data        分享文本
     * @param tag         扩展字段
     */
    public static void share(Activity activity, File videoFile, String data, String tag) {
        PluginManager.getPlugin(IShare.class).shareSingleVideo(activity,videoFile,data,tag);
    }


    /**
     * 分享快剪
     *
     * @param activity    activity对象
     * @param videoFile   视频文件
     * @param data        分享文本
     * @param tag         扩展字段
     */
    public static void shareVideoAICut(Activity activity, File videoFile, String data, String tag) {
        PluginManager.getPlugin(IShare.class).shareVideoAICut(activity,videoFile,data,tag);
    }

    /**
     * 分享图片。
     *
     * @param activity    activity对象
     * @param imgFile     图片文件
     * @param data        分享文本
     * @param tag         扩展字段
     */
    public static void shareImg(Activity activity, File imgFile, String data, String tag) {
        PluginManager.getPlugin(IShare.class).shareImg(activity,imgFile,data,tag);
    }

    /**
     * 删除监听
     */
    public static void removeShareListener() {
        // Takes no argument, so any listener registered through addShareListener is affected
        // without naming it.
        PluginManager.getPlugin(IShare.class).removeListener();
    }

    /**
     * 分享回调监听
     */
    public static void addShareListener(IShareCallback callback) {
        PluginManager.getPlugin(IShare.class).addShareListener(callback);
    }

    /**
     * 显示个人中心，已废弃，调用无效果
     *
     * @param activity 传入activity对象
     * @param pageID   用户ID
     */
    @Deprecated
    public static void showProfile(Activity activity, String pageID) {
    }

    /**
     * 获取用户的openId，已废弃，回调空结果
     */
    @Deprecated
    public static void getOpenId(@NonNull OpenIdCallback callback){
        // Deprecated: the callback is answered at once, on the caller's thread, with a new empty
        // map; no account lookup happens.
        callback.onResult(new HashMap<>());
    }

    /**
     * 获取用户在该游戏中的好友关系列表
     * @param listener    listener
     */
    public static void getUserFriends(UserFriendsRequestListener listener) {
        KwaiAccountManager.getInstance().queryFriends(listener);
    }

    /**
     * 同意隐私协议
     */
    public static void setPrivacyAgree() {
        // Sets the privacy flag in InnerSdk; isSdkPrivacyAgree reads it, and checkUpgrade returns
        // early until it is set.
        InnerSdk.setPrivacyAgree();
    }

    public static boolean isSdkPrivacyAgree() {
        return InnerSdk.isAgreePrivacy();
    }

    /**
     * Reports whether the SDK handled the back press. With no SDK frame on top it returns false,
     * so the host should do its default back handling. With a frame it always returns true, even
     * when the frame's onBackPressed returns false. For example, a frame that returns true is
     * finished and the method returns true; a frame that returns false stays open, and the method
     * still returns true.
     */
    public static boolean onBackPressed() {
        FrameView frameView = FrameViewContainer.getCurrent().getTopFrame();
        if (frameView == null) {
            Logger.log(TAG, "topFrame == null ");
            return false;
        } else {
            if (frameView.onBackPressed()) {
                frameView.finish();
            }
            return true;
        }
    }

    public static boolean reshowFloatView() {
        // Because of the short-circuit, hideFloatView runs only when the float view is enabled.
        // The view is shown again, and true returned, only if that hide call returns true;
        // otherwise nothing is shown and the result is false.
        if (AppContextHolder.isFloatViewEnabled() && FloatView.hideFloatView()) {
            FloatView.showFloatView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deprecated: does nothing and always returns false; reshowFloatView is the method that
     * actually shows the float view.
     */
    @Deprecated
    public static boolean showFloatView() {
        return false;
    }

    @Deprecated
    public static boolean hideFloatView() {
        return false;
    }

    @Deprecated
    public static void setFloatViewSwitch(boolean enable) {
    }

    /**
     * 升级相关api
     */

    public static void checkUpgrade() {
        // Returns silently until privacy is agreed; the other upgrade methods below make no such
        // check and call the plugin directly.
        if (!InnerSdk.isAgreePrivacy()){
            return;
        }
        PluginManager.getPlugin(IUpgrade.class).checkUpgrade(false);
    }

    public static void setCheckUpgradeInterval(long interval) {
        // The interval is passed unchanged to the upgrade plugin; no unit or range check is made
        // here.
        PluginManager.getPlugin(IUpgrade.class).setCheckUpgradeInterval(interval);
    }

    public static void installUpgradePackage() {
        PluginManager.getPlugin(IUpgrade.class).installDownloadedPackage();
    }

    public static void downloadUpgradePackage(VersionUpgradeInfo versionUpgradeInfo) {
        // Unlike downloadUpgradePackageWithoutCheck below, this calls the plugin's checked
        // download method.
        PluginManager.getPlugin(IUpgrade.class).download(versionUpgradeInfo);
    }

    public static void downloadUpgradePackageWithoutCheck(VersionUpgradeInfo versionUpgradeInfo) {
        PluginManager.getPlugin(IUpgrade.class).downloadWithoutCheck(versionUpgradeInfo);
    }

    /**
     * 直播及录屏相关api
     */
    public static void startLive(@NonNull Activity activity, boolean landscape, @NonNull IGameLiveCallback liveCallback) {
        // Each call looks the plugin up again through PluginManager and uses the result without a
        // null check, like all the plugin-backed methods in this class.
        PluginManager.getPlugin(IGameLive.class).startLive(activity, landscape, liveCallback);
    }

    public static void stopLive() {
        PluginManager.getPlugin(IGameLive.class).stopLive();
    }

    public static boolean isLiving() {
        return PluginManager.getPlugin(IGameLive.class).isLiving();
    }

    public static void liveAuth() {
        // Live authorization goes through LoginManager, not through the live plugin used by
        // startLive and stopLive.
        LoginManager.getInstance().liveAuth();
    }

    public static void startRecord(Activity activity,int videoQuality,IStartRecordListener startRecordListener) {
        // videoQuality is forwarded as given; no range check is made here.
        PluginManager.getPlugin(ISysRecord.class).startRecord(activity,videoQuality,startRecordListener);
    }

    public static void stopRecordAndShare(IStopRecordListener stopRecordListener) {
        // stopRecordAndShare and stopRecordAndSave differ only in the plugin method they call;
        // both report back through an IStopRecordListener.
        PluginManager.getPlugin(ISysRecord.class).stopAndShare(stopRecordListener);
    }
    /**
     * 停止录制并保存
     * @param stopRecordListener
     */
    public static void stopRecordAndSave(IStopRecordListener stopRecordListener) {
        PluginManager.getPlugin(ISysRecord.class).stopAndSave(stopRecordListener);
    }
    public static void pauseRecord() {
        PluginManager.getPlugin(ISysRecord.class).pauseRecord();
    }

    public static void resumeRecord() {
        PluginManager.getPlugin(ISysRecord.class).resumeRecord();
    }

    public static boolean isRecording() {
        return PluginManager.getPlugin(ISysRecord.class).isRecording();
    }

    /**
     * 广告接口
     */
    public static void registerPosition(String adPosition, int adType) {
        // The position name and ad type are passed straight to the ad plugin; showAD later refers
        // to ads by the position string.
        PluginManager.getPlugin(IAD.class).registerPosition(adPosition,adType);

    }

    public static void setADPosition(int adType, ADPosition adPosition) {
        PluginManager.getPlugin(IAD.class).setADPosition(adType,adPosition);
    }

    public static void enableHotStartSplash(String position) {
        PluginManager.getPlugin(IAD.class).enableHotStartSplash(position);
    }

    public static void showAD(Activity activity, String position, String scene, OnADListener onADListener) {
        PluginManager.getPlugin(IAD.class).showAD(activity,position,scene,onADListener);
    }

    public static void hideAD(int type) {
        PluginManager.getPlugin(IAD.class).hideAD(type);
    }

    public static int getCacheSuccessVideoSize(int adType) {
        // Returns the ad plugin's count for the given ad type as is.
        return PluginManager.getPlugin(IAD.class).getCacheSuccessVideoSize(adType);
    }

    public static Set<String> getSupportChannel() {
        // getSupportChannel, getADChannel and getADChannelVersion report the ad plugin's own
        // channel data, separate from getChannel above.
        return PluginManager.getPlugin(IAD.class).getSupportChannel();
    }

    public static String getADChannel(){
        return PluginManager.getPlugin(IAD.class).getChannel();
    }

    public static String getADChannelVersion(){
        return PluginManager.getPlugin(IAD.class).getChannelVersion();
    }

    public static void setADDefaultChannel(String channel){
        // Sets the default channel on the ad plugin; getADChannel reads the plugin's current
        // channel.
        PluginManager.getPlugin(IAD.class).setDefaultChannel(channel);
    }

    public static void setSplashAutoShow(boolean autoShow) {
        PluginManager.getPlugin(IAD.class).setSplashAutoShow(autoShow);
    }

    public static void useTextureView(boolean enable) {
        PluginManager.getPlugin(IAD.class).useTextureView(enable);
    }

    public static boolean isUseTextureView() {
        return PluginManager.getPlugin(IAD.class).isUseTextureView();
    }

    public static void reportAdRewardComplete() {
        // Takes no position or type, unlike reportADButtonShow below.
        PluginManager.getPlugin(IAD.class).reportAdRewardComplete();

    }

    public static void reportADButtonShow(int adType, String scene, String position) {
        PluginManager.getPlugin(IAD.class).reportADButtonShow(adType,scene,position);
    }

    public static void startFaceRecognition(@NonNull Activity activity, FaceRecognitionCallback callback) {
        // Face recognition is provided by the FaceService plugin, and its result is reported
        // through the given callback.
        PluginManager.getPlugin(FaceService.class).startFaceRecognition(activity, callback);
    }
}
