package com.im.listener;

/**
 * Single completion callback; instances are kept in ListenerRegistry.getTaskListeners().
 */
public interface OnCompleteListener {
    void onComplete();
}
