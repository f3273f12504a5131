/*
 * Immutable value object for a location: country, province, city, coordinates held as strings, and
 * a validMap flag. equals compares all six fields with null-safe checks, and hashCode folds the
 * same fields with the factor 31, so equal objects hash alike. AddressCache and RecordQueue read
 * the validMap flag to decide whether this address may be forwarded.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public final class MapAddress {

    private final String country;
    private final String province;
    private final String city;
    private final String longitude;
    private final String latitude;
    /**
     * Checked by AddressCache.hasUsableAddress and RecordQueue before the place fields and
     * coordinates are used.
     */
    private final boolean validMap;

    public final String getCountry() {
        return country;
    }

    public final String getProvince() {
        return province;
    }

    public final String getCity() {
        return city;
    }

    public final String getLongitude() {
        return longitude;
    }

    public final String getLatitude() {
        return latitude;
    }

    public final boolean isValidMap() {
        return validMap;
    }

    public MapAddress(String country, String province, String city, String longitude, String latitude, boolean validMap) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
        this.validMap = validMap;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once; otherwise the other object must be a MapAddress with
        // every field equal, a null field matching only another null.
        if (this != o) {
            if (o instanceof MapAddress) {
                MapAddress other = (MapAddress) o;
                if (Intrinsics.areEqual(this.country, other.country) && Intrinsics.areEqual(this.province, other.province) && Intrinsics.areEqual(this.city, other.city) && Intrinsics.areEqual(this.longitude, other.longitude) && Intrinsics.areEqual(this.latitude, other.latitude) && this.validMap == other.validMap) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0; with all strings null and validMap true the result is
        // ((((0*31+0)*31+0)*31+0)*31+0)*31+1, which is 1.
        int result = this.country != null ? this.country.hashCode() : 0;
        result = result * 31 + (this.province != null ? this.province.hashCode() : 0);
        result = result * 31 + (this.city != null ? this.city.hashCode() : 0);
        result = result * 31 + (this.longitude != null ? this.longitude.hashCode() : 0);
        result = result * 31 + (this.latitude != null ? this.latitude.hashCode() : 0);
        int validValue = this.validMap ? 1 : 0;

        return result * 31 + validValue;
    }

    @Override
    public String toString() {
        // Prints every field, so two unequal instances can be told apart in logs.
        return "DeviceMapAddressBean(country=" + this.country + ", province=" + this.province + ", city=" + this.city + ", longitude=" + this.longitude + ", latitude=" + this.latitude + ", validMap=" + this.validMap + ")";
    }
}
