/*
 * Row model for the userinfo table. It converts to ContentValues for writes and is built from a
 * Cursor for reads.
 */
package com.evdalix.ekinglink.cordovaplugin.utils;

import android.content.ContentValues;
import android.database.Cursor;

public class UserInfo {

    /**
     * Used as the query projection in findUser; the names must match the table created in
     * LoginUserDbManager.onCreate.
     */
    public final static String[] COLUMNS = new String[]{"userId", "password", "lastLoginTime", "rememberpassword", "autologin"};

    private String userId;

    private String password;

    private String lastLoginTime;

    /**
     * Stored as integers in the rememberpassword and autologin columns; both are 0 in a new
     * instance.
     */
    private int rememberPassword;

    private int autologin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getRememberPassword() {
        return rememberPassword;
    }

    public int getAutologin() {
        return autologin;
    }

    public UserInfo() {
    }


    private void setAll(String userId, String password, String lastLoginTime, int rememberPassword, int autologin) {
        this.userId = userId;
        this.password = password;
        this.lastLoginTime = lastLoginTime;
        this.rememberPassword = rememberPassword;
        this.autologin = autologin;
    }


    /**
     * Returns null instead of throwing when the column is missing or unreadable.
     */
    private String readString(Cursor cursor, String columnName) {
        try {
            return cursor.getString(cursor.getColumnIndex(columnName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * String columns go through readString and come back null on error. The two integer columns
     * are read directly, so a missing rememberpassword or autologin column throws here.
     */
    public UserInfo(Cursor cursor) {
        setAll(readString(cursor, "userId"),

                readString(cursor, "password"),
                readString(cursor, "lastLoginTime"),
                cursor.getInt(cursor.getColumnIndex("rememberpassword")),
                cursor.getInt(cursor.getColumnIndex("autologin")));
    }



    /**
     * Null strings are left out, so an insert stores NULL for them, while the two ints are always
     * written.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (null != userId) {
            values.put("userId", userId);
        }

        if (null != password) {
            values.put("password", password);
        }
        if(null != lastLoginTime){
            values.put("lastLoginTime", lastLoginTime);
        }

        values.put("rememberpassword", rememberPassword);
        values.put("autologin", autologin);

        return values;
    }


}
