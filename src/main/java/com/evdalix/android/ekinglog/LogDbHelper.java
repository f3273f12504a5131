package com.evdalix.android.ekinglog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import c.b_2;
import c.d.b.g;
import c.d.b.j;

import org.a.a.a.c_2;
import org.a.a.a.n;

/**
 * SQLite helper for the log database. Obtain it through Companion.getInstance so the process holds
 * a single helper.
 */
public final class LogDbHelper extends c_2 {
    private static final String DB_NAME = "logdb.db";
    /**
     * Raising this calls onUpgrade, which leaves the existing table unchanged.
     */
    private static final int DB_VERSION = 1;
    private static LogDbHelper instance;
    public static final LogDbHelper.Companion Companion = new LogDbHelper.Companion((g)null);

    public LogDbHelper(Context ctx) {
        super(ctx, LogDbHelper.Companion.getDbName(), (SQLiteDatabase.CursorFactory)null, LogDbHelper.Companion.getDbVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        j.b(db, "db");
        // Creates the log table with eleven columns named by LogTable. Only the id column gets an
        // extra modifier; the other ten are declared alike.
        org.a.a.a.b_2.a(db, LogTable.INSTANCE.getTableName(), true, new b_2[]{c.c_2.a(LogTable.INSTANCE.getIdColumn(), n.a().a(n.b())), c.c_2.a(LogTable.INSTANCE.getAppIdColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getDeviceIdColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getAccountColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getHostIpColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getLogTagColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getFunctionNameColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getLogTimestampColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getParametersColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getRequestTimeColumn(), n.a()), c.c_2.a(LogTable.INSTANCE.getContentColumn(), n.a())});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        j.b(db, "db");
    }

    public static final class Companion {
        public final String getDbName() {
            return LogDbHelper.DB_NAME;
        }

        public final int getDbVersion() {
            return LogDbHelper.DB_VERSION;
        }

        private final void setInstance(LogDbHelper helper) {
            LogDbHelper.instance = helper;
        }

        private final LogDbHelper peekInstance() {
            return LogDbHelper.instance;
        }

        /**
         * Synchronized so concurrent first calls create only one helper. The application context
         * is held so the shared helper does not keep an Activity alive.
         */
        public final synchronized LogDbHelper getInstance(Context ctx) {
            j.b(ctx, "ctx");
            if (this.peekInstance() == null) {
                LogDbHelper.Companion companion = this;
                Context applicationContext = ctx.getApplicationContext();
                j.a(applicationContext, "ctx.applicationContext");
                companion.setInstance(new LogDbHelper(applicationContext));
            }

            LogDbHelper helper = this.peekInstance();
            if (helper == null) {
                j.a();
            }

            return helper;
        }

        private Companion() {
        }

        /**
         * The argument is ignored and only selects this constructor; the Companion field passes
         * null.
         */
        public Companion(g marker) {
            this();
        }
    }
}
