package com.evdalix.ekinglink.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.ibeacon.BeaconAidlBean;
import com.evdalix.ekinglink.ibeacon.BeaconAidlInterface;
import com.evdalix.ekinglink.ibeacon.BeaconService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/** J8: the beacons a ranging scan sees are listed to the service's callers over its binder. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BeaconTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void rangedBeaconsReachTheCaller() throws Exception {
        host.app();
        ServiceController<BeaconService> c = Robolectric.buildService(BeaconService.class, new Intent(host.app(), BeaconService.class));
        BeaconService service = c.create().get();
        try {
            // the caller (IBeaconPlugin) binds and reads the list through the AIDL interface
            BeaconAidlInterface caller = BeaconAidlInterface.Stub.asInterface(service.onBind(new Intent()));
            Beacon a = beacon("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", "10", "1", "11:22:33:44:55:66", -60);
            Beacon b = beacon("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", "10", "2", "11:22:33:44:55:77", -70);
            Region all = new Region("myRangingUniqueId", null, null, null);
            service.didRangeBeaconsInRegion(Arrays.asList(a, b), all);
            // a seen again with a new signal replaces its old entry
            Beacon a2 = beacon("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", "10", "1", "11:22:33:44:55:66", -50);
            service.didRangeBeaconsInRegion(Arrays.asList(a2), all);
            List<BeaconAidlBean> seen = caller.getBeaconList();
            assertEquals(2, seen.size());
            assertEquals("11:22:33:44:55:77", seen.get(0).getBeacon().getBluetoothAddress());
            assertEquals(-50, seen.get(1).getBeacon().getRssi());
        } finally {
            c.destroy();
        }
    }

    /** A caller reads the list while scans come in: each read is a whole list, every beacon in it once. */
    @Test
    public void listReadWhileScansArrive() throws Exception {
        host.app();
        ServiceController<BeaconService> c = Robolectric.buildService(BeaconService.class, new Intent(host.app(), BeaconService.class));
        BeaconService service = c.create().get();
        try {
            BeaconAidlInterface caller = BeaconAidlInterface.Stub.asInterface(service.onBind(new Intent()));
            List<Beacon> near = new ArrayList<>();
            for (int i = 10; i < 30; i++) {
                near.add(beacon("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", "10", String.valueOf(i), "11:22:33:44:55:" + i, -60));
            }
            Region all = new Region("myRangingUniqueId", null, null, null);
            service.didRangeBeaconsInRegion(near, all);
            AtomicInteger reads = new AtomicInteger();
            // the caller's thread (IBeaconPlugin answers a page from the web view's bridge thread)
            FutureTask<Void> reader = new FutureTask<>(() -> {
                while (reads.incrementAndGet() < 2000) {
                    assertEquals(near.size(), caller.getBeaconList().size());
                }
                return null;
            });
            new Thread(reader).start();
            // each scan sees the same beacons again
            while (!reader.isDone()) {
                service.didRangeBeaconsInRegion(near, all);
            }
            reader.get();
        } finally {
            c.destroy();
        }
    }

    private static Beacon beacon(String uuid, String major, String minor, String mac, int rssi) {
        return new Beacon.Builder().setId1(uuid).setId2(major).setId3(minor).setBluetoothAddress(mac).setRssi(rssi)
                .setTxPower(-59).build();
    }
}
