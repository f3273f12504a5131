/*
 * Loads every row of the log table as a list of LogBean objects: an unfiltered query over all
 * columns is handed to CursorMapper.queryAll, which turns each row into a bean through
 * RowToBeanMapper.
 */
package com.evdalix.android.ekinglog;

import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.evdalix.android.ekinglog.database.CursorMapper;

import java.util.List;


final class BeanListLoader extends Lambda<List<? extends LogBean>> implements kotlin.jvm.functions.Function1<SQLiteDatabase, List<? extends LogBean>> {
    public static final BeanListLoader INSTANCE = new BeanListLoader();

    @Override
    public final List<LogBean> invoke(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "$receiver");
        // Every query argument after the table name is null, so all columns are selected with no
        // WHERE, grouping or ORDER BY clause.
        return CursorMapper.queryAll(db.query(LogTable.INSTANCE.getTableName(), null, null, null, null, null, null), (kotlin.jvm.functions.Function1)RowToBeanMapper.INSTANCE);
    }

    BeanListLoader() {
        // Arity 1 tells the Kotlin Lambda base that this function takes one argument, the
        // database.
        super(1);
    }
}
