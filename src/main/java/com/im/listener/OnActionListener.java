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
     * 暂停
     */
    void onStop();

    /**
     * 结束
     */
    void onEnd();

    /**
     * 错误
     */
    void onError();

    /**
     * 取消
     */
    void onCancel();

    /**
     * 成功
     */
    void onSuccess();

}
