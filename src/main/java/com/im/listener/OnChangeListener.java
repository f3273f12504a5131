package com.im.listener;

/**
 * Extends OnActionListener, so implementers also supply its six lifecycle callbacks.
 */
public interface OnChangeListener extends OnActionListener{
    /**
     * The call state changed.
     */
    void onCallStateChanged();

    /**
     * The video ratio changed.
     */
    void onVideoRatioChanged();
}
