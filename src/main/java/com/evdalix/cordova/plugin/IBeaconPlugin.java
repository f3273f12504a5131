package com.evdalix.cordova.plugin;

import org.apache.cordova.CordovaPlugin;

/**
 * The container's beacon plugin. It offers no action itself: the app's
 * cordovaplugin.IBeaconPlugin handles "seekingDevice", other actions answer as unknown.
 */
public class IBeaconPlugin extends CordovaPlugin {
}
