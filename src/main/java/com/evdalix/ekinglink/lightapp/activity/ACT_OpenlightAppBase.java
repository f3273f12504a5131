package com.evdalix.ekinglink.lightapp.activity;

import android.view.View;

import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public abstract class ACT_OpenlightAppBase extends ACT_Base implements View.OnClickListener {

    /**
     * One helper per key string. It is reused on later calls with the same key and cancelled in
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

    public void showError(String errorMsg) {
        // Opens with an empty account and token.
        showHelper(errorMsg, "", "");
    }

    public void showHelper(String errorMsg, String account, String token) {
        ensureHelper(errorMsg);
        helpers.get(errorMsg).setStartPath(account).setStartParams(token).openApp();
    }

    public void showHelperWithListener(String errorMsg, String account, String token, OpenLightAppHelper.Listener listener) {
        ensureHelper(errorMsg);
        // The listener set here stays on the cached helper. Later showHelper calls for the same
        // key keep it.
        helpers.get(errorMsg).setStartPath(account).setStartParams(token).setListener(listener).openApp();
    }

    public void ensureHelper(String errorMsg) {
        OpenLightAppHelper helper = helpers.get(errorMsg);
        if (helper == null) {
            // The default listener is attached only when the helper is first created.
            helper = new OpenLightAppHelper(this).setShowLoading(true).setTag(getClass().getSimpleName()).setListener(helperListener);
            helpers.put(errorMsg, helper);
        }
        // Called on every request, so showHelper runs open and then openApp each time.
        helper.open(errorMsg);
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
