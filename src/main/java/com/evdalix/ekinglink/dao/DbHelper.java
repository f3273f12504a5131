/*
 * Lazily builds one shared helper that opens the xUtils database (named "EvdalixAppMsg" when no
 * name is given, schema version 2) and creates the AdvertInfo table. Callers reach the manager
 * through getInstance().getDb(), and getDb reopens under the default name if no manager is held.
 */
package com.evdalix.ekinglink.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.webpage.AdvertInfo;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbHelper {

    private static DbHelper instance = null;
    /**
     * 数据库
     */
    private DbManager db;

    /**
     * The first call builds the instance and opens the database before returning it, so every
     * later caller gets a manager that is already open.
     */
    public static DbHelper getInstance() {
        if (instance == null)
        {
            instance = new DbHelper();
            instance.open("EvdalixAppMsg");

        }

        return instance;
    }

    public void open(String dbName)
    {
        if (TextUtils.isEmpty(dbName))
        {
            dbName = "EvdalixAppMsg";
        }

        // A database created at version 1 triggers the listener, which adds the ShowDuration
        // column to AdvertInfo; a failed add is only printed.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                        .setDbName(dbName)
                        .setDbVersion(2)
                        .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                            @Override
                            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                                if(oldVersion<2){
                                    try {
                                        db.addColumn(AdvertInfo.class,"ShowDuration");
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });


        db = x.getDb(daoConfig);

        try {
            // A failure here is printed and swallowed, so db stays set and open still returns
            // normally.
            createTable(db, AdvertInfo.class);


        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    protected void createTable(DbManager db, Class<?> clazz) throws DbException {
        SqlInfo sql = SqlInfoBuilder.buildCreateTableSqlInfo(db.getTable(clazz));
        db.execNonQuery(sql);
    }



    public DbManager getDb() {
        if (db==null){
            open("EvdalixAppMsg");
        }
        return db;
    }


}
