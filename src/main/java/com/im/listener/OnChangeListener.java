package com.im.listener;

/**
 * Extends OnActionListener, so implementers also supply its six lifecycle callbacks.
 */
public interface OnChangeListener extends OnActionListener{
    /**
     * 刷新
     */
    void onRefresh();

    /**
    * 重置
     */
    void onReset();
}
