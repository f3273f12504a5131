// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry):
// a point of interest: name, address, city and coordinates.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
