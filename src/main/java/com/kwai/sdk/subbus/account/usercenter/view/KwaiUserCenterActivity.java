/*
 * Shows a signed-in user's center screen: a list topped by a profile header and an optional banner
 * carousel, then tabs that open either a separate web activity or an in-screen second page. The
 * screen orientation is read once in onCreate, and it picks the portrait or landscape layouts,
 * paddings, animations and the second page's corners. A presenter created in onCreate pushes the
 * tab, banner and user data back through the UserCenterView callbacks. A self-rescheduling handler
 * turns the banner pages and pauses while the user drags them. The second page is built lazily on
 * first use, and finish and onDestroy stop the handler and release the presenter and the web view.
 */
package com.kwai.sdk.subbus.account.usercenter.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kwai.sdk.activity.UserCenterLandWebViewWrapper;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.AppImmersiveUtils;
import com.kwai.sdk.combus.util.ImmersiveHelper;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.util.image.ImageCache;
import com.kwai.sdk.combus.view.RoundImageView;
import com.kwai.sdk.combus.view.indicator.CirclePageIndicator;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.subbus.account.core.adapter.ImageLoadTask;
import com.kwai.sdk.subbus.account.core.adapter.UserCenterTabAdapter;
import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;
import com.kwai.sdk.subbus.account.usercenter.presenter.UserCenterPresenter;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.bean.User;
import com.kwai.yoda.view.AndroidBug5497Workaround;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @descprition 用户中心Acitvity
 */
public class KwaiUserCenterActivity extends Activity implements UserCenterLandWebViewWrapper.ResetListener,
        ViewPager.OnPageChangeListener, UserCenterView, UserCenterTabListener {
    /**
     * A static field, so every instance of this activity shares one cache for avatar and banner
     * images; it is built from the application context when the class loads, with a size argument
     * of 10 * 1024 * 1024 = 10485760.
     */
    private static final ImageCache imageCache = new ImageCache(AppContextHolder.getAppContext(), 10 * 1024 * 1024);
    /**
     * 横屏模式和竖屏模式
     */
    private int orientation;

    /**
     * Stores the orientation once, before the layout is chosen; later code compares against this
     * value rather than the live configuration.
     */
    private void readOrientation() {
        orientation = getResources().getConfiguration().orientation;
    }

    /**
     * 蒙层，点击返回
     */
    private View blankBackView;
    private ListView listView;
    private UserCenterTabAdapter userAdapter;
    /**
     * 轮播图
     */
    private CirclePageIndicator pageIndicator;
    /**
     * The banner header view; it is built on the first non-empty banner config and reused, being
     * removed from and re-added to the list as banner data comes and goes.
     */
    private View headerView;
    /**
     * Created in onCreate only after the login check passes, so it is still null if onCreate
     * finishes early.
     */
    private AutoScrollHandler autoScrollHandler;
    /**
     * Last scroll state seen from the pager, so repeated reports of the same state are ignored.
     */
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Set when a drag cancels the pending page turn, so that auto-scroll is restarted only after a
     * drag and not on every idle report.
     */
    private boolean autoScrollPaused = false;
    private UserCenterPresenter userCenterPresenter;
    /**
     * 用户的基本信息
     */
    private TextView userName;
    private ImageView userIcon;
    private ImageView certificatedStatusIcon;
    private TextView certificatedStatus;
    private TextView adultStatus;
    private View splitView;
    /**
     * 二级页面容器
     */
    private UserCenterLandWebViewWrapper secondViewWrap;

    /**
     * The user header must be added here, before any banner header, so it stays the list's first
     * header view.
     */
    private void initViews() {
        blankBackView = findViewById(ResourceUtil.getId(this, "back_blank"));
        listView = findViewById(ResourceUtil.getId(this, "lv_listview"));
        userAdapter = new UserCenterTabAdapter(this, imageCache, this);
        listView.setAdapter(userAdapter);
        addUserHeader();
        // The blank area beside the panel acts as a backdrop: tapping it closes the whole screen.
        blankBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KwaiUserCenterActivity.this.finish();
            }
        });

    }

    /**
     * Inflated with the list as parent but not attached, then added as a header so it scrolls with
     * the tabs.
     */
    private void addUserHeader() {
        View userItem = LayoutInflater.from(this).inflate(ResourceUtil.getLayout
                (this, "kwai_usercenter_user_item"), listView, false);
        userName = userItem.findViewById(ResourceUtil.getId(this, "user_name"));
        userIcon = userItem.findViewById(ResourceUtil.getId(this, "user_icon"));
        certificatedStatus = userItem.findViewById(ResourceUtil.getId(this, "user_certificated_status"));
        certificatedStatusIcon = userItem.findViewById(ResourceUtil.getId(this, "user_certificated_status_icon"));
        adultStatus = userItem.findViewById(ResourceUtil.getId(this, "user_adult_status"));
        splitView = userItem.findViewById(ResourceUtil.getId(this, "user_split"));
        listView.addHeaderView(userItem);
    }

    /**
     * 验证轮播图的数据
     *
     * @param config
     * @return
     */
    private boolean hasItems(UserCenterBean.BannerConfig config) {
        // Doubles as cleanup: for a null or empty banner list it also detaches an existing banner
        // header, so stale banners are not left on screen.
        if (config == null || config.getBanners() == null || config.getBanners().size() == 0) {
            if (headerView != null) {
                listView.removeHeaderView(headerView);
            }
            return false;
        }
        return true;
    }

    /**
     * 绑定tabs
     *
     * @param tabsBean
     */
    private void bindTabs(UserCenterBean.FloatConfig tabsBean) {
        // Passes the tab items straight to the adapter; a null config is not checked here.
        Logger.log(TAG, " tabsBean : " + tabsBean);
        tabsBean.getItems();
        userAdapter.setTabs(tabsBean.getItems());
    }

    /**
     * 绑定轮播图
     *
     * @param config
     */
    private void bindBanners(UserCenterBean.BannerConfig config) {
        // For an empty config, hasItems has already removed the header and no auto-scroll is
        // scheduled.
        if (!hasItems(config)) {
            return;
        }
        List<BannerItem> items = new ArrayList<>();
        for (int i = 0; i < config.getBanners().size(); i++) {
            UserCenterBean.BannerConfig.BannerEntry entry = config.getBanners().get(i);
            BannerItem item = new BannerItem(entry);
            items.add(item);
        }
        // On the first banner bind, the header layout is picked by orientation and the pager,
        // adapter, indicator and page listener are wired once; later binds only swap the items.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(ResourceUtil.getLayout
                    (this, isLandscape() ? "kwai_usercenter_land_header" : "kwai_usercenter_header"),
                    listView, false);
            // The list passed to the adapter here becomes its own list, which setItems later
            // clears and refills.
            ViewPager pager = headerView.findViewById(ResourceUtil.getIdByName(this, "pager"));
            pageIndicator = headerView.findViewById(ResourceUtil.getIdByName(this, "indicator"));
            BannerAdapter adapter = new BannerAdapter(items, pager);
            pager.setAdapter(adapter);
            pageIndicator.setViewPager(pager);
            listView.addHeaderView(headerView);
            pageIndicator.getViewPager().addOnPageChangeListener(KwaiUserCenterActivity.this);
        } else {
            ((BannerAdapter) pageIndicator.getViewPager().getAdapter()).setItems(items);
            // The user header is always counted, so a count of one or less means hasItems removed
            // the banner header earlier and it must be re-added.
            if (listView.getHeaderViewsCount() <= 1) {
                listView.addHeaderView(headerView);
            }
        }
        // Every bind restarts at the first page; with a single banner the indicator is hidden but
        // still takes up space.
        pageIndicator.setCurrentItem(0);
        if (items.size() == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
        // 启动轮播图
        autoScrollHandler.removeMessages(0);
        // Any pending tick is dropped above, so only one chain of page turns runs. The first turn
        // always comes after 5000 ms, and setDelay only affects the turns after it.
        autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        // The interval is given in seconds: 3 becomes 3000 ms, while 0 becomes 0, which setDelay
        // replaces with 5000.
        autoScrollHandler.setDelay(config.getInterval() * 1000L);
    }

    private boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * In portrait the root is pushed down by the status bar height; in landscape the left strip is
     * sized for a display cutout instead.
     */
    private void setupStatusPadding() {
        if (!isLandscape()) {
            //竖屏
            findViewById(ResourceUtil.getId(this, "parent_view"))
                    .setPadding(0, ViewUtil.getStatusBarHeight(this), 0, 0);
        } else {
            //横屏
            View leftPadding = findViewById(ResourceUtil.getId(this, "left_padding"));
            if (leftPadding == null) {
                return;
            }
            //拦截触摸事件，避免点击穿透
            leftPadding.setClickable(true);
            // Clickable and focusable, so touches on the strip are consumed rather than reaching
            // views underneath.
            leftPadding.setFocusable(true);

            //刘海屏padding
            setNotchScreenView(leftPadding);
        }
    }

    /**
     * 创建二级页面
     */
    private void createSecondView() {
        // Gets the presenter so the second page can work with the same data source; callers must
        // ensure onCreate got past the login check.
        secondViewWrap = new UserCenterLandWebViewWrapper(this, userCenterPresenter);
        UserCenterLandWebViewWrapper secondView = secondViewWrap;
        // Rounded bottom corners are used only in landscape; openSecondView sets this again before
        // each web load.
        secondView.setRoundBottomCorner(isLandscape());
        secondView.addResetListener(this);
    }

    /**
     * 轮播图翻到下一页，最后一页之后回到第一页
     */
    private void nextPage() {
        if (pageIndicator == null || pageIndicator.getViewPager() == null) {
            return;
        }
        // Wraps around. With 3 pages at index 2, 2 < 3 - 1 fails and next stays 0; at index 1 next
        // becomes 2.
        int next = 0;
        if (pageIndicator.getViewPager().getCurrentItem() < pageIndicator.getViewPager().getAdapter().getCount() - 1) {
            next = pageIndicator.getViewPager().getCurrentItem() + 1;
        }
        pageIndicator.setCurrentItem(next);
    }

    private static final String TAG = "KwaiUserCenterActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate and setContentView, because the choice of layout below
        // depends on it.
        readOrientation();
        super.onCreate(savedInstanceState);
        AppImmersiveUtils.startImmersiveMode(this, Color.TRANSPARENT, true);
        ImmersiveHelper.apply(this);
        int id = isLandscape() ? ResourceUtil.getLayoutId(this, "kwai_activity_usercenter_land_layout") : ResourceUtil.getLayoutId(this, "kwai_activity_usercenter_layout");
        setContentView(id);
        Logger.log(TAG, "onCreate KwaiUserCenterActivity ");
        // Without a logged-in user the screen closes at once; the handler and presenter stay null,
        // which finish and onDestroy check for.
        if (!LoginManager.getInstance().isLoginSuccess()) {
            Logger.log(TAG, "onCreate KwaiUserCenterActivity fail is not login ");
            finish();
            return;
        }
        // Applied to the content view so the layout can adjust when the soft keyboard opens, for
        // example inside the web page.
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        setupStatusPadding();
        // Must exist before initViews and presenter.init, since the presenter's callbacks may bind
        // banners that schedule ticks on it.
        autoScrollHandler = new AutoScrollHandler(this);
        // 用户中心统计
        AccountStatistics.report("allin_sdk_user_center_show");
        userCenterPresenter = new UserCenterPresenter(this);
        initViews();
        userCenterPresenter.init();
        // 左侧弹出用户页面的统计
        AccountStatistics.report("allin_sdk_left_pop_up_user_page_show");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("KwaiALCMgr", " onResume : " + this + " orientation " + getResources().getConfiguration().orientation + " ,ori " +
                "mOrientation : " + orientation);

        // If the device has rotated away from the orientation the layouts were built for, the
        // activity is locked back to that orientation.
        if (orientation != this.getResources().getConfiguration
                ().orientation) {
            setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo
                    .SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both may be null when onCreate finished early or no second page was ever opened.
        if (userCenterPresenter != null) {
            userCenterPresenter.release();
        }
        if (secondViewWrap != null) {
            secondViewWrap.destroyWebView();
        }
    }

    /**
     * 关闭时按横竖屏播放向左或向下滑出的动画
     */
    @Override
    public void finish() {
        super.finish();
        // Landscape slides out to the left and portrait slides down; the override must follow
        // super.finish to take effect.
        int resId = isLandscape() ? ResourceUtil.getAnim(this, "kwai_slide_out_to_left")
                : ResourceUtil.getAnim(this, "kwai_slide_out_to_bottom");
        overridePendingTransition(0, resId);
        // Stops the banner chain as soon as closing starts, so no further page turns run on a
        // finishing screen.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 关闭二级页面
     */
    @Override
    public void onReset() {
        // Called when the second page is closed: clears the tab highlight and redraws the list.
        if (userAdapter != null) {
            userAdapter.clearSelected();
            Logger.log(TAG, " hide ");
            userAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 页面滚动
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only changes of state are handled; DRAGGING cancels the pending turn and marks it
        // paused, and the following IDLE schedules a fresh turn after 5000 ms.
        if (pageScrollState != state) {
            pageScrollState = state;
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    //滑动停止
                    if (autoScrollPaused) {
                        autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
                        autoScrollPaused = false;
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    //滑动开始
                    autoScrollHandler.removeMessages(0);
                    autoScrollPaused = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 用户中心按钮的点击事件回调
     *
     * @param pos : index
     * @param item : tab
     */
    @Override
    public void onTabClick(int pos, UserCenterBean.FloatConfig.FloatItem item) {
        // h5 items open in a separate web activity; every other type goes to the in-screen second
        // page, which itself handles only native and half_h5.
        if ("h5".equals(item.getType())) {
            openLink(item);
        } else {
            openTab(item);
        }
    }

    /**
     * 打开用户中心按钮对应的页面
     */
    private void openTab(UserCenterBean.FloatConfig.FloatItem item) {
        // An empty url makes openSecondView load the item's own url.
        openSecondView(item, "");
    }

    /**
     * 设置刘海屏
     *
     * @param parentLayout
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void setNotchScreenView(final View parentLayout) {
        // Returns before API 26; the cutout itself is only read from API 28 on.
        if (parentLayout == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // The listener stays attached while a cutout is reported, so the strip is resized again
        // each time insets change, for example after a rotation.
        parentLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                if (insets != null) {
                    // When there is no cutout, or below API 28 where it is not read, the else
                    // branch detaches the listener after this first call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null) {
                        //刘海屏
                        DisplayCutout cutout = insets.getDisplayCutout();
                        // A cutout object with no bounding rects is treated as no cutout, and the
                        // strip is left as it is.
                        if (cutout == null || cutout.getBoundingRects().size() <= 0) {
                            return insets;
                        }
                        // Only the left safe inset is used; a cutout on another edge gives 0 and
                        // collapses the strip to zero width.
                        int safeInset = cutout.getSafeInsetLeft();

                        //只处理左侧刘海屏
                        ViewGroup.LayoutParams lp = parentLayout.getLayoutParams();
                        lp.width = safeInset;
                        parentLayout.setLayoutParams(lp);


                    } else {
                        //非刘海屏setOnApplyWindowInsetsListener只需要执行一遍，后续立即取消监听
                        parentLayout.setOnApplyWindowInsetsListener(null);
                    }
                }

                return insets;
            }
        });
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        Logger.log("KwaiALCMgr", "user center setRequestedOrientation  : " + requestedOrientation);
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void refreshUserInfo(User user) {
        Logger.log(TAG, " refreshUserInfo");
        // Both labels are always set; when the user is not verified, the icon, adult label and
        // divider are hidden so only the unverified text shows.
        certificatedStatus.setText(user.isCertificated() ? "已实名" : "未实名");
        adultStatus.setText(user.isAdult() ? "已成年" : "未成年");

        if (!user.isCertificated()) {
            certificatedStatusIcon.setVisibility(View.GONE);
            adultStatus.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
        } else {
            certificatedStatusIcon.setVisibility(View.VISIBLE);
            adultStatus.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
        }

        userName.setText(user.getUser_name());
        Logger.log(TAG, " head :" + user.getUser_head());
        // A new task is set as the icon's tag before loading the avatar into it from the shared
        // cache.
        ImageLoadTask task = new ImageLoadTask(user.getUser_head(), false, userIcon, imageCache);
        userIcon.setTag(task);
        task.load();
        // Keeps an open second page in step with the new user data.
        if (secondViewWrap != null) {
            secondViewWrap.updateUserInfo();
        }

    }

    /**
     * @param tabsBean
     * @param withBanners:为 true 时同时绑定轮播图
     */
    @Override
    public void onTabsLoaded(UserCenterBean tabsBean, boolean withBanners) {
        // Banners are bound before tabs; when withBanners is false the current banner header is
        // left untouched.
        if (withBanners) {
            bindBanners(tabsBean.getBannerConfig());
        }
        bindTabs(tabsBean.getFloatConfig());
    }

    /**
     * 成功删除账户后调用
     *
     * @param success
     */
    @Override
    public void onAccountDeleted(boolean success) {
        // With no second page open, the screen simply closes; otherwise the list is hidden and the
        // second page is set to close the screen on back.
        if (secondViewWrap == null) {
            Logger.log(TAG, " mUserCenterLandSecondViewWrap not exist finish  ");
            finish();
        } else {
            Logger.log(TAG, " account delete success ");
            // The list is hidden, so going back from the second page ends the activity instead of
            // returning to a stale list.
            secondViewWrap.setFinishOnBack(true);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setSecondViewTitle(String title) {
        if (secondViewWrap == null) {
            return;
        }
        secondViewWrap.setTitle(title);
    }

    @Override
    public void dismissSecondView() {
        // Delegates to the wrapper's back handling; nothing happens if no second page was ever
        // created.
        if (secondViewWrap == null) {
            return;
        }
        secondViewWrap.handleBack();
    }

    @Override
    public void openSecondView(UserCenterBean.FloatConfig.FloatItem item, String url) {
        // The wrapper is created lazily on first use and then reused, so its web view is cleared
        // before each new page.
        if (secondViewWrap == null) {
            createSecondView();
        }
        secondViewWrap.clearWebView();
        // native shows the account management page. Other types must have a url and be half_h5; if
        // not, the method returns after clearing the web view, and no tab is selected.
        if (item.getType().equals("native")) {
            HashMap<String, String> params = new HashMap<>();
            AccountStatistics.reportWithParams("allin_sdk_account_management_click", params);
            // 如果是横屏，把 列表的背景 设置下当前色值

            if (isLandscape()) {
                listView.setBackgroundResource(
                        ResourceUtil.getDrawable(this, "kwai_usercenter_land_layout_expand_bg"));
            }
            secondViewWrap.showAccountManage();
        } else {
            // An item with an empty url is left alone: the web view stays cleared and the
            // selection is unchanged.
            if (TextUtils.isEmpty(item.getUrl())) {
                return;
            }
            if (!item.getType().equals("half_h5")) {
                return;
            }
            // The red-dot report is sent only the first time the item is opened; the read flag
            // stops repeats.
            if (!item.isRead()) {
                item.setRead(true);
                userCenterPresenter.reportRedDot(item);
            }
            // With the title bar hidden, the title and the right-hand action are not updated for
            // this item.
            if (item.isHideTitleBar()) {
                secondViewWrap.setTitleBarVisible(false);
            } else {
                secondViewWrap.setTitle(item.getTitle());
                if (!TextUtils.isEmpty(item.getRightTitle())) {
                    secondViewWrap.setSubTitle(item.getRightTitle());
                    // The right-hand label swaps the page to the item's right url, shows the right
                    // title as the page title and clears the subtitle; it does nothing if that url
                    // is empty.
                    secondViewWrap.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(item.getRightUrl())) {
                                secondViewWrap.loadUrl(item.getRightUrl());
                                secondViewWrap.setTitle(item.getRightTitle());
                                secondViewWrap.setSubTitle("");
                            }
                        }
                    });
                } else {
                    secondViewWrap.setSubTitle("");
                    secondViewWrap.setRightClickListener(null);
                }
            }
            secondViewWrap.setRoundBottomCorner(isLandscape());
            // A url given by the caller overrides the item's own url.
            if (TextUtils.isEmpty(url)) {
                secondViewWrap.loadUrl(item.getUrl());
            } else {
                secondViewWrap.loadUrl(url);
            }
            // 如果是横屏，把 列表的背景 设置下当前色值
            if (isLandscape()) {
                // In landscape the list stays visible beside the second page with the expanded
                // background; in portrait it is hidden beneath it.
                listView.setBackgroundResource(
                        ResourceUtil.getDrawable(this, "kwai_usercenter_land_layout_expand_bg"));
            } else {
                listView.setVisibility(View.INVISIBLE);
            }
        }
        // Exactly one tab is highlighted: the adapter clears every selection, then this item is
        // marked.
        userAdapter.clearSelected();
        item.setSelected(true);

        userAdapter.notifyDataSetChanged();
    }


    /**
     * Opens the item in a separate web activity through the router, passing the title, url and
     * optional right-hand title as extras.
     */
    private void openLink(UserCenterBean.FloatConfig.FloatItem item) {
        if (TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        KwaiRouter.RouterOperator operator = KwaiRouter.getInstance()
                .get("activity_web");
        operator.with("extra_title", item.getTitle());
        if (!TextUtils.isEmpty(item.getRightTitle())) {
            operator.with("right_title", item.getRightTitle())
                    .with("extra_need_show_title", true);
        }
        Logger.log(TAG, " link : " + item.getUrl());
        operator.with("extra_url", item.getUrl());
        // When both a right title and a right url are present, the page is opened with a response
        // callback and the method returns here.
        if (!TextUtils.isEmpty(item.getRightTitle()) && !TextUtils.isEmpty(item.getRightUrl())) {
            operator.request(new KwaiRouter.RouterResponse() {
                @Override
                public void handleResponse(String action) {
                    // A right_click action opens a second web page for the right url, showing its
                    // title and no right title of its own.
                    if ("right_click".equals(action)) {
                        KwaiRouter.getInstance().get("activity_web")
                                .with("extra_url", item.getRightUrl())
                                .with("extra_need_show_title", true)
                                .with("extra_title", item.getRightTitle())
                                .with("right_title", "")
                                .request();
                    }
                }
            });
            return;
        }
        operator.request();
        // The item is marked read once and reported after the page request.
        if (!item.isRead()) {
            item.setRead(true);
            userCenterPresenter.reportRedDot(item);
        }
    }

    /**
     * Posts message 0 to itself to turn the banner, then re-posts it, so one message keeps the
     * carousel running until it is removed.
     */
    private static class AutoScrollHandler extends Handler {

        /**
         * A weak reference, so a pending message does not keep a closed activity in memory; ticks
         * stop once it is collected.
         */
        private final WeakReference<KwaiUserCenterActivity> activityRef;
        /**
         * Interval between page turns after the first; it starts at 5000 and is changed by
         * setDelay.
         */
        private long delayMillis = 5000;

        public AutoScrollHandler(KwaiUserCenterActivity userCenterActivity) {
            activityRef = new WeakReference<>(userCenterActivity);
        }

        /**
         * Any value under 1000 ms, including 0 or a negative value, falls back to 5000.
         */
        public void setDelay(long delay) {
            if (delay < 1000) {
                this.delayMillis = 5000;
                return;
            }
            this.delayMillis = delay;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only message 0 is handled; after each page turn the next one is scheduled with the
            // current delay.
            if (msg.what == 0) {
                if (activityRef.get() == null) {
                    return;
                }
                activityRef.get().nextPage();
                sendEmptyMessageDelayed(0, delayMillis);
            }
        }
    }

    /**
     * Builds one banner page: a rounded image view that shows a default icon until the image from
     * the shared cache loads, and that opens the banner link in the second page when tapped.
     */
    private class BannerItem {
        private final RoundImageView avatarView;
        private final UserCenterBean.BannerConfig.BannerEntry bannerData;

        public BannerItem(UserCenterBean.BannerConfig.BannerEntry bannerData) {
            avatarView = new RoundImageView(KwaiUserCenterActivity.this);
            avatarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A radius of 10 dp is converted to pixels and the view is also set to circle mode.
            avatarView.setRadius(ViewUtil.dp2px(10));
            avatarView.setCircle(true);
            avatarView.setImageResource(ResourceUtil.getDrawable(avatarView.getContext(),
                    "kwai_usercenter_defalut_icon"));
            ImageLoadTask imageLoadTask = new ImageLoadTask(bannerData.getImageUrl(), false, avatarView, imageCache);
            avatarView.setTag(imageLoadTask);
            imageLoadTask.load();
            this.bannerData = bannerData;

            // Tapping opens the link in the in-screen second page, using an empty title if none is
            // given; a banner with no link does nothing.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(bannerData.getLink())) {
                        return;
                    }
                    if (secondViewWrap == null) {
                        createSecondView();
                    }
                    if (TextUtils.isEmpty(bannerData.getLink())) {
                        return;
                    }
                    secondViewWrap.clearWebView();
                    secondViewWrap.setTitle(TextUtils.isEmpty(bannerData.getTitle()) ? "" : bannerData.getTitle());
                    secondViewWrap.loadUrl(bannerData.getLink());
                    // The list is changed as in openSecondView, but the tab selection is only
                    // cleared, with no item marked.
                    if (isLandscape()) {
                        listView.setBackgroundResource(
                                ResourceUtil.getDrawable(listView.getContext(), "kwai_usercenter_land_layout_expand_bg"));
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                    }
                    userAdapter.clearSelected();
                    userAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Pager adapter over ready-made banner pages; each BannerItem is the page key, and its image
     * view is the page view.
     */
    class BannerAdapter extends PagerAdapter {
        /**
         * The same list object that bindBanners passed in; setItems refills it rather than
         * replacing it.
         */
        private final List<BannerItem> items;
        private final ViewPager pager;

        public BannerAdapter(List<BannerItem> items, ViewPager pager) {
            this.pager = pager;
            this.items = items;
        }

        /**
         * Copies the new items into the held list and tells the pager to rebuild its pages.
         */
        public void setItems(List<BannerItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Every page is reported as gone, so after notifyDataSetChanged the pager destroys and
         * rebuilds all of them from the new list.
         */
        @Override
        public int getItemPosition(Object object) {
            // Pages of an earlier list are rebuilt after setItems.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // A page view belongs to an item only when it is that item's own image view.
            return ((BannerItem) o).avatarView == view;
        }

        public BannerItem createPage(ViewGroup container, int position) {
            BannerItem item = items.get(position);
            container.addView(item.avatarView);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            BannerItem item = (BannerItem) object;
            // Removes the page's image view from the pager, which is the container the pages were
            // added to.
            pager.removeView(item.avatarView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }
    }
}
