/*
 * SQLite store for saved login users in LoginUserinfo.db: one userinfo table with no key or unique
 * constraint. saveUser keeps one row per userId by updating the row when findUser finds a match
 * and inserting one otherwise.
 */
package com.evdalix.ekinglink.cordovaplugin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoginUserDbManager  extends SQLiteOpenHelper {

    public final static String TAG = "LoginUserDbManager";
    private SQLiteDatabase database;

    public LoginUserDbManager(Context context) {
        super(context, "LoginUserinfo.db", null,  1);
        // The writable database is opened in the constructor, so onCreate runs when the object is
        // first built rather than on the first query.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE userinfo ( userId varchar(50), password varchar(200), lastLoginTime varchar(100), rememberpassword integer, autologin integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // At schema version 1 this runs only if the version passed to super is raised. Existing
        // version-1 databases would then reach the default branch and throw.
        switch (oldVersion) {
            case 0:
                db.execSQL("DROP TABLE IF EXISTS userinfo");
                onCreate(db);
                break;
            default:
                throw new IllegalStateException("Don't know how to upgrade to " + oldVersion);
        }
    }

    public void insertUser(UserInfo user) {
        database.insert("userinfo", null, user.toContentValues());
    }

    public void saveUser(UserInfo user) {
        UserInfo oldUser = findUser(user.getUserId());
        if (oldUser == null) {
            insertUser(user);
        } else {

            ContentValues cv = new ContentValues();
            cv.put("userId", user.getUserId());
            cv.put("password", user.getPassword());
            cv.put("lastLoginTime", user.getLastLoginTime());
            cv.put("rememberpassword", user.getRememberPassword());
            cv.put("autologin", user.getAutologin());
            // Unlike insertUser, the update writes every column, so null strings in user overwrite
            // the stored values with NULL.
            database.update("userinfo", cv, "userId=?", new String[]{String.valueOf(user.getUserId())});
        }
    }

    public UserInfo findUser(String userId) {
        // String.valueOf turns a null id into the text "null", so findUser(null) looks for that
        // literal; only the first matching row is returned.
        Cursor cursor = database.query("userinfo", UserInfo.COLUMNS, "userId=?", new String[]{String.valueOf(userId)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                UserInfo user = new UserInfo(cursor);
                cursor.close();
                return user;
            }
            cursor.close();
        }
        return null;
    }

}
