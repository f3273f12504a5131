/*
 * Abstract base fragment that keeps OpenLightAppHelper instances in a map keyed by String and
 * passes the fragment lifecycle on to each of them: onPause pauses, onResume resumes, and
 * onDestroy cancels every helper and then empties the map. Null map values are skipped in all
 * three loops.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;

public abstract class FRA_OpenLightAppBase extends FRA_Base {

    private HashMap<String, OpenLightAppHelper> helperMap = new HashMap<String, OpenLightAppHelper>();

    private OpenLightAppHelper.Listener helperCallback = new OpenLightAppHelper.Listener() {
    };

    @Override
    public void onDestroy() {
        // EventBus is unregistered and the helpers are cancelled before super.onDestroy runs.
        EventBus.getDefault().unregister(this);
        Set<Map.Entry<String, OpenLightAppHelper>> entrySet = helperMap.entrySet();
        for (Map.Entry<String, OpenLightAppHelper> entry : entrySet) {
            if (entry.getValue() != null) {
                entry.getValue().cancel();
            }
        }
        // Cleared after cancelling so no cancelled helper is reached by a later pause or resume.
        helperMap.clear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Set<Map.Entry<String, OpenLightAppHelper>> entrySet = helperMap.entrySet();
        for (Map.Entry<String, OpenLightAppHelper> entry : entrySet) {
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
