/*
 * Wraps one AltBeacon Beacon so that it can cross a binder boundary inside a Parcel. The beacon is
 * written with writeParcelable and read back with Beacon's class loader. The write and the read
 * handle the same single field in the same order.
 */
package com.evdalix.ekinglink.ibeacon;

import android.os.Parcel;
import android.os.Parcelable;

import org.altbeacon.beacon.Beacon;

public class BeaconAidlBean implements Parcelable {
    private Beacon beacon;

    public BeaconAidlBean(Beacon beacon) {
        this.beacon = beacon;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads exactly this one parcelable.
        dest.writeParcelable(beacon, flags);
    }

    public static final Creator<BeaconAidlBean> CREATOR = new Creator<BeaconAidlBean>() {

        @Override
        public BeaconAidlBean createFromParcel(Parcel in) {
            return new BeaconAidlBean(in);
        }

        @Override
        public BeaconAidlBean[] newArray(int size) {
            return new BeaconAidlBean[size];
        }
    };

    protected BeaconAidlBean(Parcel in) {
        // Beacon's own class loader lets readParcelable find the Beacon class when the parcel is
        // unmarshalled.
        beacon = in.readParcelable(Beacon.class.getClassLoader());
    }
}
