/*
 * Defines a Binder interface that delivers runtime permission grant and denial results, possibly
 * across processes. Stub is the receiving side: it dispatches incoming transactions to onGranted
 * or onDenied. Proxy is the calling side: it packs the request code and permission names into a
 * Parcel. Both sides must use the same descriptor string and transaction codes 1 and 2, or
 * enforceInterface rejects the call or the wrong method runs.
 */
package com.evdalix.ekinglink.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PermissionListener extends IInterface {
    void onGranted(int requestCode, String[] grantPermissions) throws RemoteException;

    void onDenied(int requestCode, String[] deniedPermissions) throws RemoteException;

    
    public static abstract class Stub extends Binder implements PermissionListener {
        /**
         * Caller-side wrapper around a remote binder. Each call blocks until the other side
         * replies, because transact is invoked with flags 0.
         */
        private static class Proxy implements PermissionListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onGranted(int requestCode, String[] grantPermissions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // enforceInterface in onTransact checks this token. The write order here,
                    // token then int then string array, must match the read order there.
                    data.writeInterfaceToken("com.evdalix.ekinglink.util.IPermissionListener");
                    data.writeInt(requestCode);
                    data.writeStringArray(grantPermissions);
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDenied(int requestCode, String[] deniedPermissions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evdalix.ekinglink.util.IPermissionListener");
                    data.writeInt(requestCode);
                    data.writeStringArray(deniedPermissions);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it within the same process.
            attachInterface(this, "com.evdalix.ekinglink.util.IPermissionListener");
        }

        /**
         * Inside one process, queryLocalInterface returns the Stub itself, so calls skip
         * parceling. Across processes a Proxy is returned. A null binder gives null.
         */
        public static PermissionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.evdalix.ekinglink.util.IPermissionListener");
            if (iin == null || !(iin instanceof PermissionListener)) {
                return new Proxy(obj);
            }
            return (PermissionListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads arguments in the order Proxy wrote them and calls the local implementation. Codes
         * other than 1, 2 and INTERFACE_TRANSACTION go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.evdalix.ekinglink.util.IPermissionListener";
            switch (code) {
                case 1:
                    data.enforceInterface(descriptor);
                    onGranted(data.readInt(), data.createStringArray());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    onDenied(data.readInt(), data.createStringArray());
                    reply.writeNoException();
                    return true;
                // Answers descriptor queries without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
