// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry):
// the options of a LocationClient: mode, coordinate type, scan interval (0 or <1000 ms = once), address.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean locationNotify;
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;
    boolean enableSimulateGps;
    int autoNotifyMaxInterval;
    int autoNotifyMinDistance;
    int autoNotifyMinTimeInterval;

    public void setLocationMode(LocationMode mode) { this.locationMode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public int getScanSpan() { return scanSpan; }
    public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }
    public void setLocationNotify(boolean notify) { this.locationNotify = notify; }
    public void setIsNeedLocationDescribe(boolean need) { this.isNeedLocationDescribe = need; }
    public void setIsNeedLocationPoiList(boolean need) { this.isNeedLocationPoiList = need; }
    public void setIgnoreKillProcess(boolean ignore) { this.ignoreKillProcess = ignore; }
    public void SetIgnoreCacheException(boolean ignore) { this.ignoreCacheException = ignore; }
    public void setEnableSimulateGps(boolean enable) { this.enableSimulateGps = enable; }

    /** Notify when moved at least minDistance metres, no more often than minTimeInterval ms, at least every maxInterval ms. */
    public void setOpenAutoNotifyMode(int maxInterval, int minDistance, int minTimeInterval) {
        this.autoNotifyMaxInterval = maxInterval;
        this.autoNotifyMinDistance = minDistance;
        this.autoNotifyMinTimeInterval = minTimeInterval;
    }
}
