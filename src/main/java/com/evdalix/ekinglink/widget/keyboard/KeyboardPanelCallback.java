/*
 * Hooks for asking about, showing and hiding a bottom panel.
 */
package com.evdalix.ekinglink.widget.keyboard;

public interface KeyboardPanelCallback {
    boolean isPanelShowing();
    boolean handleBackPressed();
    void hidePanel();
    void showPanel();
}
