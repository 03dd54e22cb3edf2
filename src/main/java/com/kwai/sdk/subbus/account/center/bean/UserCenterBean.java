/*
 * Holds the user center config that Gson builds from the server's JSON. Each field's
 * @SerializedName gives its JSON key, so a field can be renamed freely, but changing an annotation
 * breaks parsing of what the server sends. The three parts of UserCenterBean are optional: a part
 * missing from the JSON stays null, and so does any list, so readers must check for null before
 * walking them. FloatItem serves both the flat float list and the tab groups. Its transient fields
 * hold local list state that Gson neither reads nor writes. getDefault builds a fallback with one
 * account tab and leaves banners and groups unset.
 */
package com.kwai.sdk.subbus.account.center.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user center config from the game server: the float tabs, the banners and the tab groups.
 */
public class UserCenterBean {

    /**
     * Stays null when the JSON has no float_config key; getDefault is the only place here that
     * fills it locally.
     */
    @SerializedName("float_config")
    private FloatConfig floatConfig;

    /**
     * Null after parsing when the server sends no banner_config, and never set by getDefault.
     */
    @SerializedName("banner_config")
    private BannerConfig bannerConfig;

    /**
     * Null unless the server sends tab_group; getDefault never sets it.
     */
    @SerializedName("tab_group")
    private TabGroup tabGroup;

    public FloatConfig getFloatConfig() {
        return floatConfig;
    }

    public void setFloatConfig(FloatConfig floatConfig) {
        this.floatConfig = floatConfig;
    }

    public BannerConfig getBannerConfig() {
        return bannerConfig;
    }

    public void setBannerConfig(BannerConfig bannerConfig) {
        this.bannerConfig = bannerConfig;
    }

    public TabGroup getTabGroup() {
        return tabGroup;
    }

    public void setTabGroup(TabGroup tabGroup) {
        this.tabGroup = tabGroup;
    }

    /**
     * The config shown while the server's one is not there yet: only the account tab, no banners.
     * A new instance on every call, so callers may edit it.
     */
    public static UserCenterBean getDefault() {
        // Each call builds new objects, so edits made by one caller never reach another caller's
        // default.
        UserCenterBean bean = new UserCenterBean();
        FloatConfig config = new FloatConfig();
        // A plain ArrayList with one item, the account tab, so a list drawn from this default has
        // exactly one row.
        List<FloatConfig.FloatItem> items = new ArrayList<>();
        items.add(FloatConfig.FloatItem.getDefault());
        config.setItems(items);
        // Banner config and tab group stay unset, so getBannerConfig and getTabGroup return null
        // on the default.
        bean.setFloatConfig(config);
        return bean;
    }

    @Override
    public String toString() {
        // Used for logging: nested parts print through their own toString, and a missing part
        // prints as null.
        return "UserCenterBean{floatConfig=" + floatConfig + ", bannerConfig=" + bannerConfig
                + ", tabGroup=" + tabGroup + '}';
    }

    /**
     * The tabs of the user center list.
     */
    public static class FloatConfig {

        /**
         * Null when the JSON has no items key, and an empty list when the array is empty; callers
         * must handle both.
         */
        @SerializedName("items")
        private List<FloatItem> items;

        /**
         * Returns the stored list itself, not a copy, so changes through it change this config.
         */
        public List<FloatItem> getItems() {
            return items;
        }

        public void setItems(List<FloatItem> items) {
            this.items = items;
        }

        @Override
        public String toString() {
            return "FloatConfig{items=" + items + '}';
        }

        /**
         * One tab. Its type is "h5" (a web activity), "half_h5" (the second view) or "native"
         * (account management). selected, visible and read are local state, not sent by the
         * server.
         */
        public static class FloatItem {

            /**
             * Id of the account management tab.
             */
            public static final String DEFAULT_ID = "kwai_usercenter_account";

            /**
             * getDefault sets this to DEFAULT_ID; items parsed from the server carry whatever id
             * the server sends.
             */
            @SerializedName("id")
            private String id;

            /**
             * The default item sets this to the same text as DEFAULT_ID, written as a separate
             * literal, so changing the constant does not change this key.
             */
            @SerializedName("tab_key")
            private String tabKey;

            /**
             * One of the three values the class comment lists; the default item uses "native".
             */
            @SerializedName("type")
            private String type;

            @SerializedName("title")
            private String title;

            @SerializedName("icon")
            private String icon;

            /**
             * The page address for the web tab types; the native default item leaves it null.
             */
            @SerializedName("url")
            private String url;

            /**
             * Sent by the server beside rightUrl; both stay null on the default item.
             */
            @SerializedName("right_title")
            private String rightTitle;

            @SerializedName("right_url")
            private String rightUrl;

            /**
             * A missing key leaves this false, Java's default for a boolean field.
             */
            @SerializedName("hide_title_bar")
            private boolean hideTitleBar;

            /**
             * The tab adapter joins these with spaces and hides its tags view when the list is
             * null or empty.
             */
            @SerializedName("tags")
            private List<String> tags;

            /**
             * Red dot count from the red dot service; 0 shows none.
             */
            @SerializedName("red_dot")
            private int redDot;

            /**
             * transient keeps this flag and the two below out of Gson, so every freshly parsed
             * item starts with all three false and they must be set again on new data.
             */
            private transient boolean selected;

            /**
             * Starts false on every new item, the default item included.
             */
            private transient boolean visible;

            /**
             * Once this is true the tab adapter hides the red dot, even while redDot stays above
             * 0.
             */
            private transient boolean read;

            /**
             * The account management tab.
             */
            public static FloatItem getDefault() {
                // icon, url and tags are left null, so the tab adapter keeps its fallback icon for
                // this item and shows no tags.
                FloatItem item = new FloatItem();
                item.setId(DEFAULT_ID);
                item.setTabKey("kwai_usercenter_account");
                item.setType("native");
                item.setTitle("账号管理");
                return item;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTabKey() {
                return tabKey;
            }

            public void setTabKey(String tabKey) {
                this.tabKey = tabKey;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getRightTitle() {
                return rightTitle;
            }

            public void setRightTitle(String rightTitle) {
                this.rightTitle = rightTitle;
            }

            public String getRightUrl() {
                return rightUrl;
            }

            public void setRightUrl(String rightUrl) {
                this.rightUrl = rightUrl;
            }

            public boolean isHideTitleBar() {
                return hideTitleBar;
            }

            public void setHideTitleBar(boolean hideTitleBar) {
                this.hideTitleBar = hideTitleBar;
            }

            public List<String> getTags() {
                return tags;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }

            public int getRedDot() {
                return redDot;
            }

            public void setRedDot(int redDot) {
                this.redDot = redDot;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public boolean isVisible() {
                return visible;
            }

            public void setVisible(boolean visible) {
                this.visible = visible;
            }

            public boolean isRead() {
                return read;
            }

            public void setRead(boolean read) {
                this.read = read;
            }

            @Override
            public String toString() {
                // icon, the right-side fields, tags and the three local flags are left out, so
                // logs do not show selection or read state.
                return "FloatItem{id='" + id + "', tabKey='" + tabKey + "', type='" + type
                        + "', title='" + title + "', url='" + url + "', redDot=" + redDot + '}';
            }
        }
    }

    /**
     * The banners above the tabs, flipped every interval seconds.
     */
    public static class BannerConfig {

        /**
         * 0 when the JSON has no interval key.
         */
        @SerializedName("interval")
        private int interval;

        /**
         * Null when the server sends no banners key.
         */
        @SerializedName("banners")
        private List<BannerEntry> banners;

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public List<BannerEntry> getBanners() {
            return banners;
        }

        public void setBanners(List<BannerEntry> banners) {
            this.banners = banners;
        }

        @Override
        public String toString() {
            return "BannerConfig{interval=" + interval + ", banners=" + banners + '}';
        }

        /**
         * One banner, mapped from a JSON object with image_url, link and title keys; each key
         * missing from the JSON leaves its field null.
         */
        public static class BannerEntry {

            @SerializedName("image_url")
            private String imageUrl;

            @SerializedName("link")
            private String link;

            @SerializedName("title")
            private String title;

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            @Override
            public String toString() {
                // Prints all three fields, so a null one shows up as 'null' in the log.
                return "BannerEntry{imageUrl='" + imageUrl + "', link='" + link + "', title='"
                        + title + "'}";
            }
        }
    }

    /**
     * Float items grouped under named tabs.
     */
    public static class TabGroup {

        /**
         * Each group has a name and its own FloatItem list, so one item type serves both the flat
         * list and the groups.
         */
        @SerializedName("tabs")
        private List<TabItem> tabs;

        public List<TabItem> getTabs() {
            return tabs;
        }

        public void setTabs(List<TabItem> tabs) {
            this.tabs = tabs;
        }

        @Override
        public String toString() {
            return "TabGroup{tabs=" + tabs + '}';
        }

        /**
         * A named group. Gson builds separate FloatItem objects for each place an item appears in
         * the JSON, so the local flags of an item in a group are apart from those of a matching
         * item in FloatConfig.
         */
        public static class TabItem {

            @SerializedName("name")
            private String name;

            /**
             * Null when the group's JSON object has no items key.
             */
            @SerializedName("items")
            private List<FloatConfig.FloatItem> items;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<FloatConfig.FloatItem> getItems() {
                return items;
            }

            public void setItems(List<FloatConfig.FloatItem> items) {
                this.items = items;
            }

            @Override
            public String toString() {
                return "TabItem{name='" + name + "', items=" + items + '}';
            }
        }
    }
}
