/*
 * Shows a popup menu of three items (create, scan, phone) below an anchor view and reports the
 * tapped item's view id to an OnMenuItemClickListener. The popup is built lazily on the first
 * showAt and reused afterward. In full-screen mode it covers the area under the anchor with a
 * transparent background and dims the activity window while open. On dismiss it restores the
 * window and the anchor's arrow rotation.
 */
package com.evdalix.ekinglink.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.anim.RotateAnimUtil;

public class SessionPopupMenu implements View.OnClickListener{
    Activity activity;
    private OnMenuItemClickListener listener;
    /**
     * Read when the popup is created and on every show and dismiss; true selects the full-size
     * popup with window dimming.
     */
    protected boolean fullScreen = true;

    protected PopupWindow popupWindow;
    View contentView;

    View createItem;
    View scanItem;
    View phoneItem;

    public SessionPopupMenu(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void showAt(final View anchor) {
        if (popupWindow == null){
            popupWindow = createPopupWindow();
        }
        // The dismiss listener is set again on every call so that it acts on the anchor passed
        // this time.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                RotateAnimUtil.rotateArrow(false, anchor);
            }
        });

        showBelow(anchor);
    }

    public void showBelow(View anchor){
        // On Android N and later the height is set to the space between the anchor's bottom and
        // the screen bottom, e.g. 1920 − 300 = 1620 pixels; older versions keep MATCH_PARENT.
        if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);

            DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
            int h = dm.heightPixels - rect.bottom;
            popupWindow.setHeight(h);
        }
        // Lowering the activity window's alpha to 0.875 dims the screen behind the popup; the
        // dismiss listener sets it back to 1.0.
        setWindowAlpha(0.875f);
        popupWindow.showAsDropDown(anchor);
    }

    private void setWindowAlpha(float f){
        if (fullScreen) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = f;
            activity.getWindow().setAttributes(lp);
        }
    }
    protected PopupWindow createPopupWindow(){
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_session, null);
        createItem = contentView.findViewById(R.id.tv_pop_create);
        scanItem = contentView.findViewById(R.id.tv_pop_scan);
        phoneItem = contentView.findViewById(R.id.tv_pop_phone);

        PopupWindow popupWindow;
        if (fullScreen) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            // The transparent background lets the dimmed activity show through the parts of the
            // full-size popup that the menu does not cover.
            popupWindow.setBackgroundDrawable(AppCompatResources.getDrawable(activity, android.R.color.transparent));
        }else {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
        }


        createItem.setOnClickListener(this);
        scanItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        // The content view is also a click target, so tapping the empty area of the full-size
        // popup closes it.
        contentView.setOnClickListener(this);
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pop_create:
                if (listener != null) {
                    listener.onMenuItemClick(R.id.tv_pop_create);
                }
                break;
            case R.id.tv_pop_phone:
                if (listener != null) {
                    listener.onMenuItemClick(R.id.tv_pop_phone);
                }

                break;
            case R.id.tv_pop_scan:
                if (listener != null) {
                    listener.onMenuItemClick(R.id.tv_pop_scan);
                }
                break;
        }
        // Every click dismisses the popup, including background clicks that never reach the
        // listener.
        popupWindow.dismiss();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int id);
    }
}
