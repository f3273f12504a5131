/*
 * Immutable value object for a location tied to an IP address: the ip, six place names from
 * country down to street, an id for each of them, and a validWeb flag. RecordQueue forwards
 * country, area and city when this address is the one used. equals and hashCode cover all fourteen
 * fields in the same order, so equal objects hash alike.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public final class WebAddress {

    private final String ip;
    private final String country;
    private final String area;
    private final String region;
    private final String city;
    private final String county;
    private final String street;
    private final String countryId;
    private final String areaId;
    private final String regionId;
    private final String cityId;
    private final String countyId;
    private final String streetId;
    /**
     * Checked by AddressCache.hasUsableAddress and RecordQueue; while false, RecordQueue does not
     * forward this address.
     */
    private final boolean validWeb;

    public final String getIp() {
        return ip;
    }

    public final String getCountry() {
        return country;
    }

    public final String getArea() {
        return area;
    }

    public final String getRegion() {
        return region;
    }

    public final String getCity() {
        return city;
    }

    public final String getCityId() {
        return cityId;
    }

    public final boolean isValidWeb() {
        return validWeb;
    }

    /**
     * Takes values in field declaration order; all but the last are Strings, so a swapped argument
     * is not caught by the compiler.
     */
    public WebAddress(String ip, String country, String area, String region, String city, String county, String street, String countryId, String areaId, String regionId, String cityId, String countyId, String streetId, boolean validWeb) {

        this.ip = ip;
        this.country = country;
        this.area = area;
        this.region = region;
        this.city = city;
        this.county = county;
        this.street = street;
        this.countryId = countryId;
        this.areaId = areaId;
        this.regionId = regionId;
        this.cityId = cityId;
        this.countyId = countyId;
        this.streetId = streetId;
        this.validWeb = validWeb;
    }

    @Override
    public boolean equals(Object o) {
        // Same rule as MapAddress.equals: the same instance is equal, otherwise the type must
        // match and every field must be equal, with null matching only null.
        if (this != o) {
            if (o instanceof WebAddress) {
                WebAddress other = (WebAddress)o;
                if (Intrinsics.areEqual(this.ip, other.ip) && Intrinsics.areEqual(this.country, other.country) && Intrinsics.areEqual(this.area, other.area) && Intrinsics.areEqual(this.region, other.region) && Intrinsics.areEqual(this.city, other.city) && Intrinsics.areEqual(this.county, other.county) && Intrinsics.areEqual(this.street, other.street) && Intrinsics.areEqual(this.countryId, other.countryId) && Intrinsics.areEqual(this.areaId, other.areaId) && Intrinsics.areEqual(this.regionId, other.regionId) && Intrinsics.areEqual(this.cityId, other.cityId) && Intrinsics.areEqual(this.countyId, other.countyId) && Intrinsics.areEqual(this.streetId, other.streetId) && this.validWeb == other.validWeb) {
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
        // Each field is folded in as result*31 plus its hash, nulls counting as 0, and int
        // overflow wraps silently; for two fields the value is hash(ip)*31 + hash(country) before
        // the rest are folded in.
        int result = this.ip != null ? this.ip.hashCode() : 0;
        result = result * 31 + (this.country != null ? this.country.hashCode() : 0);
        result = result * 31 + (this.area != null ? this.area.hashCode() : 0);
        result = result * 31 + (this.region != null ? this.region.hashCode() : 0);
        result = result * 31 + (this.city != null ? this.city.hashCode() : 0);
        result = result * 31 + (this.county != null ? this.county.hashCode() : 0);
        result = result * 31 + (this.street != null ? this.street.hashCode() : 0);
        result = result * 31 + (this.countryId != null ? this.countryId.hashCode() : 0);
        result = result * 31 + (this.areaId != null ? this.areaId.hashCode() : 0);
        result = result * 31 + (this.regionId != null ? this.regionId.hashCode() : 0);
        result = result * 31 + (this.cityId != null ? this.cityId.hashCode() : 0);
        result = result * 31 + (this.countyId != null ? this.countyId.hashCode() : 0);
        result = result * 31 + (this.streetId != null ? this.streetId.hashCode() : 0);
        int validValue = this.validWeb ? 1 : 0;

        return result * 31 + validValue;
    }

    @Override
    public String toString() {
        // Prints the fields for logging, with the validity flag last.
        return "DeviceWebAddressBean(ip=" + this.ip + ", country=" + this.country + ", area=" + this.area + ", region=" + this.region + ", city=" + this.city + ", county=" + this.county + "" + this.street + ", country_id=" + this.countryId + ", area_id=" + this.areaId + ", region_id=" + this.regionId + ", city_id=" + this.cityId + ", county_id=" + this.countyId + "" + this.streetId + ", validWeb=" + this.validWeb + ")";
    }
}
