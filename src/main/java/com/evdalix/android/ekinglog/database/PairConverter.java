package com.evdalix.android.ekinglog.database;

import android.content.ContentValues;

import java.util.Map;

import kotlin.Pair;

/**
 * Row map of a bean to column/value pairs, and pairs to the values of an insert.
 */
public final class PairConverter {

    public static Object[] toPairs(Map<String, Object> map) {
        Pair[] pairs = new Pair[map.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            pairs[i++] = new Pair<String, Object>(entry.getKey(), entry.getValue());
        }
        return pairs;
    }

    public static ContentValues toContentValues(Pair[] pairs) {
        ContentValues values = new ContentValues();
        for (Pair pair : pairs) {
            Object value = pair.getSecond();
            values.put((String) pair.getFirst(), value == null ? null : value.toString());
        }
        return values;
    }
}
