package com.evdalix.ekinglink.util.permission;

import com.evdalix.ekinglink.util.IPermissionCallback;

/**
 * Forwards IPermissionCallback calls to a PermissionListener. If the listener is null, each call
 * does nothing.
 */
class PermissionListenerBinder extends IPermissionCallback.Stub {

    private final PermissionListener listener;

    public PermissionListenerBinder(PermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted(int requestCode, String[] permissions) {
        if (listener != null) {
            listener.onGranted(requestCode, permissions);
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permissions) {
        if (listener != null) {
            listener.onDenied(requestCode, permissions);
        }
    }

}
