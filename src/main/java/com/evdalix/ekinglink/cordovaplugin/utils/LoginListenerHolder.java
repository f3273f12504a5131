package com.evdalix.ekinglink.cordovaplugin.utils;

/**
 * Holds the listener that waits for the container's login; a finished login replaces it with an
 * empty one so that nothing waits any longer.
 */
public class LoginListenerHolder {
    private static LoginListenerHolder instance;
    private Listener listener;

    public interface Listener {
    }

    public static synchronized LoginListenerHolder getInstance() {
        if (instance == null) {
            instance = new LoginListenerHolder();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
