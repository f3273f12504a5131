/*
 * Wraps a FileAttachmtBean so it can travel in an Android Parcel. writeToParcel and CREATOR both
 * hand off to the static writeBean and readBean. Those write or read the four string fields in a
 * fixed order and use a Parceler IdentityCollection, so an instance already written in the same
 * parcel is sent as its integer key only. The write order in writeBean and the read order in
 * readBean must stay identical, or values land in the wrong setters.
 */
package com.drabera.file.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FileAttachmtBean$$Parcelable implements Parcelable, ParcelWrapper {

    private FileAttachmtBean bean;

    @Override
    public Object getParcel() {
        return getBean();
    }

    public static final Parcelable.Creator<FileAttachmtBean$$Parcelable> CREATOR = new Creator<FileAttachmtBean$$Parcelable>() {
        public FileAttachmtBean$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts a fresh IdentityCollection, so keys only refer back to
            // instances read earlier from this same parcel.
            return new FileAttachmtBean$$Parcelable(FileAttachmtBean$$Parcelable.readBean(parcel, new IdentityCollection()));
        }

        public FileAttachmtBean$$Parcelable[] newArray(int size) {
            return new FileAttachmtBean$$Parcelable[size];
        }
    };

    public FileAttachmtBean$$Parcelable(FileAttachmtBean bean) {
        this.bean = bean;
    }

    public int describeContents() {
        return 0 ;
    }

    public void writeToParcel(Parcel parcel, int i) {
        writeBean(bean, parcel, i, new IdentityCollection());
    }

    public static void writeBean(FileAttachmtBean bean, Parcel parcel, int i, IdentityCollection identity) {
        // getKey returns -1 for an instance not yet written. Otherwise only the existing key is
        // written and the fields are skipped.
        int key = identity.getKey(bean);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // The key returned by put is what readBean reads first; the strings then follow as ID,
            // type, name, operate date.
            parcel.writeInt(identity.put(bean));
            parcel.writeString(bean.getAttachmtID());
            parcel.writeString(bean.getType());
            parcel.writeString(bean.getAttachmtName());
            parcel.writeString(bean.getOperateDate());
        }
    }

    public FileAttachmtBean getBean() {
        return bean;
    }

    public static FileAttachmtBean readBean(Parcel parcel, IdentityCollection identity) {
        FileAttachmtBean bean;
        int storedKey = parcel.readInt();
        if (identity.containsKey(storedKey)) {
            if (identity.isReserved(storedKey)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            bean = (FileAttachmtBean) identity.get(storedKey);
        } else {
            // The slot is reserved and immediately filled with the empty bean before any field is
            // read, so the loop check above only fires for a key that is reserved but still
            // unfilled.
            int key = identity.reserve();
            bean = new FileAttachmtBean();
            identity.put(key, bean);
            bean.setAttachmtID(parcel.readString());
            bean.setType(parcel.readString());
            bean.setAttachmtName(parcel.readString());
            bean.setOperateDate(parcel.readString());
            // The bean is also stored under the key read from the parcel, which is what later
            // back-references in the same parcel look up.
            identity.put(storedKey, bean);
        }
        return bean;
    }
}
