package com.evdalix.cordova.plugin;

import org.apache.cordova.CordovaPlugin;

/**
 * The container's speech plugin. It offers no action itself: the app's
 * cordovaplugin.SpeechRecognitionPlugin handles "openRecognitionPanel", other actions answer as
 * unknown.
 */
public class SpeechRecognitionPlugin extends CordovaPlugin {
}
