/*
 * Orders log rows by the string of account followed by host IP, each item cast to LogBean, so
 * flushPendingLogs can sort every app-and-device group.
 */
package com.evdalix.ekinglink.log;

import com.evdalix.android.ekinglog.LogBean;

import java.util.Comparator;

public final class LogBeanComparator<T> implements Comparator<T> {
    /**
     * {@inheritDoc}
     */
    @Override
    public final int compare(T o1, T o2) {
        String key1 = String.valueOf(((LogBean)o1).getAccount()) + ((LogBean)o1).getHostIp();
        String key2 = String.valueOf(((LogBean)o2).getAccount()) + ((LogBean)o2).getHostIp();
        return kotlin.comparisons.ComparisonsKt.compareValues(key1, key2);
    }
}
