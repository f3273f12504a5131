// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry):
// converts screen points of the map view to coordinates around the map's centre
// (Web-Mercator scale: 2^(18 - zoom) metres per pixel at the equator).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double metersPerPixel = Math.pow(2, 18 - status.zoom);
        double dx = (point.x - status.targetScreen.x) * metersPerPixel;
        double dy = (point.y - status.targetScreen.y) * metersPerPixel;
        double lat = status.target.latitude - Math.toDegrees(dy / 6378137.0);
        double lng = status.target.longitude
                + Math.toDegrees(dx / (6378137.0 * Math.cos(Math.toRadians(status.target.latitude))));
        return new LatLng(lat, lng);
    }
}
