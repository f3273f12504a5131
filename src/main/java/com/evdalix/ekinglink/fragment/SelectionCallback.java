/*
 * Callback reporting the index and CallHistoryBean of a selected item.
 */
package com.evdalix.ekinglink.fragment;

import com.evdalix.ekinglink.javabean.CallHistoryBean;

/**
 * 选择回调
 */
interface SelectionCallback {
    void onSelected(int index, CallHistoryBean item);
}
