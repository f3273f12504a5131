/*
 * Contract for a parcelable, iterable breadcrumb entry that exposes its options and the selected
 * one.
 */
package com.evdalix.ekinglink.widget.treemenu.model;

import android.os.Parcelable;

import java.util.List;

public interface IBreadcrumbItem<E> extends Parcelable, Iterable<E> {

    E getCurrentItem();

    boolean hasMultipleItems();

    List<E> getItems();

}
