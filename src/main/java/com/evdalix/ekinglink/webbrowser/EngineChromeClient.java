/*
 * Supplies a Cordova system WebView chrome client that passes its engine to the parent class and
 * adds no behaviour of its own.
 */
package com.evdalix.ekinglink.webbrowser;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class EngineChromeClient extends SystemWebChromeClient {
    public EngineChromeClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }
}
