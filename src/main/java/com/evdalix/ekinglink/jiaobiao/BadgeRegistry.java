package com.evdalix.ekinglink.jiaobiao;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Badge providers by the tab that shows them (e.g. "WORKING_TAB_ID"). A change of any provider of
 * a tab posts the tab id under the Bus tag "JiaoBiaoShow", so the tab's grid redraws its badges.
 */
public class BadgeRegistry {

    private static BadgeRegistry instance;

    private final Map<String, List<BadgeProvider>> providers = new HashMap<String, List<BadgeProvider>>();
    private final Map<String, BadgeProvider.BadgeListener> tabListeners = new HashMap<String, BadgeProvider.BadgeListener>();

    public static synchronized BadgeRegistry getInstance() {
        if (instance == null) {
            instance = new BadgeRegistry();
        }
        return instance;
    }

    public synchronized void addProvider(String tabId, BadgeProvider provider) {
        List<BadgeProvider> list = providers.get(tabId);
        if (list == null) {
            list = new ArrayList<BadgeProvider>();
            providers.put(tabId, list);
        }
        if (!list.contains(provider)) {
            list.add(provider);
            provider.addListener(listenerFor(tabId));
        }
    }

    public synchronized void removeProvider(String tabId, BadgeProvider provider) {
        List<BadgeProvider> list = providers.get(tabId);
        if (list != null && list.remove(provider)) {
            provider.removeListener(listenerFor(tabId));
        }
    }

    private BadgeProvider.BadgeListener listenerFor(final String tabId) {
        BadgeProvider.BadgeListener listener = tabListeners.get(tabId);
        if (listener == null) {
            listener = new BadgeProvider.BadgeListener() {
                @Override
                public void onChanged(BadgeProvider badge) {
                    EventBus.getDefault().post(tabId, "JiaoBiaoShow");
                }
            };
            tabListeners.put(tabId, listener);
        }
        return listener;
    }
}
