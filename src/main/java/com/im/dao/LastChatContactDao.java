package com.im.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evtavia.javabean.LastContact;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 最近联系人表(lastcontacts):聊天或通话过的联系人，每个帐号一行，按最近联系时间倒序
 */
public class LastChatContactDao {

    /**
     * 保存联系人并把联系时间更新为当前时间。已有同一帐号时更新该行，新名称为空时保留原名称。
     */
    public static synchronized void saveContact(LastContact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getUserAccount())) {
            return;
        }
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            LastContact find = db.selector(LastContact.class)
                    .where("UserAccount", "=", contact.getUserAccount())
                    .findFirst();
            if (find != null) {
                contact.setId(find.getId());
                if (TextUtils.isEmpty(contact.getUserName())) {
                    contact.setUserName(find.getUserName());
                }
            }
            contact.setContacttime(System.currentTimeMillis());
            db.saveOrUpdate(contact);
            EventBus.getDefault().post(contact.getUserAccount(), "onLastChatContactChange");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部最近联系人，最近的在前;出错时返回空列表
     */
    public static List<LastContact> loadContacts() {
        try {
            List<LastContact> contacts = DatabaseManager.getInstance().getDbManager()
                    .selector(LastContact.class)
                    .orderBy("contacttime", true)
                    .findAll();
            if (contacts != null) {
                return contacts;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 只含用户(不含电话号码)的最近联系人，最近的在前
     */
    public static List<LastContact> loadPersonContacts() {
        try {
            List<LastContact> contacts = DatabaseManager.getInstance().getDbManager()
                    .selector(LastContact.class)
                    .where("contactType", "=", LastContact.CONTACT_TYPE_USER)
                    .orderBy("contacttime", true)
                    .findAll();
            if (contacts != null) {
                return contacts;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static void deleteContact(LastContact contact) {
        if (contact == null) {
            return;
        }
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            if (contact.getId() > 0) {
                db.deleteById(LastContact.class, contact.getId());
            } else {
                db.delete(LastContact.class, org.xutils.db.sqlite.WhereBuilder.b("UserAccount", "=", contact.getUserAccount()));
            }
            EventBus.getDefault().post(contact.getUserAccount(), "onLastChatContactChange");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
