/*
 * Tracks whether account data and contact data have loaded, and posts the INIT_USER_FINISH_KEY
 * event whenever both become ready.
 */
package com.evdalix.ekinglink.session;

import org.simple.eventbus.EventBus;

/**
 * 初始化状态管理器。个人数据和联系人数据都已准备就绪后，发送响应事件。
 */
public class InitStateManager {
    private static InitStateManager instance;

    private boolean accountReady = false;
    private boolean contactsReady = false;

    public static InitStateManager getInstance() {
        if (instance == null) {
            instance = new InitStateManager();
        }
        return instance;
    }

    /**
     * 设置个人信息是否加载完成。
     */
    public void setAccountReady(boolean ready) {
        // Only a change of value triggers a check, so setting true again posts nothing. Going
        // false and back to true while the other flag is true posts the event again.
        if (accountReady != ready) {
            accountReady = ready;
            notifyIfFinished();
        }
    }

    /**
     * 设置联系人数据是否加载完成。
     */
    public void setContactsReady(boolean ready) {
        if (contactsReady != ready) {
            contactsReady = ready;
            notifyIfFinished();
        }
    }

    private void notifyIfFinished() {
        if (isInitFinished()) {
            // The same string is posted as the event and as its tag.
            EventBus.getDefault().post("INIT_USER_FINISH_KEY", "INIT_USER_FINISH_KEY");
        }
    }

    /**
     * 判断个人信息和联系人信息都已加载完成。
     */
    public boolean isInitFinished() {
        return (accountReady && contactsReady);
    }
}
