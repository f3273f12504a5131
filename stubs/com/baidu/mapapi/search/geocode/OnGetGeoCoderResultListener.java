// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry):
// receives geocode and reverse-geocode results.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
