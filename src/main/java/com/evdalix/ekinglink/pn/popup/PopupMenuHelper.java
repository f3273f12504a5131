/*
 * Shows a full-width menu popup below a title view, showing only the menu entries whose view IDs
 * have click listeners. The popup is built once on the first show and reused, so listeners added
 * later are not turned into visible entries. A tap on any shown entry runs its listener, then the
 * popup closes; a tap elsewhere on the popup only closes it.
 */
package com.evdalix.ekinglink.pn.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evdalix.ekinglink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号菜单栏弹出服务
 */
public class PopupMenuHelper implements View.OnClickListener {
    private final Context context;
    /**
     * Keys are view IDs inside the menu layout; each key must exist there, or findItemViews fails.
     */
    private final SparseArray<View.OnClickListener> itemListeners;
    private final int menuLayoutId;
    private PopupWindow popupWindow;


    public PopupMenuHelper(Activity activity, int menuLayoutId, SparseArray<View.OnClickListener> itemListeners) {
        this.context = activity;
        this.menuLayoutId = menuLayoutId;
        this.itemListeners = itemListeners;

    }

    public void show(View titleView) {
        // An empty listener set shows nothing.
        if(itemListeners.size() > 0) {
            if (popupWindow == null) {
                popupWindow = createPopupWindow();
            }
            showPopupWindow(titleView);
        }
    }

    private void showPopupWindow(View titleView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect parent = new Rect();
            titleView.getGlobalVisibleRect(parent);
            // On API 24 and up, sets the height to the screen height minus the bottom of the
            // title's visible area, e.g. 1920 - 200 = 1720 pixels, so the popup fills the space
            // below the title.
            int h = titleView.getResources().getDisplayMetrics().heightPixels;
            int height = h - parent.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(titleView);
    }

    private PopupWindow createPopupWindow() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_menu_container, null);
        ViewGroup menuView = (ViewGroup) rootView.findViewById(R.id.container);
        // Inflates the menu into the container so all entries share one root view.
        LayoutInflater.from(context).inflate(menuLayoutId, menuView);

        //收起所有按钮
        for (int i = 0; i < menuView.getChildCount(); i++) {
            menuView.getChildAt(i).setVisibility(View.GONE);
        }

        // Focusable and full size, so the transparent popup covers the screen and catches taps
        // outside the menu.
        PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(AppCompatResources.getDrawable(context, android.R.color.transparent));

        List<View> clickableViews = findItemViews(rootView);
        // The root is clickable too; its ID normally has no listener, so a tap there only
        // dismisses.
        clickableViews.add(rootView);
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(this);
        }
        return popupWindow;
    }

    private List<View> findItemViews(View rootView) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < itemListeners.size(); i++) {
            int id = itemListeners.keyAt(i);
            View view = rootView.findViewById(id);
            // Shows only entries that have listeners, undoing the hiding done in
            // createPopupWindow.
            view.setVisibility(View.VISIBLE);
            views.add(view);
        }
        return views;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        View.OnClickListener listener = itemListeners.get(id);
        if (listener != null) {
            listener.onClick(v);
        }
        // Dismisses after every click, whether or not a listener was found.
        popupWindow.dismiss();
    }
}
