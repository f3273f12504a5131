// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry):
// something added over the map (kept in the map's list; the stand-in draws nothing).
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
