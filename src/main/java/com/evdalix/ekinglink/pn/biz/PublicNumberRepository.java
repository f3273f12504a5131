package com.evdalix.ekinglink.pn.biz;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * The account's subscribed public numbers, kept in table PublicNumberBean (and the cache) so that
 * sessions can show them offline.
 */
public class PublicNumberRepository {

    /** Replaces the stored public numbers with the given list. */
    public static void syncPublicNumbers(List<PublicNumberBean> list) {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            db.delete(PublicNumberBean.class);
            PublicNumberCache.clearBeans();
            if (list != null && !list.isEmpty()) {
                db.saveOrUpdate(list);
                for (PublicNumberBean bean : list) {
                    PublicNumberCache.putBean(bean.getPublicNumID(), bean);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** From the cache, else the stored row; null when unknown. */
    public static PublicNumberBean findByPublicNumId(String id) {
        PublicNumberBean bean = PublicNumberCache.getBean(id);
        if (bean != null) {
            return bean;
        }
        try {
            bean = DatabaseManager.getInstance().getDbManager().selector(PublicNumberBean.class)
                    .where("PublicNumID", "=", id).findFirst();
            if (bean != null) {
                PublicNumberCache.putBean(id, bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
