/*
 * Adds two position-based calls to ListAdapter: one selects a row, one sets a row's state.
 */
package com.evdalix.ekinglink.widget;

import android.widget.ListAdapter;

public interface ChoiceListAdapter extends ListAdapter {
    void selectItem(final int position);
    void setItemState(final int position, final int state);
}
