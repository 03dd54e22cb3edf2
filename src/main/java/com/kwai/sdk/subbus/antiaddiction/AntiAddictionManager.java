/*
 * Decides how the player is warned about play-time limits. A singleton listens to login status
 * and, once register() is called, to DataCenter updates under the "addiction" key. Each update
 * goes first to a pluggable delegate, which can take over the UI entirely. Otherwise, if time is
 * still left, a main-thread message is scheduled for when it runs out, and that message re-enters
 * onDataChanged in the addiction state. A reminder then appears as a dialog, a toast or nothing,
 * and KwaiAccountManager.onAddictionNotified() is called once the player has been told.
 */
package com.kwai.sdk.subbus.antiaddiction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.kwai.sdk.combus.DataCenter;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.util.DialogUtil;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.listeners.ILoginStatusChangeListener;

public class AntiAddictionManager implements DataCenter.DataListener{

    /**
     * Created eagerly during class initialization, so the constructor's login listener is
     * registered the first time the class is used.
     */
    private static AntiAddictionManager sInstance = new AntiAddictionManager();
    /**
     * Never null: setDelegate swaps in AntiAddictDelegate.EMPTY for null, so onDataChanged calls
     * it without checks.
     */
    private AntiAddictDelegate delegate = AntiAddictDelegate.EMPTY;

    public static AntiAddictionManager getInstance() {
        return sInstance;
    }

    public static void setDelegate(AntiAddictDelegate delegate) {
        if (delegate == null) {
            AntiAddictionManager.getInstance().delegate = AntiAddictDelegate.EMPTY;
            return;
        }
        AntiAddictionManager.getInstance().delegate = delegate;

    }

    /**
     * Field initializers such as handler run before this body, and the listener reads handler only
     * when a callback fires.
     */
    private AntiAddictionManager() {

        LoginManager.getInstance().addLoginStatusListener(new ILoginStatusChangeListener.LoginStatusChangeListenerImpl() {
            @Override
            public void onLoginSucceed() {
                Logger.log("AntiAddictionManager", " onLoginSucceed , so reload action");
                // Re-publishes the logged-in account's addiction info through DataCenter with true
                // as the third argument, so registered listeners handle it again for the new
                // account.
                DataCenter.notifyDataChanged("addiction", KwaiAccountManager.getInstance().getLoginInfo().getAddictionInfo(), true);
            }

            @Override
            public void onLogout() {
                Logger.log("AntiAddictionManager", " remove addtion delay message");
                // Cancels any pending countdown so it cannot fire for an account that has logged
                // out.
                handler.removeMessages(0);
            }
        });
    }

    /**
     * Runs on the main looper. Message 0 is the countdown posted by onDataChanged and carries the
     * AddictionInfo in obj.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                AddictionInfo addictionInfo = (AddictionInfo) msg.obj;
                Logger.log("AntiAddictionManager", " addictionInfo : " + addictionInfo);
                if (addictionInfo != null) {
                    // Marks the info as having reached the limit, then re-runs onDataChanged with
                    // isFrom false so the reminder branch there is not skipped for this update.
                    addictionInfo.enterAdditionStatus();
                    AntiAddictionManager.this.onDataChanged(addictionInfo, false);
                }
            }
        }
    };

    /**
     * Must be called for DataCenter updates to reach onDataChanged; the constructor only
     * subscribes to login status.
     */
    public void register() {
        DataCenter.register("addiction", this);
    }

    private Dialog dialog;
    /**
     * Keeps at most one dialog. It is built on first need, and while it exists a later call reuses
     * it with the message it was built with. The dismiss listener clears the field so the next
     * reminder builds a fresh dialog.
     */
    private void showAddictionDialog(final AddictionInfo addictionInfo) {
        if (dialog == null) {
            dialog = DialogUtil.createDialog(ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_addiction_notify"),
                    addictionInfo.getMessage(),
                    ResourceUtil.getString(AppContextHolder.getContext(), "kwai_sdk_addiction_confirm"),
                    new DialogUtil.OnButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

            // createDialog can return null; in that case no listener is set and nothing is shown
            // below.
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AntiAddictionManager.this.dialog = null;
                        // Dismissal counts as notification, whichever way the dialog closes.
                        KwaiAccountManager.onAddictionNotified();
                    }
                });
            }

        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            Logger.log("AntiAddictionManager", "AddictTipDialog is showing.");
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDataChanged(Object data,boolean isFrom)
    {
        if(!(data instanceof AddictionInfo)){
            return;
        }

        Logger.log("AntiAddictionManager", "process addtion ");

        final AddictionInfo addictionInfo = (AddictionInfo) data;

        // The delegate always sees the update first, even when the built-in handling below also
        // runs.
        delegate.didAddictInfoUpdate(addictionInfo);
        //如果使用自定义的防沉迷dialog，则下列都不执行
        if (delegate.enableCustomUI()) {
            return;
        }

        // Time is still left, so schedule one countdown instead of warning now. removeMessages(0)
        // replaces any earlier countdown, and the long literal keeps interval times 1000 in long
        // arithmetic; for example, 90 seconds becomes a 90000 ms delay.
        if (addictionInfo.isTimeLeftStatus() && addictionInfo.getAdditionLeftInterval() > 0) {
            handler.removeMessages(0);
            Message message = Message.obtain(handler, 0);
            message.obj = addictionInfo;
            handler.sendMessageDelayed(message, addictionInfo.getAdditionLeftInterval() * 1000L);
            Logger.log("AntiAddictionManager", " addictionInfo.getAdditionLeftInterval() : " + addictionInfo.getAdditionLeftInterval());
            return;
        }

        // A reminder goes out only for updates with isFrom false while the delegate reports no
        // game in progress. An update stopped here gets no dialog, no toast and no notification
        // call.
        if (!isFrom && !delegate.isGaming()) {
            if (addictionInfo.isAdditionStatus()) {
                dispatchAddictionInfo(addictionInfo);
            }
        }

    }

    /**
     * Posts to the UI thread because it creates a dialog or toast. Alert mode also needs the
     * addiction state and notifies on dismiss; toast mode and every other case notify right away.
     */
    public void dispatchAddictionInfo(final AddictionInfo addictionInfo) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (addictionInfo.isAlertRemind() && addictionInfo.isAdditionStatus()) {
                    showAddictionDialog(addictionInfo);
                } else if (addictionInfo.isToastRemind()) {
                    ViewUtil.showToast(ActivityTracker.getInstance().getTopActivity(), addictionInfo.getMessage());
                    KwaiAccountManager.onAddictionNotified();
                } else {
                    KwaiAccountManager.onAddictionNotified();
                }
            }
        });
    }
}
