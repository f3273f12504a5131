/*
 * Keeps a short list of recent search words. addSearchWord stamps a word with the current time.
 * saveHistory stores it once per word and then trims the table to the ten newest entries.
 * getSearchHistory returns the entries newest first.
 */
package com.evdalix.ekinglink.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.javabean.SearchHistoryBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SearchHistoryDao {

    public static List<SearchHistoryBean> getSearchHistory() {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            // sreachTime is a string column, so the descending order is textual; ties are broken
            // by word ascending.
            return db.selector(SearchHistoryBean.class).orderBy("sreachTime",
                    true).orderBy("sreachWord", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * A null or empty word is ignored. The time is stored as the millisecond value in string form.
     */
    public static void addSearchWord(String word) {
        if (TextUtils.isEmpty(word)) return;
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setSreachTime(Calendar.getInstance().getTimeInMillis() + "");
        bean.setSreachWord(word);
        saveHistory(bean);
    }

    private static void saveHistory(SearchHistoryBean bean) {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        SearchHistoryBean tmp = null;
        try {
            tmp = db.selector(SearchHistoryBean.class).where("sreachWord", "=", bean.getSreachWord())
                    .orderBy("sreachTime", true)
                    .orderBy("sreachWord", false)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Reusing the existing row's _id makes saveOrUpdate overwrite that row, so searching a
        // word again only refreshes its time instead of adding a duplicate.
        if (tmp != null) {
            bean.set_id(tmp.get_id());
        }
        try {
            db.saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 控制搜索记录的长度，最多保留十条记录
        int maxlength = 10;
        try {
            List<SearchHistoryBean> beans = db.selector(SearchHistoryBean.class).orderBy("sreachTime",
                    true).orderBy("sreachWord", false).findAll();
            if (beans != null && beans.size() > maxlength) {
                // The list is sorted newest first, so indices from 10 upward are the oldest rows;
                // for example, with 11 rows only the row at index 10 is deleted.
                for (int i = maxlength; i < beans.size(); i++) {
                    db.delete(beans.get(i));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


    }


    public static void clearSearchHistory() {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            db.delete(SearchHistoryBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
