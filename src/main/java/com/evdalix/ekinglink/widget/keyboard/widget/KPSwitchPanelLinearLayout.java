package com.evdalix.ekinglink.widget.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdalix.ekinglink.widget.keyboard.KeyboardPanelCallback;
import com.evdalix.ekinglink.widget.keyboard.KeyboardStateListener;

/**
 * The bottom panel area (emoji or menu) under the chat input. It takes the soft keyboard's height,
 * so switching between keyboard and panel does not make the screen jump, and it hides while the
 * keyboard shows.
 */
public class KPSwitchPanelLinearLayout extends LinearLayout implements KeyboardPanelCallback, KeyboardStateListener {

    private boolean keyboardShowing;

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isPanelShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean handleBackPressed() {
        if (isPanelShowing()) {
            hidePanel();
            return true;
        }
        return false;
    }

    @Override
    public void hidePanel() {
        setVisibility(View.GONE);
    }

    @Override
    public void showPanel() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        keyboardShowing = visible;
        if (visible) {
            hidePanel();
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    @Override
    public void setPanelHeight(int softKeyboardHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && softKeyboardHeight > 0 && params.height != softKeyboardHeight) {
            params.height = softKeyboardHeight;
            requestLayout();
        }
    }
}
