package com.im.listener;

/**
 * Callback that receives one text string; instances are kept in
 * ListenerRegistry.getHeadChangeListeners().
 */
public interface OnTextListener {
    void onText(String content);
}
