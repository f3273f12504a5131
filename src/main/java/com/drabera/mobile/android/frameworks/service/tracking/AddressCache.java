/*
 * Process-wide holder for the latest map and web address, with two listener lists. Both addresses
 * live in static fields behind the INSTANCE singleton, and each setter call runs notifyListeners,
 * which does nothing until both addresses are non-null. Once that holds, pending listeners are
 * called once and dropped, while listeners added with addListener are called on every later setter
 * call. hasUsableAddress additionally requires at least one of the two addresses to be flagged
 * valid.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AddressCache {

    private static MapAddress mapAddress;

    private static WebAddress webAddress;

    public static final AddressCache INSTANCE = new AddressCache();

    public final MapAddress getMapAddress() {
        return mapAddress;
    }

    public final void setMapAddress(MapAddress mapAddressBean) {
        AddressCache.mapAddress = mapAddressBean;
        notifyListeners();
    }

    public final WebAddress getWebAddress() {
        return webAddress;
    }

    public final void setWebAddress(WebAddress webAddressBean) {
        AddressCache.webAddress = webAddressBean;
        notifyListeners();
    }

    private AddressCache() {
    }

    // One-shot listeners: notifyListeners clears this list after calling them, and a listener
    // already present by equals is not added twice.
    private static List<AddressChangeListener> pendingListeners = new ArrayList<>();

    // Registers and then tries to notify at once, so a listener added after both addresses have
    // arrived is called right away and removed.
    public final void addPendingListener(AddressChangeListener addressChangeListener) {
        Intrinsics.checkParameterIsNotNull(addressChangeListener, "listener");
        if (!pendingListeners.contains(addressChangeListener)) {
            pendingListeners.add(addressChangeListener);
        }
        notifyListeners();
    }

    // Listeners kept for the life of the process; adding one does not call it until the next
    // setter call.
    private static List<AddressChangeListener> listeners = new ArrayList<>();

    public final void addListener(AddressChangeListener addressChangeListener) {
        Intrinsics.checkParameterIsNotNull(addressChangeListener, "listener");
        if (!listeners.contains(addressChangeListener)) {
            listeners.add(addressChangeListener);
        }
    }

    // Pending listeners are served before the persistent ones, and all receive the same current
    // pair of addresses.
    public final void notifyListeners() {
        if (isReady()) {
            if (!pendingListeners.isEmpty()) {
                for (AddressChangeListener listener : pendingListeners) {
                    listener.onAddressUpdated(mapAddress, webAddress);
                }
                pendingListeners.clear();
            }
            if (!listeners.isEmpty()) {
                for (AddressChangeListener listener : listeners) {
                    listener.onAddressUpdated(mapAddress, webAddress);
                }
            }
        }
    }

    public final boolean isReady() {
        return !(mapAddress == null || webAddress == null);
    }

    // For example, a map address with validMap false and a web address with validWeb true gives
    // true, while either address still null gives false.
    public final boolean hasUsableAddress() {
        return isReady() && (mapAddress.isValidMap() || webAddress.isValidWeb());
    }
}
