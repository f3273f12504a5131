/*
 * Turns one row map into a LogBean and is the per-row step that BeanListLoader passes to
 * CursorMapper.queryAll.
 */
package com.evdalix.android.ekinglog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.Map;

final class RowToBeanMapper extends Lambda<LogBean> implements kotlin.jvm.functions.Function1<Map<String, ? extends Object>, LogBean> {
    public static final RowToBeanMapper INSTANCE = new RowToBeanMapper();

    @Override
    public final LogBean invoke(Map<String, ? extends Object> row) {
        Intrinsics.checkParameterIsNotNull(row, "it");
        // The row is copied into a new HashMap, so the bean's setters change only the bean's own
        // copy.
        return new LogBean(new HashMap(row));
    }

    RowToBeanMapper() {
        super(1);
    }
}
