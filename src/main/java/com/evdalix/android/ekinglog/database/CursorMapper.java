/*
 * Reads every remaining row of a cursor into a list, turning each row into a column-name map that
 * a caller-supplied function parses into one element. The cursor is closed afterwards, whether
 * parsing succeeds or throws.
 */
package com.evdalix.android.ekinglog.database;

import android.database.Cursor;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CursorMapper {

    public static final <T> List<T> queryAll(Cursor cursor, final Function1<? super Map<String, ? extends Object>, ? extends T> parser) {
        try {
            // Each row becomes a column-name map (null, Long, Double, String or byte[]) handed to the parser.
            List<T> result = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A new map is made for each row, so the parser may keep it. If two columns share
                // a name, the later column's value wins.
                Map<String, Object> columns = new HashMap<String, Object>();
                for (int c = 0; c < cursor.getColumnCount(); c++) {
                    Object value;
                    switch (cursor.getType(c)) {
                        case Cursor.FIELD_TYPE_NULL: value = null; break;
                        case Cursor.FIELD_TYPE_INTEGER: value = cursor.getLong(c); break;
                        case Cursor.FIELD_TYPE_FLOAT: value = cursor.getDouble(c); break;
                        case Cursor.FIELD_TYPE_BLOB: value = cursor.getBlob(c); break;
                        default: value = cursor.getString(c);
                    }
                    columns.put(cursor.getColumnName(c), value);
                }
                result.add(parser.invoke(columns));
            }
            return result;
        } finally {
            // Closing runs even when the parser throws, and any exception from close is dropped so
            // it cannot hide the original one.
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }
}
