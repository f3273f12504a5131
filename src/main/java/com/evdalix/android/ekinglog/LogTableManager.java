package com.evdalix.android.ekinglog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import c.b_2;
import c.d.b.j;
import c.d.b.k;
import c.f_2;
import c.h.e;

import com.evdalix.android.ekinglog.database.PairConverter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Reads and writes the log table through the shared LogDbHelper and keeps a running row count.
 */
public final class LogTableManager {
    private int rowCount;
    private LogDbHelper dbHelper;

    public final int getRowCount() {
        return this.rowCount;
    }

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public LogTableManager(Context ctx) {
        j.b(ctx, "ctx");
        this.dbHelper = LogDbHelper.Companion.getInstance(ctx);
        // Counted once here, then adjusted only by this manager's own inserts and deletes. Rows
        // changed through another manager or directly in the database are not reflected.
        this.rowCount = this.countRows();
    }

    public final int insert(final LogBean logBean) {
        j.b(logBean, "logBean");
        // Returns rowCount after the insert. The bean's _id is replaced in place.
        return (Integer)this.dbHelper.a((c.d.a.a_2)(new LogTableManager.InsertOne(logBean)));
    }

    public final void insertAll(final List<LogBean> logBeanList) {
        j.b(logBeanList, "logBeanList");
        this.dbHelper.a((c.d.a.a_2)(new LogTableManager.InsertAll(logBeanList)));
    }

    public final List<LogBean> queryAll() {
        return (List)this.dbHelper.a((c.d.a.a_2)BeanListLoader.INSTANCE);
    }

    public final void deleteByIds(final List<LogBean> logBeanList) {
        j.b(logBeanList, "logBeanList");
        this.dbHelper.a((c.d.a.a_2)(new LogTableManager.DeleteByIds(logBeanList)));
    }

    private final int countRows() {
        return ((Number)this.dbHelper.a((c.d.a.a_2)RowCounter.INSTANCE)).intValue();
    }

    final class InsertOne extends k implements c.d.a.a_2 {
        final LogBean logBean;

        public final int insert(SQLiteDatabase db) {
            j.b(db, "$receiver");
            LogBean bean = this.logBean;
            // Every insert gets a fresh random id, overwriting whatever _id the caller's bean
            // object carried.
            String id = UUID.randomUUID().toString();
            j.a(id, "UUID.randomUUID().toString()");
            bean.set_id(id);
            LogBean source = this.logBean;
            String tableName = LogTable.INSTANCE.getTableName();
            // The bean's whole map, all eleven entries, is converted into the inserted values.
            Object[] converted = PairConverter.toPairs(source.getMap());
            b_2[] pairs = (b_2[])converted;
            org.a.a.a.b_2.a(db, tableName, Arrays.copyOf((b_2[])pairs, ((b_2[])pairs).length));
            LogTableManager manager = LogTableManager.this;
            manager.setRowCount(manager.getRowCount() + 1);
            return manager.getRowCount();
        }

        @Override
        public Object a(Object o) {
            return this.insert((SQLiteDatabase)o);
        }

        InsertOne(LogBean logBean) {
            super(1);
            this.logBean = logBean;
        }
    }

    final class InsertAll extends k implements c.d.a.a_2 {
        final List<LogBean> logBeanList;

        public final void insertAll(SQLiteDatabase db) {
            j.b(db, "$receiver");
            // Each bean gets its own UUID and raises rowCount by one, the same as a single insert.
            Iterator iterator = this.logBeanList.iterator();

            while(iterator.hasNext()) {
                LogBean bean = (LogBean)iterator.next();
                String value = UUID.randomUUID().toString();
                j.a(value, "UUID.randomUUID().toString()");
                bean.set_id(value);
                value = LogTable.INSTANCE.getTableName();
                Object[] converted = PairConverter.toPairs(bean.getMap());
                b_2[] pairs = (b_2[])converted;
                org.a.a.a.b_2.a(db, value, Arrays.copyOf((b_2[])pairs, pairs.length));
                LogTableManager manager = LogTableManager.this;
                manager.setRowCount(manager.getRowCount() + 1);
                manager.getRowCount();
            }

        }

        @Override
        public Object a(Object o) {
            this.insertAll((SQLiteDatabase)o);
            return f_2.a;
        }

        InsertAll(List<LogBean> logBeanList) {
            super(1);
            this.logBeanList = logBeanList;
        }
    }

    final class DeleteByIds extends k implements c.d.a.a_2 {
        final List<LogBean> logBeanList;

        public final void deleteByIds(SQLiteDatabase db) {
            j.b(db, "$receiver");
            // An empty list issues no statement and leaves rowCount unchanged.
            if (!this.logBeanList.isEmpty()) {
                // quoted, comma separated ids with embedded quotes doubled
                StringBuilder ids = new StringBuilder();
                Iterator iterator = this.logBeanList.iterator();

                while(iterator.hasNext()) {
                    LogBean bean = (LogBean)iterator.next();
                    ids.append('\'');
                    ids.append(e.a(bean.get_id(), "'", "''", false, 4, (Object)null));
                    ids.append("',");
                }

                // Drops the trailing comma, so 'a','b', becomes 'a','b'.
                ids.setLength(ids.length() - 1);
                int deleted = org.a.a.a.b_2.a(db, LogTable.INSTANCE.getTableName(), " _id in (" + ids + ')', new b_2[0]);
                // rowCount falls by the value returned here, not by the list size.
                LogTableManager.this.setRowCount(LogTableManager.this.getRowCount() - deleted);
            }

        }

        @Override
        public Object a(Object o) {
            this.deleteByIds((SQLiteDatabase)o);
            return f_2.a;
        }

        DeleteByIds(List<LogBean> logBeanList) {
            super(1);
            this.logBeanList = logBeanList;
        }
    }
}
