package com.evdalix.ekinglink.pn.biz;

import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMenuBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberUnReadCountBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of public numbers by id: their beans, menus and unread notice counts.
 */
public class PublicNumberCache {
    private static final Map<String, PublicNumberBean> beans = new HashMap<>();
    private static final Map<String, List<PublicNumberMenuBean>> menus = new HashMap<>();
    private static final Map<String, Integer> unreadCounts = new HashMap<>();

    public static synchronized PublicNumberBean getBean(String id) {
        return beans.get(id);
    }

    public static synchronized void putBean(String id, PublicNumberBean bean) {
        beans.put(id, bean);
    }

    public static synchronized void clearBeans() {
        beans.clear();
    }

    public static synchronized List<PublicNumberMenuBean> getMenus(String id) {
        return menus.get(id);
    }

    public static synchronized void putMenus(String id, List<PublicNumberMenuBean> list) {
        menus.put(id, list);
    }

    /** 0 when nothing is known. */
    public static synchronized int getUnreadCount(String id) {
        Integer count = unreadCounts.get(id);
        return count == null ? 0 : count;
    }

    public static synchronized void setUnreadCount(String id, int count) {
        unreadCounts.put(id, count);
    }

    /** Replaces all counts with the given ones. */
    public static synchronized void setUnreadCounts(List<PublicNumberUnReadCountBean> list) {
        unreadCounts.clear();
        if (list != null) {
            for (PublicNumberUnReadCountBean bean : list) {
                unreadCounts.put(bean.getPublicNumId(), bean.getAlertCount());
            }
        }
    }
}
