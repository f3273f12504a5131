/*
 * Moves the activity's content view up when the soft keyboard opens so the last touched spot stays
 * visible, and puts it back when the keyboard closes. attach registers a global layout listener
 * that compares each new visible frame height with the last one handled and translates the view
 * from that, reading the touch position from the given provider.
 */
package com.evdalix.cordova;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘管理器
 */
public class KeyboardAdjuster {

    public interface TouchOffsetProvider {
        int getTouchY();
    }

    private View contentView;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int lastVisibleHeight;
    private int navigationBarHeight = 0;
    private TouchOffsetProvider offsetProvider;

    /**
     * Nothing holds the instance except the listener it registers, and each call adds another
     * listener.
     */
    public static void attach(Activity activity, TouchOffsetProvider offsetProvider) {
        new KeyboardAdjuster(activity, offsetProvider);
    }

    private KeyboardAdjuster(Activity activity, TouchOffsetProvider offsetProvider) {
        this.offsetProvider = offsetProvider;
        navigationBarHeight = getNavigationBarHeight(activity);
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });
    }

    private void adjustForKeyboard() {
        int visibleFrameHeight = getVisibleFrameHeight();

        if (visibleFrameHeight != lastVisibleHeight) {
            // 此时可视高度发生了变化，做相应处理
            // 因为导航栏的存在，所以要用根布局高度减去导航栏的高度
            // 拿到应用内容区域的高度
            int applicationHeight = contentView.getRootView().getHeight() - navigationBarHeight;
            // 可视高度和应用区域高度高度差，得出软键盘和系统状态栏的高度
            int keyboardHeight = applicationHeight - visibleFrameHeight;
            //高度差超过四分之一显示键盘，否则隐藏键盘
            if(keyboardHeight > applicationHeight / 4) {
                // Example: application height 1900 and visible height 1100 give a keyboard of 800;
                // a touch at raw Y 1500 gives anchor 400 and offset -(800-400+20) = -420, lifting
                // the view 420 px, while a touch at 500 gives +580 and the view is left where it
                // was.
                int anchorY = applicationHeight - (offsetProvider != null ? offsetProvider.getTouchY() : 0);
                int offset = -(keyboardHeight - anchorY + 20);
                if(offset < 0) {
                    contentView.setTranslationY(offset);
                    contentView.requestLayout();
                }
            } else {
                contentView.setTranslationY(0);
                contentView.requestLayout();
            }

            this.lastVisibleHeight = visibleFrameHeight;
        }
    }

    /**
     * 获取当前布局可视区域的高度（即屏幕高度减去键盘高度）
     */
    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * 获取底部导航栏高度（虚拟按键的高度）
     *
     * @param context 上下文
     * @return 底部虚拟按键的高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
