/*
 * An Android service that ranges beacons through AltBeacon's BeaconManager and keeps a list of
 * detected beacons, one entry per Bluetooth address. Other components read that list through the
 * binder's getBeaconList. onCreate sets up the parser, region bootstrap, power saver and scan
 * periods, then binds. Ranging starts only in onBeaconServiceConnect, which registers this service
 * as the range notifier. Each ranging callback refreshes the list, and enough consecutive empty
 * scans clear it. The list and counters are static, so they are shared by all instances and
 * outlive any one of them.
 */
package com.evdalix.ekinglink.ibeacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

import com.evdalix.ekinglink.base.Logger2;

public class BeaconService extends Service implements BeaconConsumer, RangeNotifier, org.altbeacon.beacon.startup.BootstrapNotifier {

    /**
     * synchronizedList does not guard iteration, so getBeaconList and updateBeaconList lock on the
     * list object itself.
     */
    private static List<Beacon> detectedBeacons = Collections.synchronizedList(new ArrayList<Beacon>());
    private BeaconManager beaconManager;
    private org.altbeacon.beacon.startup.RegionBootstrap startupMonitor;
    private BackgroundPowerSaver powerSaver;
    private boolean beaconVisible = false;
    /**
     * The list is cleared only when emptyScanCount exceeds this value, that is, on the 11th empty
     * callback in a row.
     */
    private static int maxEmptyScans = 10;
    private static int emptyScanCount = 0;
    private static int pendingCount = 0;
    BeaconAidlInterface.Stub binder = new BeaconAidlInterface.Stub() {
        @Override
        public List<BeaconAidlBean> getBeaconList() {
            // A new list is built while holding the lock, so ranging updates cannot change
            // detectedBeacons during the loop.
            List<BeaconAidlBean> list = new ArrayList<>();
            synchronized (detectedBeacons) {
                for (Beacon beacon : detectedBeacons) {
                    list.add(new BeaconAidlBean(beacon));
                }
            }
            return list;
        }
    };
    /**
     * Null identifiers make this region match any beacon.
     */
    Region rangingRegion = new Region("myRangingUniqueId", null, null, null);

    private void showBeaconState() {
        Logger2.debug("show beacon");
    }

    private void hideBeaconState() {
        Logger2.debug("unshow beacon");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BeaconManager.setDebug(true);
        beaconManager = BeaconManager.getInstanceForApplication(this);

        // The default parsers are cleared so only the layout below is recognised.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        Region region = new Region("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", null, null, null);

        // Region callbacks arrive at this service as BootstrapNotifier, whose three methods here
        // are empty.
        startupMonitor = new org.altbeacon.beacon.startup.RegionBootstrap(this, region);
        powerSaver = new BackgroundPowerSaver(this);

        // Scan periods are set before bind so the manager uses them from the start: 5000 ms of
        // scanning, then 15000 ms between scans.
        setScanPeriods();
        beaconManager.bind(this);
    }

    private void setScanPeriods() {
        beaconManager.setForegroundScanPeriod(5000l);
        beaconManager.setForegroundBetweenScanPeriod(15000l);
    }

    @Override
    public void onDestroy() {
        if (beaconManager != null) {
            // The notifier is removed before teardown so no range callbacks arrive mid-destroy;
            // failures are only logged so super.onDestroy still runs.
            beaconManager.removeRangeNotifier(this);
            try {
                Log.e("beacon", "ondestory stop");
                beaconManager.stopRangingBeaconsInRegion(rangingRegion);
                beaconManager.removeAllMonitorNotifiers();
                beaconManager.unbind(this);
            } catch (Exception e) {
                Log.e("beacon", e.toString());
            }
        }

        // The list is static, so it must be emptied here or stale beacons would outlive the
        // service.
        detectedBeacons.clear();

        super.onDestroy();
    }

    @Override
    public void onBeaconServiceConnect() {
        // Ranging needs the service connection; a RemoteException from starting it is only printed
        // and ranging does not start.
        beaconManager.addRangeNotifier(this);
        try {
            beaconManager.startRangingBeaconsInRegion(rangingRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didEnterRegion(Region region) {

    }

    @Override
    public void didExitRegion(Region region) {

    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        List<Beacon> list = new ArrayList<>();
        for (Beacon beacon : collection) {
            list.add(beacon);
            Log.e("interesting", beacon.getBluetoothAddress() + " " + beacon.getRssi());
        }
        // Any non-empty scan resets the counter, so only an unbroken run of empty scans counts.
        if (list.size() == 0) {
            emptyScanCount++;
        } else {
            emptyScanCount = 0;
        }

        for (Beacon beacon : list) {
            updateBeaconList(beacon);
        }

        // Example: ten empty scans bring the count to 10 and nothing happens; the 11th brings it
        // to 11, which clears the list and resets the counter.
        if (emptyScanCount > maxEmptyScans) {
            detectedBeacons.clear();
            emptyScanCount = 0;
            hideBeaconState();
            beaconVisible = false;
        }

        // Checked after the possible clear, so an empty scan that does not reach the limit leaves
        // earlier beacons in place and still counts as visible.
        if (detectedBeacons.size() != 0) {
            showBeaconState();
            beaconVisible = true;
        }
    }

    private void updateBeaconList(Beacon beacon) {
        // Entries are matched on getBluetoothAddress(). A match is replaced and moved to the end.
        // add runs before remove(i), and because add appends, index i still points to the old
        // entry. For example, [A,B,C] with a new B gives [A,C,B'].
        synchronized (detectedBeacons) {
            for (int i = 0; i < detectedBeacons.size(); i++) {
                if (detectedBeacons.get(i).getBluetoothAddress().equals(beacon.getBluetoothAddress())) {
                    detectedBeacons.add(beacon);
                    detectedBeacons.remove(i);
                    return;
                }
            }
            detectedBeacons.add(beacon);
        }
    }
}
