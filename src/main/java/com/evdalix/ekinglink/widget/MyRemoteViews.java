/*
 * Lets a RemoteViews be rebuilt from a Parcel, and copies it by writing it to a Parcel and reading
 * it back; CREATOR lets the system unparcel it as this type.
 */
package com.evdalix.ekinglink.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

public class MyRemoteViews extends RemoteViews implements Cloneable{

    public MyRemoteViews(Parcel parcel) {
        super(parcel);
    }

    @Override
    public MyRemoteViews clone() {
        Parcel obtain = Parcel.obtain();
        writeToParcel(obtain, 0);
        // Rewinds so the constructor reads what was just written; the parcel is recycled only
        // after the copy is built.
        obtain.setDataPosition(0);
        MyRemoteViews result = new MyRemoteViews(obtain);
        obtain.recycle();
        return result;
    }

    public static final Parcelable.Creator<MyRemoteViews> CREATOR = new Parcelable.Creator<MyRemoteViews>() {

        @Override
        public MyRemoteViews[] newArray(int size) {
            return new MyRemoteViews[size];
        }

        @Override
        public MyRemoteViews createFromParcel(Parcel p) {
            return new MyRemoteViews(p);
        }

    };
}
