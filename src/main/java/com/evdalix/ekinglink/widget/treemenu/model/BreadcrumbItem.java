/*
 * Holds an ordered list of string labels plus the index of the selected one, which is returned as
 * the current item. It can be sent through a Parcel: writeToParcel writes the index and then the
 * list, and the private constructor reads them back in that same order. fromSingle wraps one label
 * in a list with index 0.
 */
package com.evdalix.ekinglink.widget.treemenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BreadcrumbItem implements IBreadcrumbItem<String> {

    /**
     * Kept by reference, so later changes to the caller's list show up here.
     */
    private List<String> items;
    /**
     * Never checked against the list size; the -1 default is replaced by each constructor.
     */
    private int position = -1;

    @SuppressWarnings("unused")
    public static final Creator<BreadcrumbItem> CREATOR = new Creator<BreadcrumbItem>() {
        @Override
        public BreadcrumbItem createFromParcel(Parcel parcel) {
            return new BreadcrumbItem(parcel);
        }

        @Override
        public BreadcrumbItem[] newArray(int size) {
            return new BreadcrumbItem[size];
        }
    };

    /**
     * Must read in the exact order writeToParcel writes: the int first, then the string list.
     */
    private BreadcrumbItem(Parcel parcel) {
        this.position = parcel.readInt();
        this.items = parcel.createStringArrayList();
    }

    public BreadcrumbItem(List<String> items, int position) {
        // A null list fails here with a NullPointerException; an empty list fails with the
        // IllegalArgumentException below.
        if (items.isEmpty())
            throw new IllegalArgumentException("Items shouldn't be null empty.");
        this.items = items;
        this.position = position;
    }

    public BreadcrumbItem(List<String> items) {
        this(items, 0);
    }

    public int getPosition() {
        return this.position;
    }

    public String getCurrentText() {
        // Throws IndexOutOfBoundsException when position is outside 0..size-1; for example, two
        // items with position 2.
        return this.items.get(this.getPosition());
    }

    @Override
    public String getCurrentItem() {
        return getCurrentText();
    }

    @Override
    public boolean hasMultipleItems() {
        return this.items.size() > 1;
    }

    @Override
    public List<String> getItems() {
        return this.items;
    }

    public static BreadcrumbItem fromSingle(String item) {
        // singletonList is immutable, so the list returned by getItems cannot be changed.
        return new BreadcrumbItem(Collections.singletonList(item));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.position);
        parcel.writeStringList(this.items);
    }

    @Override
    public Iterator<String> iterator() {
        return items.iterator();
    }

}
