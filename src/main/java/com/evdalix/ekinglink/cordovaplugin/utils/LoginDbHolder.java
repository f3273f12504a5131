/*
 * Lazily created singleton that owns the LoginUserDbManager. Creating it opens the database
 * through MainApplication.getInstance(), so the application instance must exist by the first
 * getInstance call.
 */
package com.evdalix.ekinglink.cordovaplugin.utils;

import com.evdalix.ekinglink.application.MainApplication;

public class LoginDbHolder {

    private static LoginDbHolder instance;
    private boolean ready = false;
    private LoginUserDbManager userDbManager = new LoginUserDbManager((MainApplication.getInstance()));

    public static LoginDbHolder getInstance() {
        if (instance == null) {
            instance = new LoginDbHolder();
        }
        return instance;
    }

    public LoginUserDbManager getUserDbManager() {
        return userDbManager;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

}
