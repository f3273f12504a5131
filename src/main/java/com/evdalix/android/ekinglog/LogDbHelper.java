/*
 * Opens the log SQLite database and creates its single table, with one shared helper kept in a
 * static field and handed out by the companion's synchronized getInstance. The helper is built on
 * the application context. onCreate defines a TEXT primary key column plus ten TEXT columns whose
 * names come from LogTable.
 */
package com.evdalix.android.ekinglog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.database.sqlite.SQLiteOpenHelper;

public final class LogDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "logdb.db";
    private static final int DB_VERSION = 1;
    /**
     * Lazily created shared helper; only getInstance assigns it, through setInstance.
     */
    private static LogDbHelper instance;
    public static final LogDbHelper.Companion Companion = new LogDbHelper.Companion((DefaultConstructorMarker)null);

    public LogDbHelper(Context ctx) {
        // A null cursor factory means SQLite's default cursors are used; the name and version come
        // from the companion's constants.
        super(ctx, LogDbHelper.Companion.getDbName(), (SQLiteDatabase.CursorFactory)null, LogDbHelper.Companion.getDbVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        // SQLiteOpenHelper runs this only when the database file is first created, and IF NOT
        // EXISTS avoids an error if the table is already there. Because the id column is TEXT
        // PRIMARY KEY, a second row with the same id string is rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + LogTable.INSTANCE.getTableName() + "`(" + LogTable.INSTANCE.getIdColumn() + " TEXT PRIMARY KEY, " + LogTable.INSTANCE.getAppIdColumn() + " TEXT, " + LogTable.INSTANCE.getDeviceIdColumn() + " TEXT, " + LogTable.INSTANCE.getAccountColumn() + " TEXT, " + LogTable.INSTANCE.getHostIpColumn() + " TEXT, " + LogTable.INSTANCE.getLogTagColumn() + " TEXT, " + LogTable.INSTANCE.getFunctionNameColumn() + " TEXT, " + LogTable.INSTANCE.getLogTimestampColumn() + " TEXT, " + LogTable.INSTANCE.getParametersColumn() + " TEXT, " + LogTable.INSTANCE.getRequestTimeColumn() + " TEXT, " + LogTable.INSTANCE.getContentColumn() + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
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
         * Synchronized on the single companion object, so concurrent first calls create only one
         * helper; later calls return the cached helper whatever context they pass.
         */
        public final synchronized LogDbHelper getInstance(Context ctx) {
            Intrinsics.checkParameterIsNotNull(ctx, "ctx");
            if (this.peekInstance() == null) {
                LogDbHelper.Companion companion = this;
                // The application context is used so the long-lived shared helper does not keep a
                // short-lived context, such as an Activity, alive.
                Context applicationContext = ctx.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ctx.applicationContext");
                companion.setInstance(new LogDbHelper(applicationContext));
            }

            LogDbHelper helper = this.peekInstance();
            if (helper == null) {
                Intrinsics.throwNpe();
            }

            return helper;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
