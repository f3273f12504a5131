/*
 * Keeps download listeners grouped by download key, so callbacks for one task reach only the
 * listeners registered under its key. The map is concurrent and each group is a copy-on-write
 * list, so listeners can be added or removed while another thread iterates a group to notify it.
 * Groups are created on first add and never removed, only emptied.
 */
package com.evdalix.ekinglink.lightapp.download;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackRegistry {
    // 按下载键分组的监听
    private ConcurrentHashMap<String, List<DownloadListener2>> listeners = new ConcurrentHashMap<String, List<DownloadListener2>>();

    public void addListener(String key, DownloadListener2 listener) {
        // Empty or null keys are ignored here and in removeListener; getListeners returns null for
        // them.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<DownloadListener2> objects = listeners.get(key);
        if (objects == null) {
            objects = new java.util.concurrent.CopyOnWriteArrayList<DownloadListener2>();
            // If another thread created the group first, its list is kept so no listener is lost
            // to a second list.
            List<DownloadListener2> existing = listeners.putIfAbsent(key, objects);
            if (existing != null) {
                objects = existing;
            }
        }
        // A listener already in the group, compared by equals, is not added twice.
        if (!objects.contains(listener)) {
            objects.add(listener);
        }
    }


    public void removeListener(String key, DownloadListener2 listener) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<DownloadListener2> objects = listeners.get(key);
        if (objects != null) {
            objects.remove(listener);
        }

    }

    /**
     * Removes the listener from every group, for a listener that served several keys.
     */
    public void removeListenerFromAll(DownloadListener2 listener){
        Set<Map.Entry<String, List<DownloadListener2>>> set = listeners.entrySet();
        if (set.size()>0){
            for (Map.Entry<String, List<DownloadListener2>> entry:set){
                if (entry!=null){
                    List<DownloadListener2> objects = entry.getValue();
                    if (objects!=null && !objects.isEmpty()){
                        if (objects.contains(listener)){
                            objects.remove(listener);
                        }
                    }
                }
            }
        }
    }

    /**
     * tag must not be null, since equals is called on it; listeners whose tag equals it are
     * collected first and removed in one step. The local list shadows the field of the same name.
     */
    public void removeListenersByTag(final Object tag){
        Set<Map.Entry<String, List<DownloadListener2>>> set = listeners.entrySet();
        if (set.size()>0){
            for (Map.Entry<String, List<DownloadListener2>> entry:set){
                if (entry!=null){
                    List<DownloadListener2> objects = entry.getValue();
                    if (objects!=null && !objects.isEmpty()){
                        List<DownloadListener2> listeners = new ArrayList<>();
                        for (DownloadListener2 object:objects){
                            if (tag.equals(object.getTag())){
                                listeners.add(object);
                            }
                        }
                        objects.removeAll(listeners);
                    }
                }
            }
        }
    }

    /**
     * Returns the live group, not a copy; null for an empty key or a key that was never added.
     */
    public List<DownloadListener2> getListeners(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        return listeners.get(key);
    }
}
