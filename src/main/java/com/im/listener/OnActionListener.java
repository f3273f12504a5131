package com.im.listener;

/**
 * Shared lifecycle callbacks; every method is abstract, so implementers must supply all six.
 */
public interface OnActionListener {
    /**
     * 开始
     */
    void onStart();

    /**
     * The call failed and was rejected locally.
     */
    void onCallFailed();

    /**
     * 结束
     */
    void onEnd();

    /**
     * 错误
     */
    void onError();

    /**
     * A timer tick, or the call screen came back to the front: shown times are refreshed.
     */
    void onTick();

    /**
     * The call timer was stopped.
     */
    void onTimerStopped();

}
