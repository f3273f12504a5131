package com.evdalix.android.ekinglog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import c.d.b.j;
import c.d.b.k;

import org.a.a.a.b_2;
import org.a.a.a.e;
import org.a.a.a.g;
import org.a.a.a.i;

final class RowCounter extends k implements c.d.a.a_2 {
    public static final RowCounter INSTANCE = new RowCounter();

    public final int queryCount(SQLiteDatabase db) {
        j.b(db, "$receiver");
        // Counts rows through the id column with a single aggregate query.
        g query = b_2.a(db, LogTable.INSTANCE.getTableName()).a("count(" + LogTable.INSTANCE.getIdColumn() + ") as count");
        e<Integer> parser = i.a();
        Cursor cursor = query.a();
        Object result;
        try {
            result = i.a(cursor, parser);
        } finally {
            // The cursor is closed even when parsing throws. A failure from close itself is
            // ignored so it cannot replace the parse result or exception.
            try {
                cursor.close();
            } catch (Exception ignored) {}
        }
        return ((Number)result).intValue();
    }

    @Override
    public Object a(Object o) {
        return this.queryCount((SQLiteDatabase)o);
    }

    RowCounter() {
        super(1);
    }
}
