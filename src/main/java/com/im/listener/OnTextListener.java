package com.im.listener;

/**
 * Callback that receives one text string; instances are kept in
 * ListenerRegistry.getTextListeners().
 */
public interface OnTextListener {
    void onText(String content);
}
