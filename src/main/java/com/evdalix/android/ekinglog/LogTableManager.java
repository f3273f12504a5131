/*
 * Groups reads and writes of the log table behind a few calls while keeping an in-memory row count
 * in step with them. The count is read from the database once, in the constructor, through
 * RowCounter, then raised by one for each bean inserted and lowered by the number of rows a delete
 * reports. Each operation is a one-argument Kotlin function object applied to the shared helper's
 * writable database, and every insert first gives its bean a new UUID id.
 */
package com.evdalix.android.ekinglog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.evdalix.android.ekinglog.database.PairConverter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class LogTableManager {
    /**
     * Cached count that is not re-read after construction; only this instance's inserts and
     * deletes adjust it.
     */
    private int rowCount;
    private LogDbHelper dbHelper;

    public final int getRowCount() {
        return this.rowCount;
    }

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public LogTableManager(Context ctx) {
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        // All managers share the one helper from getInstance, and the count query runs here, so
        // constructing a manager touches the database.
        this.dbHelper = LogDbHelper.Companion.getInstance(ctx);
        this.rowCount = this.countRows();
    }

    public final int insert(final LogBean logBean) {
        Intrinsics.checkParameterIsNotNull(logBean, "logBean");
        // Returns the row count after this insert; for example, if six rows were counted before,
        // it returns 7.
        return (Integer)new LogTableManager.InsertOne(logBean).invoke(this.dbHelper.getWritableDatabase());
    }

    public final void insertAll(final List<LogBean> logBeanList) {
        Intrinsics.checkParameterIsNotNull(logBeanList, "logBeanList");
        // Inserts the beans one at a time in list order, giving each a new id and adding one to
        // the count per bean.
        new LogTableManager.InsertAll(logBeanList).invoke(this.dbHelper.getWritableDatabase());
    }

    public final List<LogBean> queryAll() {
        // Reads every stored row without removing any; the beans come back with their stored ids,
        // which deleteByIds matches on.
        return (List)BeanListLoader.INSTANCE.invoke(this.dbHelper.getWritableDatabase());
    }

    public final void deleteByIds(final List<LogBean> logBeanList) {
        Intrinsics.checkParameterIsNotNull(logBeanList, "logBeanList");
        // Deletes the rows whose id equals a bean's _id; a bean with no stored row deletes
        // nothing, and the count drops only by the number of rows the database reports.
        new LogTableManager.DeleteByIds(logBeanList).invoke(this.dbHelper.getWritableDatabase());
    }

    private final int countRows() {
        return ((Number)RowCounter.INSTANCE.invoke(this.dbHelper.getWritableDatabase())).intValue();
    }

    /**
     * Function object that holds the bean to insert; invoke casts its argument to SQLiteDatabase.
     */
    final class InsertOne extends Lambda implements kotlin.jvm.functions.Function1 {
        final LogBean logBean;

        public final int insert(SQLiteDatabase db) {
            Intrinsics.checkParameterIsNotNull(db, "$receiver");
            LogBean bean = this.logBean;
            // The id is set on the caller's own bean, so after insert the bean carries the id it
            // was stored under.
            String id = UUID.randomUUID().toString();
            Intrinsics.checkExpressionValueIsNotNull(id, "UUID.randomUUID().toString()");
            bean.set_id(id);
            LogBean source = this.logBean;
            String tableName = LogTable.INSTANCE.getTableName();
            Object[] converted = PairConverter.toPairs(source.getMap());
            Pair[] pairs = (Pair[])converted;
            // The bean's whole map is converted through PairConverter into the ContentValues that
            // supply the inserted columns; the row id returned by insert is not used.
            db.insert(tableName, null, PairConverter.toContentValues(Arrays.copyOf((Pair[])pairs, ((Pair[])pairs).length)));
            LogTableManager manager = LogTableManager.this;
            // The count is raised after the insert call, and its new value becomes the method's
            // result.
            manager.setRowCount(manager.getRowCount() + 1);
            return manager.getRowCount();
        }

        @Override
        public Object invoke(Object o) {
            return this.insert((SQLiteDatabase)o);
        }

        InsertOne(LogBean logBean) {
            super(1);
            this.logBean = logBean;
        }
    }

    final class InsertAll extends Lambda implements kotlin.jvm.functions.Function1 {
        final List<LogBean> logBeanList;

        public final void insertAll(SQLiteDatabase db) {
            Intrinsics.checkParameterIsNotNull(db, "$receiver");
            Iterator iterator = this.logBeanList.iterator();

            while(iterator.hasNext()) {
                LogBean bean = (LogBean)iterator.next();
                String value = UUID.randomUUID().toString();
                Intrinsics.checkExpressionValueIsNotNull(value, "UUID.randomUUID().toString()");
                // As in InsertOne, each bean in the list gets a fresh UUID that replaces any id it
                // had.
                bean.set_id(value);
                value = LogTable.INSTANCE.getTableName();
                Object[] converted = PairConverter.toPairs(bean.getMap());
                Pair[] pairs = (Pair[])converted;
                db.insert(value, null, PairConverter.toContentValues(Arrays.copyOf((Pair[])pairs, pairs.length)));
                LogTableManager manager = LogTableManager.this;
                manager.setRowCount(manager.getRowCount() + 1);
                manager.getRowCount();
            }

        }

        @Override
        public Object invoke(Object o) {
            this.insertAll((SQLiteDatabase)o);
            return Unit.INSTANCE;
        }

        InsertAll(List<LogBean> logBeanList) {
            super(1);
            this.logBeanList = logBeanList;
        }
    }

    final class DeleteByIds extends Lambda implements kotlin.jvm.functions.Function1 {
        final List<LogBean> logBeanList;

        public final void deleteByIds(SQLiteDatabase db) {
            Intrinsics.checkParameterIsNotNull(db, "$receiver");
            // An empty list returns here; otherwise the builder would stay empty and the
            // trailing-comma trim below would be asked for a negative length.
            if (!this.logBeanList.isEmpty()) {
                // quoted, comma separated ids with embedded quotes doubled
                StringBuilder ids = new StringBuilder();
                Iterator iterator = this.logBeanList.iterator();

                while(iterator.hasNext()) {
                    LogBean bean = (LogBean)iterator.next();
                    ids.append('\'');
                    // Each id is wrapped in quotes, with any quote inside it doubled; ids a and
                    // b'c give 'a','b''c', once the trim below removes the trailing comma.
                    ids.append(bean.get_id().replace("'", "''"));
                    ids.append("',");
                }

                ids.setLength(ids.length() - 1);
                // The ids go into one literal IN list with no bound arguments, and the count is
                // lowered by the number of rows SQLite reports deleted.
                int deleted = db.delete(LogTable.INSTANCE.getTableName(), " _id in (" + ids + ')', null);
                LogTableManager.this.setRowCount(LogTableManager.this.getRowCount() - deleted);
            }

        }

        @Override
        public Object invoke(Object o) {
            this.deleteByIds((SQLiteDatabase)o);
            return Unit.INSTANCE;
        }

        DeleteByIds(List<LogBean> logBeanList) {
            super(1);
            this.logBeanList = logBeanList;
        }
    }
}
