package com.evdalix.cordova.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The debug menu's URL history: table history(id, url), one database per user.
 */
public class HistoryDataBaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public HistoryDataBaseHelper(Context context) {
        super(context, "history.db", null, VERSION);
    }

    public HistoryDataBaseHelper(Context context, String user) {
        super(context, "history_" + user + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists history(id integer primary key autoincrement, url text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
