package com.evdalix.cordova.plugin;

/**
 * A plugin set-up failure (missing context, address or key).
 */
public class PluginException extends RuntimeException {
    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
