package com.im.listener;

/**
 * Single load callback; instances are kept in ListenerRegistry.getLastChatContactListeners().
 */
public interface OnLoadListener {
    /**
     * 加载
     */
    void onLoad();

}
