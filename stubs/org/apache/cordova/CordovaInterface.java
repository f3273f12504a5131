// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// CordovaInterface: what a plugin may ask of its activity.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
    /** Starts an activity whose result goes to the plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** Whether the page's timers keep running while the activity is paused. */
    void setKeepRunning(boolean keepRunning);

    Object onMessage(String id, Object data);

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);

    boolean hasPermission(String permission);
}
