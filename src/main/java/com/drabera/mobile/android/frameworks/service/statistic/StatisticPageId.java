/*
 * Immutable value that links a page object to its pageId, type, lightAppId and lightAppVersion.
 * The masked constructor replaces chosen arguments with defaults, and the no-argument constructor
 * uses it to default all five. Equality, hash code and string form cover all five fields, and page
 * takes part through its own equals, hashCode and toString.
 */
package com.drabera.mobile.android.frameworks.service.statistic;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StatisticPageId {

    /**
     * Held as a plain Object, so equality and hashing of the whole value depend on that object's
     * own methods, and this value keeps the object reachable.
     */
    private final Object page;
    private final String pageId;
    private final String type;
    private final String lightAppId;
    private final String lightAppVersion;

    public StatisticPageId(Object page, String pageId, String type, String lightAppId, String lightAppVersion) {
        this.page = page;
        this.pageId = pageId;
        this.type = type;
        this.lightAppId = lightAppId;
        this.lightAppVersion = lightAppVersion;
    }

    // Default-argument constructor: bit 0 makes page null, the other set bits replace the argument with ""
    public StatisticPageId(Object page, String pageId, String type, String lightAppId, String lightAppVersion, int mask, DefaultConstructorMarker marker) {
        // Mask bits 1, 2, 4, 8 and 0x10 map to page, pageId, type, lightAppId and lightAppVersion
        // in that order. Only page defaults to null; the others default to an empty string. For
        // example, mask 3 gives a null page and an empty pageId.
        this((mask & 1) != 0 ? null : page, (mask & 2) != 0 ? "" : pageId, (mask & 4) != 0 ? "" : type,
                (mask & 8) != 0 ? "" : lightAppId, (mask & 0x10) != 0 ? "" : lightAppVersion);
    }

    public StatisticPageId() {
        // 31 sets all five bits, so page is null and every string field is empty.
        this(null, null, null, null, null, 31, null);
    }

    public final Object getPage() {
        return page;
    }

    public final String getPageId() {
        return pageId;
    }

    public final String getType() {
        return type;
    }

    public final String getLightAppId() {
        return lightAppId;
    }

    public final String getLightAppVersion() {
        return lightAppVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatisticPageId)) {
            return false;
        }
        StatisticPageId other = (StatisticPageId) o;
        return Intrinsics.areEqual(page, other.page) && Intrinsics.areEqual(pageId, other.pageId)
                && Intrinsics.areEqual(type, other.type) && Intrinsics.areEqual(lightAppId, other.lightAppId)
                && Intrinsics.areEqual(lightAppVersion, other.lightAppVersion);
    }

    @Override
    public int hashCode() {
        // The same fold as in the other fields: a null page contributes 0, and the last field is
        // added without the final multiply by 31.
        int result = (page != null ? page.hashCode() : 0) * 31;
        result = (result + (pageId != null ? pageId.hashCode() : 0)) * 31;
        result = (result + (type != null ? type.hashCode() : 0)) * 31;
        result = (result + (lightAppId != null ? lightAppId.hashCode() : 0)) * 31;
        return result + (lightAppVersion != null ? lightAppVersion.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "StatisticPageId(page=" + page + ", pageId=" + pageId + ", type=" + type + ", lightAppId=" + lightAppId
                + ", lightAppVersion=" + lightAppVersion + ")";
    }

}
