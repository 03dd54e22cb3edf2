/*
 * Drives the user-center screen for the view it is given. init reads an optional jump target from
 * the host activity's intent, subscribes to the bus events that the four web bridge handlers post,
 * registers those handlers and loads the tab config from UserCenterCache. With cached config it
 * prunes empty tabs, normalizes float items against the jump target, shows the tabs and merges
 * fetched red-dot states. Without it, it starts a fetch, shows default tabs and waits once for
 * UserConfigEvent to redo the filtering. A logout closes the activity and a login reruns init;
 * release undoes the subscriptions, the handler registration and the login listener.
 */
package com.kwai.sdk.subbus.account.usercenter.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.sdk.combus.UserCenterCache;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;
import com.kwai.sdk.combus.event.UserConfigEvent;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.rx.RxEventBus;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.web.WebViewHelper;
import com.kwai.sdk.combus.web.bridge.JsBridgeHandler;
import com.kwai.sdk.floating.api.RedDotService;
import com.kwai.sdk.floating.api.bean.RedDotBean;
import com.kwai.sdk.floating.api.bean.UserCenterJumpBean;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.bind.request.BindRequest;
import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;
import com.kwai.sdk.subbus.account.center.event.AccountDeletedEvent;
import com.kwai.sdk.subbus.account.center.event.UserCenterBackEvent;
import com.kwai.sdk.subbus.account.center.event.UserCenterCloseEvent;
import com.kwai.sdk.subbus.account.center.event.SetTitleEvent;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.listeners.ILoginStatusChangeListener;
import com.kwai.sdk.subbus.account.usercenter.view.UserCenterView;
import com.kwai.sdk.subbus.account.webbridge.AccountDeleteHandler;
import com.kwai.sdk.subbus.account.webbridge.SetTitleHandler;
import com.kwai.sdk.subbus.account.webbridge.UserCenterBackHandler;
import com.kwai.sdk.subbus.account.webbridge.UserCenterCloseHandler;
import com.kwai.sdk.subbus.account.bind.callback.BindCallback;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserCenterPresenter implements AccountActionListener, ILoginStatusChangeListener {

    /**
     * Its context is used as an Activity when it is one, to read the intent extras and to finish
     * the screen; with any other context those steps are skipped.
     */
    public UserCenterView mView;

    /**
     * Tab and float-item config from UserCenterCache, edited in place by removeEmptyTabs,
     * filterTabs and refreshRedDot before each onTabsLoaded call.
     */
    private UserCenterBean mUserCenterBean;

    /**
     * Jump target from the intent extra "key_jump". It stays null when there are no extras or the
     * context is not an Activity, and then filterTabs opens nothing.
     */
    private UserCenterJumpBean mJumpBean;

    /**
     * Never reset, so only the first item matching the jump target opens the second view. Later
     * matches, including those in a rerun of init after login, only mark the item selected and
     * visible.
     */
    private boolean mHasInitialized;

    /**
     * Bus subscriptions made by subscribeEvents; they are replaced on each init and disposed in
     * release.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * Red-dot network calls, created once in the constructor. Once release disposes it,
     * CompositeDisposable disposes any call added later at once.
     */
    private CompositeDisposable mDisposables;

    /**
     * Static, so one config-event subscription is shared by every instance. subscribeUserConfig
     * skips subscribing while it is set, and release on any instance disposes and clears it.
     */
    private static Disposable sConfigDisposable;

    /**
     * The same list is passed to WebViewHelper.register in subscribeEvents and to unregister in
     * release.
     */
    private final List<JsBridgeHandler> mHandlers;

    private final BindCallback mBindCallback = new UserCenterBindCallback(this);

    /**
     * Only stores the view and builds the handler list and the disposable set; nothing is
     * subscribed or registered until init.
     */
    public UserCenterPresenter(UserCenterView view) {
        mView = view;
        mHandlers = new ArrayList<>();
        mHandlers.add(new AccountDeleteHandler());
        mHandlers.add(new UserCenterCloseHandler());
        mHandlers.add(new SetTitleHandler());
        mHandlers.add(new UserCenterBackHandler());
        mDisposables = new CompositeDisposable();
    }

    /**
     * Fetches red-dot states on an io thread and handles them on the main thread, then writes each
     * matching value into the float items and redraws the tabs. It reads mUserCenterBean when the
     * response arrives, so callers set that field first. Failures are only logged.
     */
    private void refreshRedDot() {
        Logger.info("UserCenterPresenter", " refreshRedHot  : ");
        Disposable disposable = KwaiHttp.ins().getService(RedDotService.class)
                .getRedDot()
                .compose(RxSchedulers.ioToMain())
                .subscribe(new Consumer<RedDotBean>() {

                    @Override public void accept(RedDotBean redDotBean)
                            throws Exception {
                        Logger.info("UserCenterPresenter", " KwaiMoudleRedDotBean  : "
                                + redDotBean);
                        // A status other than 1 leaves the items and the view unchanged.
                        if (redDotBean.getStatus() != 1) {
                            return;
                        }
                        if (mUserCenterBean.getFloatConfig() == null) {
                            return;
                        }
                        if (mUserCenterBean.getFloatConfig().getItems() == null
                                || mUserCenterBean.getFloatConfig().getItems().size() == 0) {
                            return;
                        }
                        // Compares every float item with every red-dot item by tab key, and if two
                        // red-dot items share a key the later one wins. Example: float tabs a and
                        // b with red dots keyed b and c update only b.
                        for (UserCenterBean.FloatConfig.FloatItem floatItem : mUserCenterBean.getFloatConfig().getItems()) {
                            for (RedDotBean.RedDotItem redDotItem : redDotBean.getItems()) {
                                if (redDotItem.getKey().equals(floatItem.getTabKey())){
                                    floatItem.setRedDot(redDotItem.getValue());
                                }
                            }
                        }
                        // Passes false, as every onTabsLoaded call does except the first cached
                        // load in init.
                        mView.onTabsLoaded(mUserCenterBean, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        Logger.info("UserCenterPresenter", " onFailure : " + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
        // Tracked so release cancels a response that is still pending.
        mDisposables.add(disposable);
    }

    /**
     * Drops, in place, every tab whose item list is null or empty. With tabs A of two items, B of
     * none and C of null, only A remains. The iterator is needed because removing inside a
     * for-each loop would throw ConcurrentModificationException.
     */
    private void removeEmptyTabs() {
        if (mUserCenterBean == null) {
            return;
        }
        UserCenterBean.TabGroup tabGroup = mUserCenterBean.getTabGroup();
        if (tabGroup == null) {
            return;
        }
        if (tabGroup.getTabs() == null || tabGroup.getTabs().size() == 0) {
            return;
        }
        Iterator<UserCenterBean.TabGroup.TabItem> iterator = mUserCenterBean.getTabGroup().getTabs().iterator();
        while (iterator.hasNext()){
            UserCenterBean.TabGroup.TabItem tabItem = iterator.next();
            if (tabItem.getItems() == null || tabItem.getItems().size() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Runs only when there is at least one float item. In one pass it gives the item with the
     * default item's id the account tab key, applies the jump target and strips empty tags. If no
     * item had the default id, the default item is put first afterwards, so it is never matched
     * against the jump target.
     */
    private void filterTabs() {
        if (mUserCenterBean != null
                && mUserCenterBean.getFloatConfig() != null
                && mUserCenterBean.getFloatConfig().getItems() != null
                && mUserCenterBean.getFloatConfig().getItems().size() != 0) {
            List<UserCenterBean.FloatConfig.FloatItem> items
                    = mUserCenterBean.getFloatConfig().getItems();
            boolean hasUserTab = false;
            UserCenterBean.FloatConfig.FloatItem defaultItem = UserCenterBean.FloatConfig.FloatItem.getDefault();
            Logger.info("UserCenterPresenter", " mKwaiFloatJumpBean : " + mJumpBean);
            for (UserCenterBean.FloatConfig.FloatItem floatItem : items) {
                if (floatItem.getId().equals(defaultItem.getId())) {
                    hasUserTab = true;
                    floatItem.setTabKey("kwai_usercenter_account");
                }
                Logger.info("UserCenterPresenter", " itemsBean.getTabKey() : " + floatItem.getTabKey());
                if (mJumpBean != null) {
                    // A half_h5 item matches when its tab key equals the jump tab key. A jump tab
                    // key of "native" matches every item of type native, so with two native items
                    // the first opens the second view and the second is only marked selected and
                    // visible.
                    boolean match = mJumpBean.getTabKey().equals(floatItem.getTabKey()) && floatItem.getType().equals("half_h5");
                    boolean matchNative = mJumpBean.getTabKey().equals("native") && floatItem.getType().equals("native");
                    if (match || matchNative) {
                        if (!mHasInitialized) {
                            mView.openSecondView(floatItem, mJumpBean.getUrl());
                            mHasInitialized = true;
                        } else {
                            floatItem.setSelected(true);
                            floatItem.setVisible(true);
                        }
                    }
                }
                // TextUtils.isEmpty is true for null and for an empty string, so both kinds of tag
                // are removed.
                if (floatItem.getTags() != null
                        && floatItem.getTags().size() > 0) {
                    Iterator<String> iterator = floatItem.getTags().iterator();
                    while (iterator.hasNext()){
                        String tag = iterator.next();
                        if (TextUtils.isEmpty(tag)) {
                            iterator.remove();
                        }
                    }
                }
            }
            if (!hasUserTab) {
                // Index 0 puts the account item before all configured items.
                items.add(0, defaultItem);
            }
        }
    }

    /**
     * Subscribes, on the main thread, to the config event that follows the fetch started in init.
     * The consumer disposes the subscription itself, so only the first event is handled.
     */
    private void subscribeUserConfig() {
        if (sConfigDisposable == null) {
            sConfigDisposable = RxEventBus.INSTANCE.observe(UserConfigEvent.class, RxEventBus.THREAD_MAIN)
                    .subscribe(new Consumer<UserConfigEvent>() {
                        @Override public void accept(UserConfigEvent event)
                                throws Exception {
                            if (sConfigDisposable != null && !sConfigDisposable.isDisposed()) {
                                sConfigDisposable.dispose();
                            }
                            // Cleared so a later init can subscribe again.
                            sConfigDisposable = null;
                            Logger.error("UserCenterPresenter", " initUserConfigCallback :");
                            mUserCenterBean = UserCenterCache.getInstance().getUserCenterBean();
                            // If the cache is still empty, the default tabs stay. Unlike init,
                            // empty tabs are not removed here, and banners are not drawn.
                            if (mUserCenterBean != null) {
                                filterTabs();
                                mView.onTabsLoaded(mUserCenterBean, false);
                                refreshRedDot();
                            }
                        }
                    });
        }
    }

    /**
     * Routes the bus events posted by the bridge handlers to the view on the main thread. Account
     * deleted goes to the view, close finishes the Activity, set title retitles the second view
     * and back dismisses the second view.
     */
    private void subscribeEvents() {
        // Subscriptions are made before the bridge handlers are registered. Those of an earlier
        // init (a login while open runs init again) go first.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        mCompositeDisposable = new CompositeDisposable();
        mCompositeDisposable.add(RxEventBus.INSTANCE.observe(AccountDeletedEvent.class, RxEventBus.THREAD_MAIN)
                .subscribe(new Consumer<AccountDeletedEvent>() {
                    @Override public void accept(AccountDeletedEvent event) throws Exception {
                        mView.onAccountDeleted(true);
                    }
                }));
        mCompositeDisposable.add(RxEventBus.INSTANCE.observe(UserCenterCloseEvent.class, RxEventBus.THREAD_MAIN)
                .subscribe(new Consumer<UserCenterCloseEvent>() {
                    @Override public void accept(UserCenterCloseEvent event) throws Exception {
                        Logger.info("UserCenterPresenter", " finish");
                        Context context = mView.getContext();
                        if (context instanceof Activity){
                            ((Activity) context).finish();
                        }
                    }
                }));
        mCompositeDisposable.add(RxEventBus.INSTANCE.observe(SetTitleEvent.class, RxEventBus.THREAD_MAIN)
                .subscribe(new Consumer<SetTitleEvent>() {
                    @Override public void accept(SetTitleEvent event) throws Exception {
                        mView.setSecondViewTitle(event.getTitle());
                    }
                }));
        mCompositeDisposable.add(RxEventBus.INSTANCE.observe(UserCenterBackEvent.class, RxEventBus.THREAD_MAIN)
                .subscribe(new Consumer<UserCenterBackEvent>() {
                    @Override public void accept(UserCenterBackEvent event) throws Exception {
                        mView.dismissSecondView();
                    }
                }));
        // Runs on each init, so a login while the screen is open registers the same list again.
        WebViewHelper.register(mHandlers);
    }

    /**
     * Order matters here. The jump target must be read before filterTabs, and events and handlers
     * are wired before any tabs are shown.
     */
    @Override
    public void init() {
        Context context = mView.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Logger.info("UserCenterPresenter", "get intent jump");
                mJumpBean = extras.getParcelable("key_jump");
                Logger.info("UserCenterPresenter", "mKwaiFloatJumpBean : " + mJumpBean);
            }
        }
        subscribeEvents();
        // Lets a logout finish the screen and a login rerun init.
        LoginManager.getInstance().addLoginStatusListener(this);
        // Shows the current user before the tabs load.
        mView.refreshUserInfo(KwaiAccountManager.getInstance().getUser());
        mUserCenterBean = UserCenterCache.getInstance().getUserCenterBean();
        Logger.info("UserCenterPresenter", "init mKwaiUserCenterBean : " + mUserCenterBean);
        if (mUserCenterBean != null) {
            removeEmptyTabs();
            filterTabs();
            // true only on this first load from the cache.
            mView.onTabsLoaded(mUserCenterBean, true);
            refreshRedDot();
            return;
        }
        // With no cached config, it starts a fetch, subscribes for its result and shows default
        // tabs until the result arrives. The default bean is not filtered.
        UserCenterCache.getInstance().fetchUserCenter();
        subscribeUserConfig();
        mView.onTabsLoaded(UserCenterBean.getDefault(), false);
    }

    /**
     * Disposes the bus, config and network subscriptions, then unregisters the handlers and the
     * login listener. The static subscription is cleared so a later presenter can subscribe, and
     * each dispose is guarded against null and against repeat calls.
     */
    @Override
    public void release() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        if (sConfigDisposable != null && !sConfigDisposable.isDisposed()) {
            sConfigDisposable.dispose();
        }
        sConfigDisposable = null;
        if (mDisposables != null && !mDisposables.isDisposed()) {
            mDisposables.dispose();
        }
        WebViewHelper.unregister(mHandlers);
        LoginManager.getInstance().removeLoginStatusListener(this);
    }

    /**
     * Reports that the item's red dot was seen, keyed by its tab key. The response and errors are
     * only logged, and the call is tracked for release.
     */
    @Override
    public void reportRedDot(UserCenterBean.FloatConfig.FloatItem item) {
        Disposable disposable = KwaiHttp.ins().getService(RedDotService.class)
                .reportRedDot(item.getTabKey())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new Consumer<KwaiCommomResponse>() {
            @Override public void accept(KwaiCommomResponse response)
                    throws Exception {
                Logger.info("UserCenterPresenter", "KwaiRedDotReportResponse : " + response);
            }
        }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                Logger.infoWithThrowable("UserCenterPresenter", "KwaiRedDotReportResponse :  exception", throwable);
            }
        });
        mDisposables.add(disposable);
    }

    /**
     * Starts a bind request with a fixed source tag; its result goes to mBindCallback, which holds
     * this presenter.
     */
    @Override public void onBindAccount() {
        new BindRequest("KWAI_USER_CENTER", mBindCallback).execute();
    }

    /**
     * A logout finishes the hosting Activity. A login reruns init, which rereads the intent,
     * resubscribes to events and reloads the tabs. Other statuses are ignored.
     */
    @Override
    public void onLoginStatusChange(int status) {
        if (status == STATUS_LOGOUT) {
            Context context = mView.getContext();
            if (context instanceof Activity){
                ((Activity) context).finish();
            }
        } else if (status == STATUS_LOGIN) {
            init();
        }
    }

}
