package com.evdalix.ekinglink.widget.keyboard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evdalix.ekinglink.widget.keyboard.widget.KPSwitchPanelLinearLayout;

/**
 * Switches the bottom of the chat between the soft keyboard and the panels (emoji, menu) inside a
 * KPSwitchPanelLinearLayout: a trigger button shows its panel, or, when that panel already shows,
 * goes back to the keyboard. Touching the input while a panel shows hides the panel.
 */
public class PanelSwitchUtil {

    public interface OnSwitchClickListener {
        /** isBottomHidden: true when a panel replaced the keyboard. */
        void onSwitchClick(View focusView, boolean isBottomHidden);
    }

    public interface OnPanelShowListener {
        void onPanelShow(View panel);
    }

    public static class PanelTrigger {
        final View panel;
        final View trigger;

        public PanelTrigger(View panel, View trigger) {
            this.panel = panel;
            this.trigger = trigger;
        }
    }

    public static void attach(final KPSwitchPanelLinearLayout panelLayout, final View focusView,
                              final OnSwitchClickListener switchListener, final OnPanelShowListener showListener,
                              final PanelTrigger... triggers) {
        for (final PanelTrigger t : triggers) {
            t.trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean panelShown = panelLayout.getVisibility() == View.VISIBLE
                            && t.panel.getVisibility() == View.VISIBLE;
                    if (panelShown) {
                        showKeyboard(panelLayout, focusView);
                        if (switchListener != null) {
                            switchListener.onSwitchClick(focusView, false);
                        }
                    } else {
                        for (PanelTrigger other : triggers) {
                            other.panel.setVisibility(other == t ? View.VISIBLE : View.GONE);
                        }
                        hideKeyboard(focusView);
                        panelLayout.showPanel();
                        if (switchListener != null) {
                            switchListener.onSwitchClick(focusView, true);
                        }
                        if (showListener != null) {
                            showListener.onPanelShow(t.panel);
                        }
                    }
                }
            });
        }
        focusView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && panelLayout.isPanelShowing()) {
                    panelLayout.hidePanel();
                }
                return false;
            }
        });
    }

    public static void showKeyboard(KPSwitchPanelLinearLayout panelLayout, View focusView) {
        panelLayout.hidePanel();
        focusView.requestFocus();
        InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(focusView, 0);
        }
    }

    public static void hidePanelAndKeyboard(KPSwitchPanelLinearLayout panelLayout) {
        panelLayout.hidePanel();
        View focus = panelLayout.getRootView().findFocus();
        hideKeyboard(focus != null ? focus : panelLayout);
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
