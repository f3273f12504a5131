// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry):
// one location fix: result type, coordinates, accuracy, time and address parts.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    public static final int GPS_ACCURACY_UNKNOWN = 0;
    public static final int GPS_ACCURACY_GOOD = 1;
    public static final int GPS_ACCURACY_BAD = 3;

    public static final int USER_INDOOR_UNKNOW = -1;

    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private float radius;
    private String time;
    private int gpsAccuracyStatus = GPS_ACCURACY_UNKNOWN;
    private String country;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String addrStr;

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public int getGpsAccuracyStatus() { return gpsAccuracyStatus; }
    public void setGpsAccuracyStatus(int status) { this.gpsAccuracyStatus = status; }
    /** Indoor/outdoor is not known to this stand-in. */
    public int getUserIndoorState() { return USER_INDOOR_UNKNOW; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getAddrStr() { return addrStr; }

    /** Sets the address parts (as a reverse geocoder gives them). */
    public void setAddress(String country, String province, String city, String cityCode, String district, String addrStr) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.addrStr = addrStr;
    }
}
