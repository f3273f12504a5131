package com.evdalix.android.ekinglog;

import c.d.b.j;
import c.d.b.k;

import java.util.HashMap;
import java.util.Map;

final class RowToBeanMapper extends k implements c.d.a.a_2<Map<String, ? extends Object>, LogBean> {
    public static final RowToBeanMapper INSTANCE = new RowToBeanMapper();

    @Override
    public final LogBean a(Map<String, ? extends Object> row) {
        j.b(row, "it");
        // Copies the row into a new HashMap so the bean's setters can change it without touching
        // the row map.
        return new LogBean(new HashMap(row));
    }

    RowToBeanMapper() {
        super(1);
    }
}
