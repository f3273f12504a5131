/*
 * Maps light-app entries between stored MoudleItemDbBean rows and the LightAppItem objects the app
 * works with, using the DbManager from DatabaseManager. Reads go through toItem: a row whose id
 * findById recognises becomes the shared built-in singleton, and any other row is wrapped in a new
 * NativeLightApp. Writes first call updateItemType on each item and then skip beans that already
 * equal the stored copy, so an unchanged item causes no write. DbException is caught, printed and
 * swallowed, so callers get null, an empty list or no change instead.
 */
package com.evdalix.ekinglink.dao;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.jiaobiao.BadgeNumStore;
import com.evdalix.ekinglink.lightapp.javabean.AddMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.HnaFileMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.HnaOrganMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.HnaTodayMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.MailMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.MoudleItemDbBean;
import com.evdalix.ekinglink.lightapp.javabean.NativeLightApp;
import com.evdalix.ekinglink.lightapp.javabean.PlaneTicketMoudleItemBean;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class MoudleItemDao {

    /**
     * Checks id against each built-in singleton item in a fixed order and returns the first one
     * whose bean id matches, or null when none does. id must not be null, since equals is called
     * on it.
     */
    public static LightAppItem findById(String id) {
        if (id.equals(PlaneTicketMoudleItemBean.getInstance()
                .getItemBean().getId())) {
            return PlaneTicketMoudleItemBean.getInstance();
        }
        if (id.equals(HnaFileMoudleItemBean.getInstance(
                MainApplication.getInstance()).getItemBean().getId())) {
            return HnaFileMoudleItemBean.getInstance(MainApplication
                    .getInstance());
        }
        if (id.equals(HnaOrganMoudleItemBean.getInstance(
                MainApplication.getInstance()).getItemBean().getId())) {
            return HnaOrganMoudleItemBean.getInstance(MainApplication
                    .getInstance());
        }
        if (id.equals(HnaTodayMoudleItemBean.getInstance(
                MainApplication.getInstance()).getItemBean().getId())) {
            return HnaTodayMoudleItemBean.getInstance(MainApplication
                    .getInstance());
        }

        if(id.equals(MailMoudleItemBean.getInstance().getItemBean().getId())){
            return MailMoudleItemBean.getInstance();
        }

        if (id.equals(AddMoudleItemBean.getInstance().getItemBean().getId())) {
            return AddMoudleItemBean.getInstance();
        }
        return null;
    }

    /**
     * Returns null for a null row. A built-in singleton keeps its own bean and takes only the
     * stored position from the row, so the row's other fields are not applied to it. Any other id
     * gets a new NativeLightApp that holds the row itself as its bean.
     */
    private static LightAppItem toItem(MoudleItemDbBean bean) {
        LightAppItem moudleItem = null;
        if (bean != null) {
            moudleItem = findById(bean.getId());
            if (moudleItem == null) {
                moudleItem = new NativeLightApp();
                moudleItem.setItemBean(bean);
                // 设置没有缓存的轻应用的角标消息。
                ((NativeLightApp) moudleItem).updateUnreadCount();
            } else {
                moudleItem.getItemBean().setPosition(bean.getPosition());
            }
        }
        return moudleItem;
    }

    /**
     * Writes the bean only when no row has its id or the stored row differs by
     * MoudleItemDbBean.equals. A null item does nothing.
     */
    public static void save(LightAppItem moudleItem) {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        if (moudleItem != null) {
            try {
                // 同步类型
                moudleItem.updateItemType();

                // The type was synced just before this, so both the comparison and the write see
                // the current type.
                MoudleItemDbBean moudleItemBean = moudleItem.getItemBean();
                MoudleItemDbBean MoudleItemBean1 = manager
                        .selector(MoudleItemDbBean.class).where("id", "=",
                                moudleItemBean.getId()).findFirst();
                // An equal row returns early, so an unchanged item costs one query and no write.
                if (MoudleItemBean1 != null
                        && MoudleItemBean1.equals(moudleItemBean)) {
                    return;
                }
                manager.saveOrUpdate(moudleItemBean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Batch form of save. Null entries are skipped, and every remaining bean that equals some
     * stored row is dropped before a single saveOrUpdate call. For example, three items of which
     * two match stored rows lead to one bean being written. Stored rows whose items are absent
     * from appList are left in place.
     */
    public static void saveAll(List<LightAppItem> appList) {
        try {
            if (appList != null && appList.size() > 0) {
                List<MoudleItemDbBean> beanList = new ArrayList<MoudleItemDbBean>();
                for (LightAppItem app : appList) {
                    if (app != null) {
                        // 同步类型
                        app.updateItemType();
                        beanList.add(app.getItemBean());
                    }
                }

                DbManager manager = DatabaseManager.getInstance().getDbManager();
                // The whole table is loaded once, so each bean is checked in memory instead of by
                // one query per item.
                List<MoudleItemDbBean> existBeans = manager.selector(MoudleItemDbBean.class).findAll();

                List<MoudleItemDbBean> remove = new ArrayList<MoudleItemDbBean>();

                if (existBeans != null) {
                    for (MoudleItemDbBean bean : beanList) {
                        // Membership uses MoudleItemDbBean.equals, so only beans equal to some
                        // stored row are dropped.
                        if (existBeans.contains(bean)) {
                            remove.add(bean);
                        }
                    }

                    //需要保存时逐个比较，如果都没有变化就啥也不干吧
                    beanList.removeAll(remove);
                }

                if (beanList != null && beanList.size() > 0) {
                    manager.saveOrUpdate(beanList);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the items of one module type, ordered by position ascending. For any type other than
     * 10, the ids from LightAppHelper.getSystemAppIds are left out through a NOT IN clause. Any
     * exception is printed and the list built so far is returned; it is empty when the query
     * itself fails.
     */
    public static List<LightAppItem> findByType(int type) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        List<LightAppItem> itemList = new ArrayList<LightAppItem>();
        try {
            WhereBuilder builder = WhereBuilder.b("moudletype", "=", type);
            // 类型不为10时排除系统轻应用
            if (type != 10) {
                // expr adds this text as-is after the moudletype condition, so the id list enters
                // the SQL exactly as excludedIdsSql formats it.
                builder.expr(" AND \"id\" NOT IN (" + excludedIdsSql() + ")");
            }
            List<MoudleItemDbBean> sourceList = dbManager
                    .selector(MoudleItemDbBean.class).where(builder)
                    .orderBy("position").findAll();
            if (sourceList != null) {
                for (MoudleItemDbBean bean : sourceList) {
                    itemList.add(toItem(bean));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Joins the system app ids as single-quoted, comma-separated literals. Ids a and b append 'a',
     * then 'b', and the trailing comma is cut, giving 'a','b'. With a null or empty id list
     * nothing is appended, and the builder's empty text is returned.
     */
    private static String excludedIdsSql() {
        StringBuilder builder = new StringBuilder();
        List<String> ids = LightAppHelper.getSystemAppIds();
        if (ids != null) {
            for (String id : ids) {
                builder.append("'");
                builder.append(id);
                builder.append("'");
                builder.append(",");
            }
            if (builder.length() > 0) {
                return builder.substring(0, builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * appName must not be null. Single quotes are doubled before the text goes into the LIKE
     * pattern. The add item is always left out. Results are sorted by position ascending.
     */
    public static List<LightAppItem> searchByName(String appName, int appType) {
        // For example, Bob's becomes Bob''s and the pattern %Bob''s%, which matches the text
        // anywhere in the name.
        appName = appName.replace("'", "''");
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        List<LightAppItem> beanList = new ArrayList<LightAppItem>();
        try {
            WhereBuilder builder = WhereBuilder.b("name", "like", "%" + appName
                    + "%");
            builder.and("moudletype", "=", appType);
            builder.and("id", "<>", AddMoudleItemBean.getInstance().getItemBean().getId());
            // 类型不为10时排除系统轻应用
            if (appType != 10) {
                // As in findByType, system apps stay in the results only when appType is 10.
                builder.expr(" AND \"id\" NOT IN (" + excludedIdsSql() + ")");
            }
            List<MoudleItemDbBean> sourceList = manager
                    .selector(MoudleItemDbBean.class).where(builder)
                    .orderBy("position", false).findAll();
            if (sourceList != null) {
                for (MoudleItemDbBean bean : sourceList) {
                    beanList.add(toItem(bean));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beanList;
    }

    /**
     * Returns null when no row has this id or the query fails. Otherwise the row goes through
     * toItem, so a built-in id yields its shared singleton carrying the stored position.
     */
    public static LightAppItem loadById(String id) {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        LightAppItem app = null;
        try {
            MoudleItemDbBean bean = manager.selector(MoudleItemDbBean.class)
                    .where("id", "=", id).findFirst();
            if (bean != null) {
                app = toItem(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Deletes the stored row if one exists, then clears the BadgeNumStore count for the id even
     * when no row was found. A null item does nothing.
     */
    public static void delete(LightAppItem item) {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            if (item != null) {
                MoudleItemDbBean bean = manager.selector(MoudleItemDbBean.class)
                        .where("id", "=", item.getItemBean().getId())
                        .findFirst();
                if (bean != null) {
                    manager.delete(bean);
                }
                BadgeNumStore.deleteOne(item.getItemBean().getId());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
