package com.evdalix.ekinglink.widget;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu bar under a public-number chat: one button per menu (with its unread count); a menu
 * with sub menus opens them in a popup. A pick reports the item's type and content (the event).
 * While loading, the menus are disabled and the loading text shows.
 */
public class ChatBottomBarHelper {

    public interface OnMenuClickListener {
        boolean onMenuClick(String itemType, String event);
    }

    private final LinearLayout barView;
    private final List<PublicNumberMenuBean> menus = new ArrayList<>();
    private OnMenuClickListener listener;
    private boolean menuEnabled = true;
    private TextView loadingView;

    private ChatBottomBarHelper(LinearLayout barView) {
        this.barView = barView;
    }

    public static ChatBottomBarHelper bind(View barView) {
        return new ChatBottomBarHelper((LinearLayout) barView);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setMenus(List<PublicNumberMenuBean> list) {
        menus.clear();
        if (list != null) {
            menus.addAll(list);
        }
        refreshMenus();
        // a chat whose number has menus shows the bar with them
        if (!menus.isEmpty()) {
            showMenuBar();
        }
    }

    public void showMenuBar() {
        barView.setVisibility(View.VISIBLE);
    }

    /** Redraws the buttons, e.g. after an unread count changed. */
    public void refreshMenus() {
        barView.removeAllViews();
        for (final PublicNumberMenuBean menu : menus) {
            TextView button = new TextView(barView.getContext());
            int unread = menu.getUnReadCount();
            button.setText(unread > 0 ? menu.getName() + "(" + (unread > 99 ? "99+" : unread) + ")" : menu.getName());
            button.setGravity(Gravity.CENTER);
            int pad = (int) (12 * barView.getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            button.setEnabled(menuEnabled);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuSelected(v, menu);
                }
            });
            barView.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (loadingView != null) {
            barView.addView(loadingView);
        }
    }

    private void onMenuSelected(View anchor, PublicNumberMenuBean menu) {
        if (!menuEnabled || listener == null) {
            return;
        }
        final List<PublicNumberMenuBean.SubMenu> subMenus = menu.getSubMenus();
        if (subMenus.isEmpty()) {
            listener.onMenuClick(menu.getType(), menu.getContent());
            return;
        }
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < subMenus.size(); i++) {
            popup.getMenu().add(Menu.NONE, i, i, subMenus.get(i).getSubName());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PublicNumberMenuBean.SubMenu sub = subMenus.get(item.getItemId());
                return listener != null && listener.onMenuClick(sub.getSubType(), sub.getSubContent());
            }
        });
        popup.show();
    }

    public void setMenuEnabled(boolean enabled) {
        this.menuEnabled = enabled;
        refreshMenus();
    }

    public void showLoading(String text) {
        if (loadingView == null) {
            loadingView = new TextView(barView.getContext());
            loadingView.setGravity(Gravity.CENTER);
        }
        loadingView.setText(text);
        menuEnabled = false;
        refreshMenus();
    }

    public void hideLoading() {
        if (loadingView != null) {
            barView.removeView(loadingView);
            loadingView = null;
        }
        menuEnabled = true;
        refreshMenus();
    }
}
