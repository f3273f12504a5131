/*
 * Listens to LocationManager2's fixes and reports the user's device and address to the
 * ReceiveDynamicInfo service. It reports only when the network is ready and a user account is set.
 * Reports are thinned by distance: a fix within 500 m of the last reported one is dropped. Each
 * accepted fix waits for the address cache to deliver map and web addresses, then builds one JSON
 * record from both and sends it. startReporting and stopReporting attach and detach this listener
 * and clear the reference point.
 */
package com.evdalix.ekinglink.location;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.mobile.android.frameworks.service.tracking.AddressCache;
import com.drabera.mobile.android.frameworks.service.tracking.AddressChangeListener;
import com.drabera.mobile.android.frameworks.service.tracking.MapAddress;
import com.drabera.mobile.android.frameworks.service.tracking.WebAddress;
import com.im.cache.ImConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定位上报器。
 */
public class LocationReporter implements BDLocationListener {
    // 单例实例
    private static LocationReporter instance;
    // 位置记录
    private BDLocation lastLocation;

    /**
     * 获得单例实例
     */
    public static LocationReporter getInstance() {
        if (instance == null) {
            instance = new LocationReporter();
        }
        return instance;
    }

    /**
     * 开始接收定位并上报
     */
    public void startReporting() {
        // Cleared so the first usable fix after starting is always reported. Passing false means
        // the cached fix is not replayed.
        lastLocation = null;
        LocationManager2.getInstance().addListener(this, false);
    }

    /**
     * 停止接收定位
     */
    public void stopReporting() {
        LocationManager2.getInstance().removeListener(this);
        lastLocation = null;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // These checks run before lastLocation is updated, so a dropped fix does not move the
        // reference point.
        if (!LoginState.isNetworkReady()) {
            return;
        }

        if (TextUtils.isEmpty(UserSession.getCurrentUserAccount())) {
            return;
        }

        // 首次上报，或距离上次上报位置大于500米时，才上报dynamicInfo
        LatLng curLatLng = toLatLng(location);
        // toLatLng gives null for a missing or failed fix, so every fix passes straight through
        // until a usable one has been reported. Example: with the last report at A, a fix 300 m
        // away returns here and A stays the reference. A later fix 600 m from A is reported and
        // becomes the new reference.
        LatLng lastLatLng = toLatLng(lastLocation);
        if (lastLatLng != null) {
            double distance = DistanceUtil.getDistance(curLatLng, lastLatLng);
            if (distance <= 500) {
                return;
            }
        }
        // The reference moves here, before the address arrives or the request is sent.
        lastLocation = location;

        // 上报dynamicInfo
        AddressCache.INSTANCE.addListener(new AddressChangeListener() {
            @Override
            public void onAddressUpdated(MapAddress mapAddr, WebAddress webAddr) {
                try {
                    JSONArray array = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("Account", UserSession.getCurrentUserAccount());
                    json.put("DeviceType", ImConfig.deviceType.getCode() + "");
                    json.put("DeviceID", AppInfoProvider.getInstance().getDeviceId(MainApplication.getInstance()));
                    // The web address fields and IP are used only when the web address is valid;
                    // coordinates are left empty on this path.
                    if (webAddr != null && webAddr.isValidWeb()) {
                        json.put("Country", webAddr.getCountry());
                        json.put("Province", webAddr.getRegion());
                        json.put("City", webAddr.getCity());
                        json.put("CityCode", webAddr.getCityId());
                        json.put("District", webAddr.getArea());
                        json.put("Address", webAddr.getCountry() + webAddr.getRegion() + webAddr.getCity()
                                + webAddr.getArea());
                        json.put("Longitude", "");
                        json.put("Latitude", "");
                        // 只有此种情况下才上传IP
                        json.put("IP", webAddr.getIp());
                    } else {
                        json.put("IP", "");
                    }
                    // 地址要上传百度解析结果
                    if (location != null && !TextUtils.isEmpty(location.getCity())) {
                        json.put("Country", location.getCountry());
                        json.put("Province", location.getProvince());
                        json.put("City", location.getCity());
                        if (!TextUtils.isEmpty(location.getCityCode())) {
                            json.put("CityCode", location.getCityCode());
                        }
                        if (!TextUtils.isEmpty(location.getDistrict())) {
                            json.put("District", location.getDistrict());
                        }
                        if (!TextUtils.isEmpty(location.getAddrStr())) {
                            json.put("Address", location.getAddrStr());
                        }
                        json.put("Longitude", location.getLongitude() + "");
                        json.put("Latitude", location.getLatitude() + "");
                    }

                    array.put(json);
                    // Sent as a one-element JSON array string, wrapped by DeviceUtils.wrapCdata,
                    // under the single parameter "jsons"; the reply and events are ignored.
                    NetRequest.create("ReceiveDynamicInfo")
                            .addParams(new String[]{"jsons"}, new String[]{DeviceUtils.wrapCdata(array.toString())})
                            .execute(MainApplication.getInstance(), false, new MessageListener() {
                                @Override
                                public void onMessage(String data) {
                                }

                                @Override
                                public void onEvent(String code, String name, String message) {
                                }
                            });
                } catch (Exception e) {
                }
            }
        });
    }

    public LatLng toLatLng(BDLocation bdLocation) {
        LatLng latLng = null;
        // Accepts the same three fix types that LocationManager2 treats as usable. LatLng takes
        // latitude first.
        if (bdLocation != null && (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                || bdLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
            latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        }
        return latLng;
    }
}
