package com.im.listener;

/**
 * Every callback is an empty default, so subclasses override only the account events they care
 * about.
 */
public abstract class StringEventAdapter {

    public void onMessage(String hisAccount) {
    }

    public void onMessageWithExtra(String hisAccount, String from) {
    }

    public void onSend(String hisAccount) {
    }

    public void onSendWithExtra(String hisAccount, String from) {
    }

    public void onReceive(String hisAccount) {
    }

    public void onReceiveWithExtra(String hisAccount, String from) {
    }

    public void onDelete(String hisAccount) {
    }

}
