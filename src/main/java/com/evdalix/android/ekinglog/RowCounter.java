/*
 * Counts the log table's rows with a single count() query on the id column and closes the cursor
 * whether or not reading succeeds.
 */
package com.evdalix.android.ekinglog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;


final class RowCounter extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final RowCounter INSTANCE = new RowCounter();

    public final int queryCount(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "$receiver");
        // count() is an aggregate, so the cursor has exactly one row, which is 0 for an empty
        // table; count on a column skips rows where that column is NULL.
        Cursor cursor = db.query(LogTable.INSTANCE.getTableName(), new String[]{"count(" + LogTable.INSTANCE.getIdColumn() + ") as count"}, null, null, null, null, null);
        Object result;
        try {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        } finally {
            try {
                // A failure while closing is ignored, so it cannot replace the count or an
                // exception already thrown.
                cursor.close();
            } catch (Exception ignored) {}
        }
        return ((Number)result).intValue();
    }

    @Override
    public Object invoke(Object o) {
        return this.queryCount((SQLiteDatabase)o);
    }

    RowCounter() {
        super(1);
    }
}
