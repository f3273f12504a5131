/*
 * Adds isEnabled, which reports MessageNotifyHelper.isSoundEnabled(), to the shared notifier
 * behaviour.
 */
package com.im.notify;

import com.im.cache.MessageNotifyHelper;

/**
 * 基础的提示框
 */
public abstract class BaseNotifier<T> extends AbstractNotifier<T> {

    public boolean isEnabled() {
        return MessageNotifyHelper.isSoundEnabled();
    }

}
