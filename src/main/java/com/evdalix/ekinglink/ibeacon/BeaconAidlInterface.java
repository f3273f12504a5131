/*
 * A hand-written binder interface with a single call, getBeaconList. Stub is the serving side: it
 * registers itself under DESCRIPTOR, and onTransact maps the transaction code to getBeaconList and
 * writes the result into the reply. Proxy is the calling side: it writes the interface token,
 * transacts, then reads the exception status and the typed list in the same order. asInterface
 * returns the local Stub when one is registered in the process and a Proxy otherwise. Both sides
 * depend on sharing DESCRIPTOR and the transaction code.
 */
package com.evdalix.ekinglink.ibeacon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface BeaconAidlInterface extends IInterface {

    abstract class Stub extends Binder implements BeaconAidlInterface {

        /**
         * The client writes this token and enforceInterface checks it, so both ends must use the
         * identical string.
         */
        private static final String DESCRIPTOR = "com.evdalix.ekinglink.ibeacon.IBeaconAidlInterface";
        /**
         * Codes below FIRST_CALL_TRANSACTION are reserved for the system, such as
         * INTERFACE_TRANSACTION.
         */
        private static final int TRANSACTION_getBeaconList = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering here is what lets queryLocalInterface in asInterface find this object in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the local stub is returned and called directly. Otherwise a Proxy
         * marshals calls through the binder.
         */
        public static BeaconAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof BeaconAidlInterface) {
                return (BeaconAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getBeaconList: {
                    // Throws SecurityException if the caller's token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    List<BeaconAidlBean> result = this.getBeaconList();
                    // The exception status is written before the list, matching readException
                    // before createTypedArrayList in Proxy.
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements BeaconAidlInterface {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<BeaconAidlBean> getBeaconList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<BeaconAidlBean> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a blocking two-way call, so reply is filled when transact
                    // returns.
                    remote.transact(TRANSACTION_getBeaconList, data, reply, 0);
                    reply.readException();
                    // Each element is rebuilt through BeaconAidlBean.CREATOR, mirroring
                    // writeTypedList on the Stub side.
                    result = reply.createTypedArrayList(BeaconAidlBean.CREATOR);
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    List<BeaconAidlBean> getBeaconList() throws RemoteException;
}
