package com.im.listener;

/**
 * Single finish callback; instances are kept in ListenerRegistry.getScheduleListeners().
 */
public interface OnFinishListener {
    /**
     * 完成
     */
    void onFinish();

}
