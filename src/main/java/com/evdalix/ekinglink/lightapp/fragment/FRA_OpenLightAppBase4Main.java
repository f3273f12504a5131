/*
 * Abstract base fragment that opens light apps by id through one OpenLightAppHelper per app id,
 * kept in helperMap. openApp needs ensureHelper to create or reuse the helper before the start
 * path and parameters are set and the app is launched. onPause, onResume and onDestroy pass pause,
 * resume and cancel to every helper.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;

/**
 * Same lifecycle handling as FRA_OpenLightAppBase, plus EventBus registration in initData and
 * helpers created on demand per app id.
 */
public abstract class FRA_OpenLightAppBase4Main extends FRA_Base {

    /**
     * One helper per app id; entries are added only by ensureHelper and removed all at once in
     * onDestroy.
     */
    private HashMap<String, OpenLightAppHelper> helperMap = new HashMap<>();

    /**
     * A single listener with no overridden methods, shared by every helper this fragment creates.
     */
    private OpenLightAppHelper.Listener helperCallback = new OpenLightAppHelper.Listener() {
    };

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // Registration happens in initData, and onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Set<Map.Entry<String, OpenLightAppHelper>> entrySet = helperMap.entrySet();
        for (Map.Entry<String, OpenLightAppHelper> entry : entrySet) {
            if (entry.getValue() != null) {
                entry.getValue().cancel();
            }
        }
        // Emptied after cancelling, so a later openApp builds a new helper.
        helperMap.clear();
        super.onDestroy();
    }

    public void openApp(String appId, String startPath, String startParams) {
        // ensureHelper guarantees helperMap.get(appId) is non-null and has already called
        // open(appId). Start path and parameters are set only after that, just before openApp.
        ensureHelper(appId);
        helperMap.get(appId).setStartPath(startPath).setStartParams(startParams).openApp();
    }

    public void ensureHelper(String appId) {
        OpenLightAppHelper helper = helperMap.get(appId);
        if (helper == null) {
            // A new helper shows a loading indicator and is tagged with the concrete subclass's
            // simple name.
            helper = new OpenLightAppHelper(context).setShowLoading(true).setTag(getClass().getSimpleName()).setListener(helperCallback);
            helperMap.put(appId, helper);
        }
        // open is called for new and reused helpers alike, so two calls for the same id call open
        // twice on one helper.
        helper.open(appId);
    }

    @Override
    public void onPause() {
        super.onPause();
        Set<Map.Entry<String, OpenLightAppHelper>> entrySet = helperMap.entrySet();
        for (Map.Entry<String, OpenLightAppHelper> entry : entrySet) {
            // Null entries are skipped here and in the resume and destroy loops.
            if (entry.getValue() != null) {
                entry.getValue().pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Set<Map.Entry<String, OpenLightAppHelper>> entrySet = helperMap.entrySet();
        for (Map.Entry<String, OpenLightAppHelper> entry : entrySet) {
            if (entry.getValue() != null) {
                entry.getValue().resume();
            }
        }
    }
}
