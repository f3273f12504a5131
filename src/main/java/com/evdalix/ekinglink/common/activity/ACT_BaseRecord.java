/*
 * Root activity that sets the status-bar color, prepares an ActivityAnimator and calls its
 * readExtras, and attaches swipe-back support through SwipeBackActivityHelper. onCreate builds the
 * helper before onPostCreate and the swipe getters use it, and finish plays the animator after the
 * activity is finished. Each resume also cancels the last toast held by ExitToastManager.
 */
package com.evdalix.ekinglink.common.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.statusbar.StatusBarUtil;
import com.evdalix.ekinglink.common.analytics.ActivityAnimator;
import com.evdalix.ekinglink.util.ExitToastManager;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class ACT_BaseRecord extends AppCompatActivity {

    protected ActivityAnimator activityAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The color comes from the overridable getStatusBarColor, so subclasses change it by
        // overriding that method.
        applyStatusBarColor(getStatusBarColor());

        initActivityAnimator();
        if (activityAnimator != null) {
            activityAnimator.readExtras();
        }

        // Created after super.onCreate; onPostCreate, getSwipeBackLayout and
        // setSwipeGestureEnabled all need it to be non-null.
        swipeHelper = new SwipeBackActivityHelper(this);
        swipeHelper.onActivityCreate();

    }


    /**
     * 是否允许滑动返回
     *
     * @param enabled 是否允许
     */
    public void setGestureEnabled(boolean enabled) {
        // Unlike setSwipeGestureEnabled, any failure here, such as the helper not existing yet, is
        // swallowed.
        try {
            getSwipeBackLayout().setEnableGesture(enabled);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            swipeHelper.onPostCreate();
        } catch (Exception e) {
            //ignore
        }
    }

    protected SwipeBackActivityHelper swipeHelper;

    /**
     * 获取状态栏颜色
     */
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.statusbarcolor);
    }


    /**
     * 子类可重写此方法，提供自己的ActivityAnimator
     */
    protected void initActivityAnimator() {
        // Only builds the default when a subclass has not already assigned its own animator.
        if (activityAnimator == null) {
            activityAnimator = new ActivityAnimator(this);
        }
    }

    @Override
    public void finish() {
        // Runs after super.finish and is skipped when no animator is set.
        super.finish();
        if (activityAnimator != null) {
            activityAnimator.playAnimation();
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param color 例如：Color.RED
     */
    public void applyStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color);
    }

    @Override
    protected void onResume() {
        // Called before super.onResume, so returning to any screen clears the pending toast first.
        ExitToastManager.getInstance().cancelLast();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }

    public void setSwipeGestureEnabled(boolean enabled) {
        getSwipeBackLayout().setEnableGesture(enabled);
    }

    public String getPageName(){
        return "";
    }
}
