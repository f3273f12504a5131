/*
 * Wraps a PublicNumberBean so Android can pass it through a Parcel, using Parceler's
 * IdentityCollection so each bean instance is written once and later references to it are written
 * as an id only. writeToParcel and CREATOR each start a fresh IdentityCollection and hand it to
 * the static writeBean and readBean; those two can also be called with a shared collection.
 * readBean must take values in exactly the order writeBean writes them: an id int, then sixteen
 * strings and two ints.
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PublicNumberBean$$Parcelable implements Parcelable, ParcelWrapper {

    /**
     * The wrapped bean; it may be null when built from a parcel only if readBean returned null,
     * which the shown readBean never does.
     */
    private PublicNumberBean bean;

    @Override
    public Object getParcel() {
        // Satisfies Parceler's ParcelWrapper by handing back the same bean instance that this
        // wrapper holds.
        return getBean();
    }

    public PublicNumberBean$$Parcelable(PublicNumberBean bean) {
        this.bean = bean;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new IdentityCollection per call means instance sharing is tracked only within this one
        // write, and the flags argument is just passed through.
        writeBean(bean, parcel, i, new IdentityCollection());
    }

    /**
     * On a first sighting of the object, writes its new id and all fields; on a repeat, writes
     * only the id it got before.
     */
    public static void writeBean(PublicNumberBean object, Parcel parcel, int i, IdentityCollection identity) {
        int id = identity.getKey(object);
        // A key of -1 means the collection has not seen this instance yet in the current write, so
        // the else branch registers and writes it in full.
        if (id != -1) {
            parcel.writeInt(id);
        } else {
            int id1 = identity.put(object);
            parcel.writeInt(id1);
            // The order below is a wire format shared with readBean; inserting, removing or
            // reordering a write without the matching read shifts every later field.
            parcel.writeString(object.getLoginAccount());
            // ReceivedMsg goes out twice, once as this 0/1 int and again as the raw string on the
            // line after next, and on read the raw string is set last and wins.
            parcel.writeInt(object.isReceiveMsg() ? 1 : 0);
            parcel.writeString(object.getIsAuthorization());
            parcel.writeString(object.getReceivedMsg());
            parcel.writeString(object.getPublicNumID());
            parcel.writeString(object.getMobile());
            parcel.writeString(object.getDescription());
            parcel.writeString(object.getPublicNumName());
            parcel.writeString(object.getType());
            parcel.writeString(object.getIsSubscribe());
            parcel.writeString(object.getPrincipal());
            parcel.writeString(object.getPicUrl());
            parcel.writeString(object.getSetTop());
            // SetTop is also written twice, first raw and then as this int; on read
            // setSessionStick runs last, so a SetTop of "2" comes back as "0".
            parcel.writeInt(object.isSessionStick() ? 1 : 0);
            // getVNoState turns null into "", so a bean with a null VNoState reads back with ""
            // rather than null.
            parcel.writeString(object.getVNoState());
            parcel.writeString(object.getTypeClass());
            parcel.writeString(object.getSendAccount());
            parcel.writeString(object.getAccountMain());
        }
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    public PublicNumberBean getBean() {
        return bean;
    }

    /**
     * Reads one id, then either returns the instance already built for it or builds a new bean
     * from the following fields.
     */
    public static PublicNumberBean readBean(Parcel parcel, IdentityCollection identity) {
        int id = parcel.readInt();
        if (identity.containsKey(id)) {
            // A reserved id means this bean is still being built, so reaching it again is a
            // reference cycle that cannot be resolved here.
            if (identity.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PublicNumberBean) identity.get(id);
        } else {
            // The new bean is registered under a reserved key before its fields are read, so a
            // nested reference met during the reads finds it.
            int bean_id = identity.reserve();
            PublicNumberBean bean = new PublicNumberBean();
            identity.put(bean_id, bean);
            bean.setLoginAccount(parcel.readString());
            bean.setReceiveMsg(parcel.readInt() == 1);
            bean.setIsAuthorization(parcel.readString());
            bean.setReceivedMsg(parcel.readString());
            bean.setPublicNumID(parcel.readString());
            bean.setMobile(parcel.readString());
            bean.setDescription(parcel.readString());
            bean.setPublicNumName(parcel.readString());
            bean.setType(parcel.readString());
            bean.setIsSubscribe(parcel.readString());
            bean.setPrincipal(parcel.readString());
            bean.setPicUrl(parcel.readString());
            bean.setSetTop(parcel.readString());
            bean.setSessionStick(parcel.readInt() == 1);
            bean.setVNoState(parcel.readString());
            bean.setTypeClass(parcel.readString());
            bean.setSendAccount(parcel.readString());
            bean.setAccountMain(parcel.readString());

            // Also registers the finished bean under the id read from the parcel, so later repeats
            // of that id in the same parcel return this instance.
            identity.put(id, bean);
            return bean;
        }
    }

    public static final Parcelable.Creator<PublicNumberBean$$Parcelable> CREATOR
            = new Parcelable.Creator<PublicNumberBean$$Parcelable>() {
        @Override
        public PublicNumberBean$$Parcelable createFromParcel(Parcel parcel) {
            // Each unparcel starts a fresh IdentityCollection, matching the fresh one used by
            // writeToParcel.
            return new PublicNumberBean$$Parcelable(readBean(parcel, new IdentityCollection()));
        }

        @Override
        public PublicNumberBean$$Parcelable[] newArray(int size) {
            return new PublicNumberBean$$Parcelable[size];
        }
    };

}
