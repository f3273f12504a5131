/*
 * Adds an "openLocationPage" action that opens a location-info activity, and adds permission and
 * provider checks in front of the inherited location request. startGetLocation stores the
 * callback. It replies with result -1001 at once when location permission is missing or when
 * neither the GPS nor the network provider is on. Otherwise it answers from the cached last
 * location, or it starts a repeating location request. stopGetLocation clears the callback and
 * stops only a request this plugin started. onReceiveLocation may show an app-settings prompt
 * before passing each location to the superclass.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.evdalix.cordova.plugin.PhonePlugin;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_GetLocationInfo;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.location.LocationManager2;
import com.evdalix.ekinglink.util.PermissionGroups;
import com.yanzhenjie.permission.AndPermission;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoudouPhonePlugin extends PhonePlugin {
    /**
     * Static, so once the GPS prompt has been shown it is not shown again by any instance until
     * the process restarts; the app-settings prompt below follows the same rule.
     */
    private static boolean isShowGpsSetting;
    private static boolean isShowAPPPermissionSetting;

    /**
     * True only while a location request started by this plugin is running, so stopGetLocation
     * calls stopLocation only for requests it owns.
     */
    private boolean isGetLocation=false;

    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
        if (action.equals("openLocationPage")) {
            // The plugin is passed as the result target, so the activity's result comes back to
            // this plugin with request code 1400.
            this.mOpenLocationPageCallbackContext = callbackContext;
            Intent intent = new Intent(cordova.getActivity(), ACT_GetLocationInfo.class);
            cordova.startActivityForResult(this, intent, 1400);
            return true;
        }

        return super.execute(action, args, callbackContext);

    }


    @Override
    protected void startGetLocation(CallbackContext ctx) {
        // With location permission missing, the final else branch replies -1001 on ctx without
        // touching the callback field.
        if (AndPermission.hasPermissions(cordova.getActivity(), PermissionGroups.locationPermissions)) {
            this.mGetLocationCallbackContext = ctx;

            LocationManager systemService = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
            // If the system service is null, the provider checks are skipped and the code goes
            // straight to the location lookup.
            if (systemService != null) {
                boolean gps = systemService.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network = systemService.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // The empty branch is intentional: with either provider on, execution continues to
                // the location lookup below.
                if (gps || network) {

                }else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", -1001);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!isShowGpsSetting){
                        new MaterialDialog.Builder(cordova.getActivity()).title(R.string.permission_setting_title).autoDismiss(true)
                                .content(cordova.getActivity().getString(R.string.lightapp_open_gps))
                                .negativeText(R.string.common_cancel).positiveText(R.string.common_sure)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        cordova.getActivity().startActivity(intent);
                                    }
                                }).show();
                        isShowGpsSetting = true;
                    }

                    // The -1001 reply is sent without waiting for the dialog, so the caller never
                    // depends on the user's choice; stopGetLocation then clears the stored
                    // callback.
                    mGetLocationCallbackContext.success(jsonObject);
                    stopGetLocation();
                    return;
                }
            }

            //位置服务开启 才刷新位置
            BDLocation lastLocation = LocationManager2.getInstance().getLastLocation();
            // A cached location is answered immediately through onReceiveLocation, and no client
            // request is started.
            if(lastLocation != null){
                onReceiveLocation(lastLocation);
            }else{
                // The flag is set before starting, so a later stopGetLocation knows to stop this
                // request.
                isGetLocation=true;
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                option.setCoorType("bd09ll");
                // A 3000 ms scan span keeps updates arriving every three seconds until
                // stopGetLocation calls stopLocation.
                option.setScanSpan(3000);
                option.setIsNeedAddress(true);
                option.setLocationNotify(false);
                option.setIgnoreKillProcess(false);
                LocationManager2.getInstance().startLocation(option,this);
            }

        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1001);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ctx.success(jsonObject);
            stopGetLocation();
        }
    }


    @Override
    protected void stopGetLocation() {
        mGetLocationCallbackContext = null;
        if(isGetLocation){
            LocationManager2.getInstance().stopLocation(true,this);
            isGetLocation = false;
        }
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only a location whose type code equals 167 shows the app-settings prompt, and only once
        // per process; every location is still passed on to the superclass.
        if (location.getLocType() == 167 && !isShowAPPPermissionSetting) {
            new MaterialDialog.Builder(cordova.getActivity()).title(R.string.permission_setting_title).autoDismiss(true)
                    .content(cordova.getActivity().getString(R.string.lightapp_open_setting))
                    .negativeText(R.string.common_cancel).positiveText(R.string.common_sure)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                      DialogAction dialogAction) {
                            AppSettings.openAppSettings(cordova.getActivity());
                        }
                    }).show();
            isShowAPPPermissionSetting = true;
        }
        super.onReceiveLocation(location);
    }
}
