/*
 * Handles a "seekingDevice" action by reporting nearby beacons taken from a bound background
 * service. executeOpenBlueTooth checks Bluetooth support, enabled state and location permission.
 * When all three pass, it stores the callback and either reports right away (service already
 * connected) or binds the service, whose connection callback then reports. reportBeaconList builds
 * one reply holding a status and a device array. It sends that reply to the current callback and
 * to every earlier callback queued while a request was outstanding. A Bluetooth state receiver
 * rebinds the service when Bluetooth turns on and unbinds it when it starts turning off; onDestroy
 * unbinds and unregisters.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evdalix.ekinglink.ibeacon.BeaconAidlBean;
import com.evdalix.ekinglink.ibeacon.BeaconAidlInterface;
import com.evdalix.ekinglink.ibeacon.BeaconService;
import com.evdalix.ekinglink.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBeaconPlugin extends com.evdalix.cordova.plugin.IBeaconPlugin {

    private CallbackContext beaconCallbackContext;
    /**
     * Holds callbacks displaced by a newer request; each is answered with the same reply in
     * reportBeaconList and then cleared. Access happens under the lock on this.
     */
    private final List<CallbackContext> pendingCallbackContexts = new ArrayList<>();

    /**
     * Written by the connection callbacks outside the lock; volatile makes the latest value
     * visible to executeOpenBlueTooth and reportBeaconList.
     */
    private volatile BeaconAidlInterface mBeaconAidlInterface;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBeaconAidlInterface = BeaconAidlInterface.Stub.asInterface(service);
            // Answers the request that was waiting for the bind to finish.
            reportBeaconList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the interface null, the next request binds again through startService.
            mBeaconAidlInterface = null;
        }
    };

    private BluetoothStateReceiver mBluetoothReceiver;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "seekingDevice":
                return executeOpenBlueTooth(args,callbackContext);
            default: break;
        }
        return super.execute(action, args,callbackContext);
    }

    private boolean executeOpenBlueTooth(JSONArray args, CallbackContext callbackContext) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        if (BluetoothUtils.isSupported()) {
            if (BluetoothUtils.isEnabled()) {
                if(BluetoothUtils.hasLocationPermission(cordova.getActivity())){
                    synchronized (this) {
                        // An earlier callback still waiting is queued rather than dropped, so both
                        // get the eventual reply.
                        if (this.beaconCallbackContext != null) {
                            pendingCallbackContexts.add(this.beaconCallbackContext);
                        }
                        this.beaconCallbackContext = callbackContext;
                        if (mBeaconAidlInterface != null) {
                            reportBeaconList();
                        }else {
                            // Binding is asynchronous; the reply is sent later from
                            // onServiceConnected.
                            startService(cordova.getActivity());
                        }
                    }
                    // Returns without replying; the callback is answered by reportBeaconList.
                    return true;
                }else{
                    jsonObject.put("result", 0);
                    jsonObject.put("message", "手机定位权限禁止");
                    // The permission request is only started here; this call still gets an
                    // immediate result-0 reply below.
                    BluetoothUtils.requestLocationPermission(cordova.getActivity());
                }
            } else {
                jsonObject.put("result", -1001);
                jsonObject.put("message", "蓝牙设备没开启");
            }

            // Reached only after a failed check on a device that supports Bluetooth (disabled, or
            // permission missing), and the receiver is registered at most once.
            if(mBluetoothReceiver==null) {
                mBluetoothReceiver = new BluetoothStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                cordova.getActivity().registerReceiver(mBluetoothReceiver, filter);
            }
        } else {
            jsonObject.put("result", 0);
            jsonObject.put("message", "手机不支持蓝牙");
        }
        // Immediate reply for the failure cases; the success path returned earlier.
        callbackContext.success(jsonObject);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("beacon","stop");

        // stopService swallows the exception from unbinding a connection that was never bound.
        stopService(cordova.getActivity());
        try{
            if(mBluetoothReceiver!= null){
                cordova.getActivity().unregisterReceiver(mBluetoothReceiver);
                mBluetoothReceiver = null;
            }
        }catch(Exception e){

        }
    }

    private synchronized void reportBeaconList() {
        // Without a stored callback or a connected service nothing is sent, and in either case the
        // callback field is reset at the end.
        if (beaconCallbackContext != null && mBeaconAidlInterface!= null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Status is checked again because Bluetooth or permission may have changed between
                // the request and the bind.
                if (BluetoothUtils.isSupported()) {
                    if (BluetoothUtils.isEnabled()) {
                        if(BluetoothUtils.hasLocationPermission(cordova.getActivity())){
                            jsonObject.put("result", 1);
                            jsonObject.put("message", "成功");
                        }else{
                            jsonObject.put("result", 0);
                            jsonObject.put("message", "手机定位权限禁止");
                        }
                    } else {
                        jsonObject.put("result", -1001);
                        jsonObject.put("message", "蓝牙设备没开启");
                    }
                } else {
                    jsonObject.put("result", 0);
                    jsonObject.put("message", "手机不支持蓝牙");
                }

                // A remote call; an exception here or in the loop jumps to the empty catch, and
                // the reply still goes out with the fields put so far, for example a status
                // without "devices".
                List<BeaconAidlBean> beaconList = this.mBeaconAidlInterface.getBeaconList();

                JSONArray deviceArray = new JSONArray();

                for (BeaconAidlBean beacon : beaconList) {

                    JSONObject jsonObjectBeacon = new JSONObject();

                    //iBeacon
                    jsonObjectBeacon.put("uuid",beacon.getBeacon().getId1().toString());
                    // Major and minor are sent as integers, and the uuid as the string form of the
                    // first identifier.
                    jsonObjectBeacon.put("major", beacon.getBeacon().getId2().toInt());
                    jsonObjectBeacon.put("minor", beacon.getBeacon().getId3().toInt());
                    jsonObjectBeacon.put("rssi",beacon.getBeacon().getRssi());

                    deviceArray.put(jsonObjectBeacon);
                }
                jsonObject.put("devices",deviceArray);
            } catch (Exception e) {

            }

            beaconCallbackContext.success(jsonObject);
            // Queued callbacks receive the identical reply object.
            for (CallbackContext pending : pendingCallbackContexts) {
                pending.success(jsonObject);
            }
            pendingCallbackContexts.clear();

        }
        beaconCallbackContext = null;

    }

    private void startService(Context mContext) {
        Intent intent = new Intent(mContext, BeaconService.class);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopService(Context mContext) {
        try {
            mContext.unbindService(mConnection);
        } catch (Exception e) {
        }
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            startService(cordova.getActivity());
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            stopService(cordova.getActivity());
                            break;
                    }
                    break;
            }
        }

    }
}
