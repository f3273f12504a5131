/*
 * Holds record ids until a usable address is known, then forwards each with that address to
 * GKNetWorkUtil.updateLoginInfo. Records move between two static lists, pendingRecords for those
 * ready to send and deferredRecords for those waiting. enqueueRecord adds a record and calls
 * flushRecords, which consults AddressCache; onAddressUpdated only moves records between the lists
 * according to the new addresses and sends nothing itself.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

import android.content.Context;

import com.evdalix.net.util.DeviceUtils;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("Unused, WeakerAccess")
public final class RecordQueue implements AddressChangeListener {

    public static final RecordQueue INSTANCE = new RecordQueue();

    private RecordQueue() {
    }

    /**
     * Records parked while no valid address is available.
     */
    private static final ArrayList<RecordAddressBean> deferredRecords = new ArrayList<RecordAddressBean>();

    /**
     * Records to be sent on the next flush; emptied once they have been sent.
     */
    private static final ArrayList<RecordAddressBean> pendingRecords = new ArrayList<RecordAddressBean>();

    public final void enqueueRecord(Context context, String recordId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(recordId, "recordId");
        String networkType = DeviceUtils.getNetworkType(context);
        // Only the id and the network type captured now are filled in; the address is read from
        // AddressCache at send time, so a record sent later uses the address current then.
        RecordAddressBean record = new RecordAddressBean(recordId, "", "", "", "", "", networkType);
        pendingRecords.add(record);
        this.flushRecords(context);
    }

    @Override
    public void onAddressUpdated(MapAddress mapAddressBean, WebAddress webAddressBean) {
        Intrinsics.checkParameterIsNotNull(mapAddressBean, "mapAddressBean");
        Intrinsics.checkParameterIsNotNull(webAddressBean, "webAddressBean");
        // With both addresses invalid, pending records are parked; otherwise parked records become
        // pending and go out on the next enqueueRecord.
        if (!mapAddressBean.isValidMap() && !webAddressBean.isValidWeb()) {
            deferredRecords.addAll(pendingRecords);
            pendingRecords.clear();
        } else {
            pendingRecords.addAll(deferredRecords);
            deferredRecords.clear();
        }

    }

    /**
     * The lists are first balanced by hasUsableAddress, so pendingRecords is non-empty below only
     * when both addresses exist and one is valid; one of the two branches then sends every record
     * and clears the list.
     */
    private final void flushRecords(Context context) {
        if (AddressCache.INSTANCE.hasUsableAddress()) {
            pendingRecords.addAll(deferredRecords);
            deferredRecords.clear();
        } else {
            deferredRecords.addAll(pendingRecords);
            pendingRecords.clear();
        }

        if (!pendingRecords.isEmpty()) {
            MapAddress mapAddress = AddressCache.INSTANCE.getMapAddress();
            WebAddress webAddress = AddressCache.INSTANCE.getWebAddress();
            // The map address wins when both are valid and supplies coordinates; the web branch
            // sends area in the province position and empty coordinates.
            if (mapAddress != null && mapAddress.isValidMap()) {
                for (RecordAddressBean item : pendingRecords) {
                    GKNetWorkUtil.getInstance(context).updateLoginInfo(item.getRecordId(), mapAddress.getCountry(), mapAddress.getProvince(), mapAddress.getCity(), mapAddress.getLongitude(), mapAddress.getLatitude(), item.getNetWorkType(), null);
                }
                pendingRecords.clear();
            } else if (webAddress != null && webAddress.isValidWeb()) {
                for (RecordAddressBean item : pendingRecords) {
                    GKNetWorkUtil.getInstance(context).updateLoginInfo(item.getRecordId(), webAddress.getCountry(), webAddress.getArea(), webAddress.getCity(), "", "", item.getNetWorkType(), null);
                }
                pendingRecords.clear();
            }

        }
    }
}
