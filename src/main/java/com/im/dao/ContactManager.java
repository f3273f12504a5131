/*
 * Reads and writes ChatContact rows and keeps an in-memory cache keyed by user account. Friend
 * queries treat UserRelation "true" or "True" as a friend. saveUser merges an incoming contact
 * with its stored row, writes only on change, refreshes the cache and posts EventBus events for
 * friend-list and avatar changes. Organisation user records update a matching contact's face URL
 * and company fields, and resetFriendRelations demotes friends that are missing from a given list.
 * The saving methods are static synchronized, so they lock the class and do not interleave with
 * each other; the read methods take no lock.
 */
package com.im.dao;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.util.GroupHeadLoader;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.im.cache.ImConfig;
import com.evtavia.javabean.ChatContact;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class ContactManager {
    /**
     * Holds at most 250 contacts and evicts the least recently used. resetFriendRelations edits
     * the table directly and leaves this cache as it is.
     */
    private static LruCache<String, ChatContact> userCache = new LruCache<>(250);

    /**
     * Returns every friend row, or an empty list when the query yields null or throws.
     */
    public static List<ChatContact> getAllFriends() {
        try {
            List<ChatContact> contacts = DatabaseManager.getInstance()
                    .getDbManager().selector(ChatContact.class)
                    .where("UserRelation", "=", "true")
                    .or("UserRelation", "=", "True")
                    .findAll();
            if (contacts != null) {
                return contacts;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static List<ChatContact> searchFriends(String phone) {
        try {
            // Single quotes are doubled, so "a'b" becomes "a''b", before the value is wrapped in %
            // for a substring match on UserName.
            String safePhone = phone.replace("'", "''");
            List<ChatContact> contacts = DatabaseManager.getInstance()
                    .getDbManager().selector(ChatContact.class)
                    .where("UserName", "like", "%" + safePhone + "%")
                    .and(WhereBuilder.b("UserRelation", "=", "true")
                            .or("UserRelation", "=", "True"))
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
     * Filters an in-memory list by substring match of phone against mobile, phone,
     * getNameFirstNumNotNull and getNameNumNotNull, in that order. Each continue stops at the
     * first matching field, so a contact is added at most once. An empty query or list gives an
     * empty result.
     */
    public static List<ChatContact> filterContacts(List<ChatContact> contacts, String phone) {
        List<ChatContact> matchContacts = new ArrayList<>();
        if (!TextUtils.isEmpty(phone) && contacts != null && !contacts.isEmpty()) {
            for (ChatContact contact : contacts) {
                if (!TextUtils.isEmpty(contact.getMobile()) && contact.getMobile().indexOf(phone) >= 0) {
                    matchContacts.add(contact);
                    continue;
                }

                if (!TextUtils.isEmpty(contact.getPhone()) && contact.getPhone().indexOf(phone) >= 0) {
                    matchContacts.add(contact);
                    continue;
                }

                String namePinyin = contact.getNameFirstNumNotNull();
                if (!TextUtils.isEmpty(namePinyin) && namePinyin.indexOf(phone) >= 0) {
                    matchContacts.add(contact);
                    continue;
                }

                namePinyin = contact.getNameNumNotNull();
                if (!TextUtils.isEmpty(namePinyin) && namePinyin.indexOf(phone) >= 0) {
                    matchContacts.add(contact);
                    continue;
                }
            }
        }
        return matchContacts;
    }

    /**
     * Checks the cache first, then the database. A lookup that finds no row is not cached, so it
     * is queried again next time.
     */
    public static ChatContact getUserByAccount(String userAccount) {
        ChatContact contact = userCache.get(userAccount);
        if (contact == null) {
            try {
                contact = DatabaseManager.getInstance().getDbManager()
                        .selector(ChatContact.class)
                        .where("UserAccount", "=", userAccount).findFirst();
                if (contact != null) {
                    userCache.put(userAccount, contact);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return contact;
    }

    /**
     * Always queries the database, because the cache is keyed by account rather than ID; a found
     * contact then refreshes the cache under its account.
     */
    public static ChatContact getUserById(String userId) {
        ChatContact contact = null;
        try {
            contact = DatabaseManager.getInstance().getDbManager().selector(
                    ChatContact.class).where("UserId", "=", userId)
                    .findFirst();
            if (contact != null) {
                userCache.put(contact.getUserAccount(), contact);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Merges contact with any stored row of the same account and saves it. Returns true on success
     * and false when anything throws, such as on a null account. With notify, a relation change
     * posts FriendsAdd for a new row or FriendsUpdate for an existing one under tag
     * onFriendsChange. A face URL change notifies group heads and posts onHeadChange regardless of
     * notify.
     */
    public synchronized static boolean saveUser(ChatContact contact, boolean notify) {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // Normalizing first makes the comparison with the stored URL below use the same form.
            contact.setFaceUrl(ServerConfig.normalizeUrl(contact.getFaceUrl()));

            boolean userAdded = false;
            boolean faceMod = false;
            ChatContact find = db.selector(ChatContact.class)
                    .where("UserAccount", "=", contact.getUserAccount())
                    .findFirst();
            if (find != null) {
                // Reusing the stored id makes saveOrUpdate update that row instead of inserting a
                // second one.
                contact.setId(find.getId());
                // An empty incoming relation keeps the stored one, so partial contact data does
                // not clear the friendship.
                if (TextUtils.isEmpty(contact.getUserRelation())) {
                    contact.setUserRelation(find.getUserRelation());
                }
                // True whenever the relation differs from the stored one, in either direction;
                // stored "true" with incoming "false" gives true and, with notify, a FriendsUpdate
                // event.
                userAdded = !(contact.getUserRelation() != null && contact.getUserRelation().equals(find.getUserRelation()));
                if (contact.getFaceUrl() != null
                        && !contact.getFaceUrl().equals(find.getFaceUrl())) {
                    faceMod = true;
                }
            } else {
                // A new row counts as added only when its relation is exactly lowercase "true".
                if (!TextUtils.isEmpty(contact.getUserRelation()) && contact.getUserRelation().equals("true")) {
                    userAdded = true;
                }
            }
            // The current user's own record is stored with relation "false". This runs after
            // userAdded is computed, so it does not change which events are posted.
            if(contact.getUserAccount().equals(UserSession.getCurrentUserAccount())){
                contact.setUserRelation("false");
            }
            // Skips the write when the merged contact equals the stored row by ChatContact.equals;
            // the cache is refreshed either way.
            if (find == null || !contact.equals(find)) {
                db.saveOrUpdate(contact);
            }
            userCache.put(contact.getUserAccount(), contact);


            if (notify) {
                if (userAdded) {
                    if (find == null) {
                        EventBus.getDefault().post("FriendsAdd", "onFriendsChange");
                    } else {
                        EventBus.getDefault().post("FriendsUpdate", "onFriendsChange");
                    }
                }
            }
            if (faceMod) {
                GroupHeadLoader.getInstance().notifyGroupMembersChanged(ImConfig.getAppContext(), contact.getUserAccount());
                EventBus.getDefault().post(contact.getUserAccount(), "onHeadChange");
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Applies an organisation record only when it is the user's main job ("true" in any case). For
     * a known account it copies face URL, full company name, company and position when any
     * non-null incoming value differs; a new position with a null company therefore also stores a
     * null company. An unknown account is created through saveUser without friend events. Returns
     * false for a null or non-main-job user, or on a database error.
     */
    public synchronized static boolean saveOrgUser(EvdalixOrgUser user) {
        if (user == null || !"true".equalsIgnoreCase(user.getIsMainJob())) {
            return false;
        }
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            user.setFaceUrl(ServerConfig.normalizeUrl(user.getFaceUrl()));
            ChatContact contact = db.selector(ChatContact.class)
                    .where("UserAccount", "=", user.getUserAccount()).findFirst();
            if (contact != null) {
                boolean faceMod = false;
                if (user.getFaceUrl() != null
                        && !user.getFaceUrl().equals(contact.getFaceUrl())) {
                    faceMod = true;
                }
                if (faceMod
                        || (user.getCompanyFullName() != null
                        && !user.getCompanyFullName().equals(
                        contact.getCompanyFullName()))
                        || (user.getCompany() != null
                        && !user.getCompany().equals(contact.getCompany()))
                        || (user.getPositionName() != null
                        && !user.getPositionName().equals(
                        contact.getPositionName()))) {
                    contact.setFaceUrl(user.getFaceUrl());
                    contact.setCompanyFullName(user.getCompanyFullName());
                    contact.setCompany(user.getCompany());
                    contact.setPositionName(user.getPositionName());
                    db.saveOrUpdate(contact);
                    userCache.put(contact.getUserAccount(), contact);

                    // Avatar notifications fire only for a face URL change, not for company or
                    // position changes.
                    if (faceMod) {
                        GroupHeadLoader.getInstance().notifyGroupMembersChanged(ImConfig.getAppContext(), user.getUserAccount());
                        EventBus.getDefault().post(user.getUserAccount(), "onHeadChange");
                    }
                }

                return true;
            } else {
                return saveUser(new ChatContact(user), false);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Goes through updateOrgUser, so accounts with no stored contact are skipped rather than
     * created as in saveOrgUser.
     */
    public static void saveOrgUsers(List<EvdalixOrgUser> users) {
        if (users != null && !users.isEmpty()) {
            for (EvdalixOrgUser user : users) {
                updateOrgUser(user);
            }
        }
    }

    /**
     * Does the same comparison and copy as saveOrgUser, but returns false and writes nothing when
     * the account has no stored contact.
     */
    public synchronized static boolean updateOrgUser(EvdalixOrgUser user) {
        if (user == null || !"true".equalsIgnoreCase(user.getIsMainJob())) {
            return false;
        }
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            user.setFaceUrl(ServerConfig.normalizeUrl(user.getFaceUrl()));

            ChatContact contact = db.selector(ChatContact.class)
                    .where("UserAccount", "=", user.getUserAccount()).findFirst();
            if (contact != null) {
                boolean faceMod = false;
                if (user.getFaceUrl() != null
                        && !user.getFaceUrl().equals(contact.getFaceUrl())) {
                    faceMod = true;
                }
                if (faceMod
                        || (user.getCompanyFullName() != null
                        && !user.getCompanyFullName().equals(
                        contact.getCompanyFullName()))
                        || (user.getCompany() != null
                        && !user.getCompany().equals(contact.getCompany()))
                        || (user.getPositionName() != null
                        && !user.getPositionName().equals(
                        contact.getPositionName()))) {
                    contact.setFaceUrl(user.getFaceUrl());
                    contact.setCompanyFullName(user.getCompanyFullName());
                    contact.setCompany(user.getCompany());
                    contact.setPositionName(user.getPositionName());
                    db.saveOrUpdate(contact);
                    userCache.put(contact.getUserAccount(), contact);

                    if (faceMod) {
                        GroupHeadLoader.getInstance().notifyGroupMembersChanged(ImConfig.getAppContext(), user.getUserAccount());
                        EventBus.getDefault().post(user.getUserAccount(), "onHeadChange");
                    }
                }

                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Saves each contact with notify off, then posts one FriendsChange event for the whole batch.
     * Returns false for a null or empty list; a failed individual save does not change the result.
     */
    public static boolean saveContacts(List<ChatContact> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            for (ChatContact contact : contacts) {
                saveUser(contact, false);
            }
            EventBus.getDefault().post("FriendsChange", "onFriendsChange");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks as non-friend every friend whose account is not in contactList. A null or empty list
     * demotes all friends.
     */
    public static void resetFriendRelations(List<ChatContact> contactList) {
        try {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            // 重置删除的关系
            if (contactList != null && contactList.size() > 0) {
                StringBuilder builder = new StringBuilder();
                // Builds the NOT IN list by hand with quotes doubled; accounts a and b give NOT IN
                // ('a','b').
                builder.append("UPDATE contacts SET UserRelation = 'false' WHERE UserRelation IN ('true', 'True') AND UserAccount NOT IN (");
                for (ChatContact contact : contactList) {
                    // String.valueOf turns a null account into the text "null".
                    builder.append("'" + String.valueOf(contact.getUserAccount()).replace("'", "''") + "',");
                }
                // Drops the trailing comma left by the loop. The list is non-empty here, so at
                // least one value remains.
                String insql = builder.substring(0, builder.length() - 1) + ")";
                dbManager.execNonQuery(insql);
            } else {
                dbManager.execNonQuery("UPDATE contacts SET UserRelation = 'false' WHERE UserRelation IN ('true', 'True')");
            }
        } catch (Exception ex) {
            // Failures are only logged.
            ex.printStackTrace();
        }
    }
}
