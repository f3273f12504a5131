// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// PluginManager: makes the plugins config.xml names (onload ones at once, others on first use) and dispatches
// exec(service, action, callbackId, args) to them; an unknown service or action answers with an error result.
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;

import java.util.Collection;
import java.util.LinkedHashMap;

public class PluginManager {
    private static final String TAG = "PluginManager";

    private final LinkedHashMap<String, CordovaPlugin> pluginMap = new LinkedHashMap<String, CordovaPlugin>();
    private final LinkedHashMap<String, PluginEntry> entryMap = new LinkedHashMap<String, PluginEntry>();

    private final CordovaInterface ctx;
    private final CordovaWebView app;

    public PluginManager(CordovaWebView cordovaWebView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.ctx = cordova;
        this.app = cordovaWebView;
        for (PluginEntry entry : pluginEntries) {
            entryMap.put(entry.service, entry);
        }
    }

    /** Makes the onload plugins. */
    public void init() {
        for (PluginEntry entry : entryMap.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * Runs one JS call. rawArgs is the JSON text of the argument array.
     */
    public void exec(final String service, final String action, final String callbackId, final String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin: " + service);
            PluginResult cr = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            app.sendPluginResult(cr, callbackId);
            return;
        }
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        try {
            boolean wasValidAction = plugin.execute(action, rawArgs, callbackContext);
            if (!wasValidAction) {
                PluginResult cr = new PluginResult(PluginResult.Status.INVALID_ACTION);
                callbackContext.sendPluginResult(cr);
            }
        } catch (JSONException e) {
            PluginResult cr = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(cr);
        } catch (Exception e) {
            LOG.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(e.getMessage());
        }
    }

    /** The plugin of this service, made and initialised on first use; null if config.xml does not name it. */
    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin ret = pluginMap.get(service);
        if (ret == null) {
            PluginEntry pe = entryMap.get(service);
            if (pe == null) {
                return null;
            }
            ret = instantiatePlugin(pe.pluginClass);
            if (ret == null) {
                return null;
            }
            ret.privateInitialize(service, ctx, app, app.getPreferences());
            pluginMap.put(service, ret);
        }
        return ret;
    }

    private CordovaPlugin instantiatePlugin(String className) {
        try {
            Class<?> c = Class.forName(className);
            if (CordovaPlugin.class.isAssignableFrom(c)) {
                return (CordovaPlugin) c.newInstance();
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error adding plugin " + className + ".", e);
        }
        return null;
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onResume(multitasking);
        }
    }

    public void onStart() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onStart();
        }
    }

    public void onStop() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onReset() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onReset();
        }
    }

    /** Sends a message to every plugin, then to the activity; the first non-null answer wins. */
    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            Object obj = plugin.onMessage(id, data);
            if (obj != null) {
                return obj;
            }
        }
        return ctx.onMessage(id, data);
    }

    public Uri remapUri(Uri uri) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            Uri ret = plugin.remapUri(uri);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }
}
