// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry):
// receives each location fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
