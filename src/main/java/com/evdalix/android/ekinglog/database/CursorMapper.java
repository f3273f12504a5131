package com.evdalix.android.ekinglog.database;

import android.database.Cursor;

import c.d.a.a_2;

import java.util.List;
import java.util.Map;

import org.a.a.a.d;
import org.a.a.a.g;
import org.a.a.a.i;

public final class CursorMapper {

    public static final <T> List<T> queryAll(g receiver, final a_2<? super Map<String, ? extends Object>, ? extends T> parser) {
        Cursor cursor = receiver.a();
        try {
            return i.a(cursor, (d<T>) new d<T>() {
                @Override
                public T a(Map<String, ? extends Object> columns) {
                    return parser.a(columns);
                }
            });
        } finally {
            // Runs whether or not mapping throws. An error from close is ignored, so it never
            // replaces the returned list or the original exception.
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }
}
