/*
 * Holds one tracked event's id, country, province, city, coordinates and network type as immutable
 * strings, with equals, hashCode and toString computed over all seven fields. Only the id and
 * network type have getters; the other fields are reachable only through toString and equals. The
 * no-argument constructor goes through a bit-mask constructor that fills every field with an empty
 * string.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RecordAddressBean {
    private final String recordId;
    private final String country;
    private final String province;
    private final String city;
    private final String longitude;
    private final String latitude;
    private final String netWorkType;

    /**
     * 事件编号
     */
    public final String getRecordId() {
        return this.recordId;
    }

    /**
     * 当前网络状态
     */
    public final String getNetWorkType() {
        return this.netWorkType;
    }

    /**
     * Stores the values as given, nulls included; equals treats two nulls as equal and hashCode
     * counts a null as 0.
     */
    public RecordAddressBean(String reccordId, String country, String province, String city, String longitude, String latitude, String netWorkType) {
        this.recordId = reccordId;
        this.country = country;
        this.province = province;
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
        this.netWorkType = netWorkType;
    }

    public RecordAddressBean() {
        // 127 has bits 1 through 64 all set, so all seven fields become "".
        this((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 127, (DefaultConstructorMarker) null);
    }

    /**
     * Each set bit of mask replaces the matching parameter with "" (1 recordId, 2 country, 4
     * province, 8 city, 16 longitude, 32 latitude, 64 netWorkType); mask 5 replaces recordId and
     * province and keeps the rest. The marker argument is not read.
     */
    public RecordAddressBean(String reccordId, String country, String province, String city, String longitude, String latitude, String netWorkType, int mask, DefaultConstructorMarker defaultMarker) {
        this((mask & 1) != 0 ? "" : reccordId,
                (mask & 2) != 0 ? "" : country,
                (mask & 4) != 0 ? "" : province,
                (mask & 8) != 0 ? "" : city,
                (mask & 16) != 0 ? "" : longitude,
                (mask & 32) != 0 ? "" : latitude,
                (mask & 64) != 0 ? "" : netWorkType);
    }

    @Override
    public String toString() {
        // The text labels the id field reccordId.
        return "RecordAddressBean(reccordId=" + this.recordId + ", country=" + this.country + ", province=" + this.province + ", city=" + this.city + ", longitude=" + this.longitude + ", latitude=" + this.latitude + ", netWorkType=" + this.netWorkType + ")";
    }

    @Override
    public int hashCode() {
        String value = this.recordId;
        // Folds the fields in declaration order as result times 31 plus the next hash, with null
        // as 0; a bean built with no arguments has only "" fields, each hashing to 0, so its hash
        // is 0.
        int result = (value != null?value.hashCode():0) * 31;
        value = this.country;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.province;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.city;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.longitude;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.latitude;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.netWorkType;
        return result + (value != null?value.hashCode():0);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once; otherwise the other object must be a
        // RecordAddressBean whose seven fields all match under Intrinsics.areEqual, which treats
        // two nulls as equal.
        if(this != other) {
            if(other instanceof RecordAddressBean) {
                RecordAddressBean bean = (RecordAddressBean)other;
                if(Intrinsics.areEqual(this.recordId, bean.recordId) && Intrinsics.areEqual(this.country, bean.country) && Intrinsics.areEqual(this.province, bean.province) && Intrinsics.areEqual(this.city, bean.city) && Intrinsics.areEqual(this.longitude, bean.longitude) && Intrinsics.areEqual(this.latitude, bean.latitude) && Intrinsics.areEqual(this.netWorkType, bean.netWorkType)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
