// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry):
// the geocoder. A reverse geocode answers from the coordinates given: the address comes from the
// host's android.location.Geocoder when it has one for the point, else the coordinates themselves
// are the address; the POI list holds that one place. Results arrive on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        String name = null;
        String address = null;
        String city = null;
        try {
            android.content.Context context = com.baidu.mapapi.SDKInitializer.getContext();
            if (context != null) {
                List<Address> found = new Geocoder(context).getFromLocation(option.location.latitude, option.location.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    name = a.getFeatureName();
                    city = a.getLocality();
                }
            }
        } catch (Exception ignored) {
            // No geocoder on this host: fall back to the coordinates.
        }
        if (address == null) {
            address = String.format(Locale.US, "%.6f,%.6f", option.location.latitude, option.location.longitude);
        }
        PoiInfo poi = new PoiInfo();
        poi.name = name != null ? name : address;
        poi.address = address;
        poi.city = city;
        poi.location = option.location;
        result.address = address;
        result.poiList = new ArrayList<PoiInfo>();
        result.poiList.add(poi);
        result.error = SearchResult.ERRORNO.NO_ERROR;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
