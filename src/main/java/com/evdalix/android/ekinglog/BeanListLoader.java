package com.evdalix.android.ekinglog;

import android.database.sqlite.SQLiteDatabase;

import c.d.b.j;
import c.d.b.k;

import com.evdalix.android.ekinglog.database.CursorMapper;

import java.util.List;

import org.a.a.a.b_2;

final class BeanListLoader extends k implements c.d.a.a_2<SQLiteDatabase, List<? extends LogBean>> {
    public static final BeanListLoader INSTANCE = new BeanListLoader();

    @Override
    public final List<LogBean> a(SQLiteDatabase db) {
        j.b(db, "$receiver");
        // Reads every row of the log table with no filter or limit and turns each into a LogBean,
        // so a large table loads fully into memory.
        return CursorMapper.queryAll(b_2.a(db, LogTable.INSTANCE.getTableName()), (c.d.a.a_2)RowToBeanMapper.INSTANCE);
    }

    BeanListLoader() {
        super(1);
    }
}
