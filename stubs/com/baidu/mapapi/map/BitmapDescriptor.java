// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry):
// an icon for an overlay: the drawable resource id it came from.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
