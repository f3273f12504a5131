package com.im.listener;

/**
 * Single load callback; instances are kept in ListenerRegistry.getLoadListeners().
 */
public interface OnLoadListener {
    /**
     * 加载
     */
    void onLoad();

}
