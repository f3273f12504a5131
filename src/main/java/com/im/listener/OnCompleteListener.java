package com.im.listener;

/**
 * Single completion callback; instances are kept in ListenerRegistry.getFriendsListeners().
 */
public interface OnCompleteListener {
    void onComplete();
}
