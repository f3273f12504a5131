/*
 * Receives the current map and web address each time AddressCache notifies after both are known.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

public interface AddressChangeListener {
    void onAddressUpdated(MapAddress mapAddress, WebAddress webAddress);
}
