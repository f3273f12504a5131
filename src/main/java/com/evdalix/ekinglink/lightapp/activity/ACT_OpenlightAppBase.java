package com.evdalix.ekinglink.lightapp.activity;

import android.view.View;

import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public abstract class ACT_OpenlightAppBase extends ACT_Base implements View.OnClickListener {

    /**
     * One helper per app id. It is reused on later calls with the same id and cancelled in
     * onDestroy.
     */
    private HashMap<String, OpenLightAppHelper> helpers = new HashMap<>();

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        // Registered here and unregistered in onDestroy. Both must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Helpers are cancelled before super.onDestroy so none outlive the activity.
        EventBus.getDefault().unregister(this);
        for (Map.Entry<String, OpenLightAppHelper> e : helpers.entrySet()) {
            if (e.getValue() != null) {
                e.getValue().cancel();
            }
        }
        helpers.clear();
        super.onDestroy();
    }

    private OpenLightAppHelper.Listener helperListener = new OpenLightAppHelper.Listener() {
    };

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

    public void openApp(String appId) {
        // Opens with an empty start path and start parameters.
        openApp(appId, "", "");
    }

    public void openApp(String appId, String startPath, String startParams) {
        ensureHelper(appId);
        helpers.get(appId).setStartPath(startPath).setStartParams(startParams).openApp();
    }

    public void openAppWithListener(String appId, String startPath, String startParams, OpenLightAppHelper.Listener listener) {
        ensureHelper(appId);
        // The listener set here stays on the cached helper. Later openApp calls for the same
        // key keep it.
        helpers.get(appId).setStartPath(startPath).setStartParams(startParams).setListener(listener).openApp();
    }

    public void ensureHelper(String appId) {
        OpenLightAppHelper helper = helpers.get(appId);
        if (helper == null) {
            // The default listener is attached only when the helper is first created.
            helper = new OpenLightAppHelper(this).setShowLoading(true).setTag(getClass().getSimpleName()).setListener(helperListener);
            helpers.put(appId, helper);
        }
        // Called on every request, so each request runs the helper's open and then its openApp.
        helper.open(appId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (Map.Entry<String, OpenLightAppHelper> e : helpers.entrySet()) {
            if (e.getValue() != null) {
                e.getValue().pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Map.Entry<String, OpenLightAppHelper> e : helpers.entrySet()) {
            if (e.getValue() != null) {
                e.getValue().resume();
            }
        }
    }
}
