package com.evdalix.ekinglink.util.permission;


/**
 * Forwards binder calls to a PermissionListener. If the listener is null, each call
 * does nothing.
 */
class PermissionListenerBinder extends com.evdalix.ekinglink.util.PermissionListener.Stub {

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
