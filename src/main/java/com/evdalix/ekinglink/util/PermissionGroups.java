/*
 * Groups Android runtime permission names into arrays so callers can check or request a related
 * set together; readContactsPermission is the read-only subset of contactsPermissions.
 */
package com.evdalix.ekinglink.util;

import android.Manifest;

public class PermissionGroups {

    /**
     * 联系人
     */
    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    public static final String[] readContactsPermission = {
            Manifest.permission.READ_CONTACTS
    };

    /**
     * 定位
     */
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
}
