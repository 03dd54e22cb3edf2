/*
 * Maps fixed path strings to a KwaiRouterObj. The static initializer fills the map once, and
 * afterwards it is only read through getRouterObj. Lookup is an exact match on the whole string,
 * so a path that differs in case or has extra characters gets null.
 */
package com.kwai.sdk.combus.view.router;

import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.subbus.account.login.view.KwaiH5LoginView;
import com.kwai.sdk.subbus.certification.ui.UserCertificationView;
import com.kwai.sdk.subbus.pay.ui.CouponDeskView;
import com.kwai.sdk.subbus.pay.ui.CouponListView;
import com.kwai.sdk.touch.view.CouponTipListView;
import com.kwai.sdk.touch.view.CouponTipView;
import com.kwai.sdk.touch.view.ImageMessageTouchView;
import com.kwai.sdk.touch.view.ImageTouchView;

import java.util.HashMap;
import java.util.Map;

/**
 * The paths the router knows: each names how it opens ("view" for a FrameView laid over the top
 * Activity, "activity" for an Activity) and its class.
 */
public class KwaiRouterCatalog {
    /**
     * The authorities the router knows, compared by their text.
     */
    public static final String AUTHORITY_VIEW = "view";
    public static final String AUTHORITY_ACTIVITY = "activity";

    /**
     * A HashMap keyed by path: a second put for the same path would replace the first, so each
     * path names exactly one target.
     */
    private static final Map<String, KwaiRouterObj> sCatalog = new HashMap<>();

    static {
        // The class literals make every target class load, though not initialize, when this
        // catalog class is first initialized.
        sCatalog.put("activity_web", new KwaiRouterObj(AUTHORITY_ACTIVITY, KwaiWebViewActivity.class));
        sCatalog.put("view_h5_login", new KwaiRouterObj(AUTHORITY_VIEW, KwaiH5LoginView.class));
        sCatalog.put("view_certification", new KwaiRouterObj(AUTHORITY_VIEW, UserCertificationView.class));
        sCatalog.put("view_coupon_desk", new KwaiRouterObj(AUTHORITY_VIEW, CouponDeskView.class));
        sCatalog.put("view_coupon_list", new KwaiRouterObj(AUTHORITY_VIEW, CouponListView.class));
        sCatalog.put("view_coupon_tip", new KwaiRouterObj(AUTHORITY_VIEW, CouponTipView.class));
        sCatalog.put("view_coupon_tip_list", new KwaiRouterObj(AUTHORITY_VIEW, CouponTipListView.class));
        sCatalog.put("view_image_touch", new KwaiRouterObj(AUTHORITY_VIEW, ImageTouchView.class));
        sCatalog.put("view_image_message_touch", new KwaiRouterObj(AUTHORITY_VIEW, ImageMessageTouchView.class));
    }

    private KwaiRouterCatalog() {
    }

    /**
     * Null for a path that is not in the catalog.
     */
    public static KwaiRouterObj getRouterObj(String path) {
        return sCatalog.get(path);
    }

    /**
     * An immutable pair; both fields are final and set only by the constructor.
     */
    public static class KwaiRouterObj {
        /**
         * "view" or "activity".
         */
        public final String authority;
        /**
         * The FrameView or Activity class, or an Activity's class name.
         */
        public final Object target;

        public KwaiRouterObj(String authority, Object target) {
            this.authority = authority;
            this.target = target;
        }
    }
}
