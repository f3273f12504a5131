package com.evdalix.cordova.plugin;

import org.apache.cordova.CordovaPlugin;

/**
 * The container's share plugin. It offers no action itself: the app's
 * cordovaplugin.AppSharePlugin handles "selectPanel", other actions answer as unknown.
 */
public class AppSharePlugin extends CordovaPlugin {
}
