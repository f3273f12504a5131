/*
 * Reports keyboard visibility and passes the keyboard height to a panel.
 */
package com.evdalix.ekinglink.widget.keyboard;

public interface KeyboardStateListener {
    void onKeyboardVisibilityChanged(boolean visible);
    void setPanelHeight(int softKeyboardHeight);
    int getHeight();
}
