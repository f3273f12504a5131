/*
 * Receives the outcome of a permission request, split into granted and denied.
 */
package com.evdalix.ekinglink.util.permission;

public interface PermissionListener {

    void onGranted(int requestCode, String[] permissions);

    void onDenied(int requestCode, String[] permissions);

}
