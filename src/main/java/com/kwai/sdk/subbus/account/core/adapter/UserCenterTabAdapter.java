/*
 * Backs a list view of user center tabs with its own copy of the FloatItem list. setTabs replaces
 * the copy and asks for a redraw. getView binds each row through a ViewHolder kept in the row's
 * tag, sets every field again because rows are recycled, and starts an icon load whose result is
 * used only if the row still belongs to that load. The items themselves are shared with the
 * caller, so selected and read flags changed elsewhere show on the next redraw.
 */
package com.kwai.sdk.subbus.account.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.util.image.ImageCache;
import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;
import com.kwai.sdk.subbus.account.usercenter.view.UserCenterTabListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the user center list: icon, title, tags and red dot of each float item. The
 * selected tab is highlighted; a click goes to the UserCenterTabListener.
 */
public class UserCenterTabAdapter extends BaseAdapter {

    private final Context context;
    private final ImageCache imageCache;
    private final UserCenterTabListener listener;
    /**
     * A private copy of the list, so changes to the caller's list reach the adapter only when
     * setTabs runs again; the items inside are the same objects.
     */
    private final List<UserCenterBean.FloatConfig.FloatItem> tabs = new ArrayList<>();

    public UserCenterTabAdapter(Context context, ImageCache imageCache,
            UserCenterTabListener listener) {
        this.context = context;
        this.imageCache = imageCache;
        this.listener = listener;
    }

    /**
     * Replaces the tabs; null clears them.
     */
    public void setTabs(List<UserCenterBean.FloatConfig.FloatItem> items) {
        tabs.clear();
        if (items != null) {
            tabs.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Unselects every tab; the caller redraws.
     */
    public void clearSelected() {
        // Only the flags change. The highlight stays on screen until the caller calls
        // notifyDataSetChanged.
        for (UserCenterBean.FloatConfig.FloatItem tab : tabs) {
            tab.setSelected(false);
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public UserCenterBean.FloatConfig.FloatItem getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across setTabs.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtil.getLayout(context, "kwai_usercenter_tab_item"), parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(ResourceUtil.getId(context, "tab_icon"));
            holder.title = convertView.findViewById(ResourceUtil.getId(context, "tab_title"));
            holder.tags = convertView.findViewById(ResourceUtil.getId(context, "tab_tags"));
            holder.redDot = convertView.findViewById(ResourceUtil.getId(context, "tab_red_dot"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserCenterBean.FloatConfig.FloatItem item = tabs.get(position);
        holder.title.setText(item.getTitle());
        // Visibility is set on both branches, because a recycled row may still show the previous
        // tab's tags.
        if (item.getTags() != null && item.getTags().size() > 0) {
            holder.tags.setVisibility(View.VISIBLE);
            holder.tags.setText(TextUtils.join(" ", item.getTags()));
        } else {
            holder.tags.setVisibility(View.GONE);
        }
        // A red dot shows until its tab is opened once.
        holder.redDot.setVisibility(item.getRedDot() > 0 && !item.isRead()
                ? View.VISIBLE : View.GONE);
        // The fallback icon goes in first, so a recycled row never keeps the previous tab's image
        // while the new one loads, and it stays when the icon url is empty.
        holder.icon.setImageResource(ResourceUtil.getDrawable(context,
                "kwai_usercenter_defalut_icon"));
        ImageLoadTask task = new ImageLoadTask(item.getIcon(), false, holder.icon, imageCache);
        // Setting the tag before load makes this task the view's current one, so an earlier task
        // still running for this recycled view finds a different tag and drops its bitmap.
        holder.icon.setTag(task);
        task.load();
        // 0 removes the background, which clears a highlight left over from a recycled row.
        convertView.setBackgroundResource(item.isSelected()
                ? ResourceUtil.getDrawable(context, "kwai_usercenter_tab_selected_bg") : 0);
        // A new listener is set on every bind so it captures this row's position and item; the old
        // one would report the previous tab.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTabClick(position, item);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView tags;
        View redDot;
    }
}
