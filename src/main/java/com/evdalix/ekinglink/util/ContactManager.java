/*
 * Reads the phone's contacts and searches them by name, by number or by the digit strings stored
 * for names. loadContacts queries the device each time it is called and returns only people who
 * have a phone number and a display name, and every lookup and search starts with a fresh load. A
 * pinyin cache keyed by sort name lives in the singleton, so pinyin fields worked out once are
 * copied onto later loads instead of being recomputed. normalizeNumber strips the country prefix,
 * dashes and spaces so that numbers stored in different formats can still match.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.javabean.BaseContact;
import com.evdalix.ekinglink.javabean.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactManager {
    private static ContactManager instance;
    //  模拟缓存
    HashMap<String, BaseContact> pinyinCache = new HashMap<String, BaseContact>();


    /**
     * Lazily creates the single shared instance on first call; the pinyin cache therefore lasts as
     * long as the process.
     */
    public static ContactManager getInstance() {

        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }



    /**
     * 从本地获取联系人列表，注意这个请求比较耗时
     * @return
     */
    public List<ContactItem> loadContacts(){
        // Without the read-contacts permission, or with no matching contacts, the result is an
        // empty list, never null. Each call runs a full contacts query, so it should stay off the
        // main thread.
        List<ContactItem> contactList = new ArrayList<>();
        // 已授予读取联系人权限时才读取
        if (com.yanzhenjie.permission.AndPermission.hasPermissions(MainApplication.getInstance(), PermissionGroups.readContactsPermission)) {
            // The query is limited to contacts that have at least one phone number.
            com.github.tamir7.contacts.Query query = com.github.tamir7.contacts.Contacts.getQuery();
            query.hasPhoneNumber();
            List<com.github.tamir7.contacts.Contact> contacts = query.find();
            for (com.github.tamir7.contacts.Contact user:contacts){
                String displayName = user.getDisplayName();
                // Contacts without a display name are dropped from the result.
                if (TextUtils.isEmpty(displayName)){
                    continue;
                }
                ContactItem contactItem = new ContactItem(user);

                //联系人姓名转换为拼音，看缓存里边是否已经近有拼音了，避免重复计算
                BaseContact oldItem = pinyinCache.get(contactItem.getSortName());
                // The first contact seen for a sort name becomes the cache entry; later contacts
                // with the same sort name reuse its data.
                if (null == oldItem){
                    pinyinCache.put(contactItem.getSortName(), contactItem);
                }else {
                    // Pinyin, pinyin initials and the pinyin list are copied only when the cached
                    // entry already has pinyin; the two digit-string fields are copied only when
                    // they are non-empty.
                    if (!TextUtils.isEmpty(oldItem.getPinyin())){
                        contactItem.setPinyin(oldItem.getPinyin());
                        contactItem.setPinyinFirst(oldItem.getPinyinFirst());
                        contactItem.setPinyinListStr(oldItem.getPinyinListStr());

                        if (!TextUtils.isEmpty(oldItem.getNameNum())){
                            contactItem.setNameNum(oldItem.getNameNum());
                        }
                        if (!TextUtils.isEmpty(oldItem.getNameFirstNum())){
                            contactItem.setNameFirstNum(oldItem.getNameFirstNum());
                        }

                    }else {
                        // A cached entry with no pinyin is replaced by the current item, so a
                        // later contact with this sort name checks the newer entry.
                        pinyinCache.put(contactItem.getSortName(), contactItem);
                    }

                }

                contactList.add(contactItem);
            }
        }
        return contactList;
    }

    /**
     * Returns the first matching device contact, or a new placeholder item when none matches; it
     * never returns null.
     */
    public ContactItem findContact(Context context,String userNum,String userName){
        List<ContactItem> allContacts = loadContacts();
        // The query number is normalized once; each stored number is compared both raw and
        // normalized, so "+86 138-1234-5678" matches a query of "13812345678".
        String normalizedNum = normalizeNumber(userNum);
        // With no name, any contact owning the number matches; with a name, only contacts whose
        // user name is exactly equal are checked.
        if (TextUtils.isEmpty(userName)){
            for (ContactItem localUser : allContacts){
                if (null == localUser.getUserNumberList() || localUser.getUserNumberList().isEmpty()){
                    continue;
                }
                for (int i = 0;i < localUser.getUserNumberList().size();i++ ){
                    String number = localUser.getUserNumberList().get(i);
                    if (!TextUtils.isEmpty(number)){
                        if (number.equals(userNum)){
                            return localUser;
                        }
                        number = normalizeNumber(number);
                        if (number.equals(normalizedNum)){
                            return localUser;
                        }
                    }
                }
            }
        }else {
            for (ContactItem localUser : allContacts){
                if (!userName.equals(localUser.getUserName())){
                    continue;
                }
                if (null == localUser.getUserNumberList() || localUser.getUserNumberList().isEmpty()){
                    continue;
                }
                for (int i = 0;i < localUser.getUserNumberList().size();i++ ){
                    String number = localUser.getUserNumberList().get(i);
                    if (!TextUtils.isEmpty(number)){
                        if (number.equals(userNum)){
                            return localUser;
                        }
                        number = normalizeNumber(number);
                        if (number.equals(normalizedNum)){
                            return localUser;
                        }
                    }
                }
            }
        }
        //没有找到对应的联系人，则构造一个
        ContactItem newItem = new ContactItem(System.currentTimeMillis());
        if (TextUtils.isEmpty(userName)){
            newItem.setUserName(userNum);
        }else {
            newItem.setUserName(userName);

        }
        newItem.addUserNumber(userNum);
        newItem.setIsHasRecord(false);
        return newItem;
    }

    /**
     * A plain, case-sensitive substring match of the raw key against each user name; an empty key
     * returns an empty list without loading contacts.
     */
    public List<ContactItem> searchContactsByName(Context context,String key) {
        List<ContactItem> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return resultList;
        }
        String rawKey = key;
        key = key.replace("'", "''");
        key = key.replace("\"", "\"\"");
        List<ContactItem> allContacts = loadContacts();
        for (ContactItem item:allContacts) {
            if (null == item ||TextUtils.isEmpty(item.getUserName())){
                continue;
            }
            // The match uses the unmodified key, so quotes in the key are compared as typed.
            if (item.getUserName().contains(rawKey)){
                resultList.add(item);
            }
        }
        return resultList;
    }


    /**
     * 按照号码或姓名对应的数字查询联系人
     *
     * 模糊查询，号码中至少包含查询条件
     *
     * @return
     */
    public List<ContactItem> searchContactsByNumber(Context context,String key) {
        // Each contact is added at most once. It is checked first against its numbers, then
        // against its name-initials digits, then against its full-name digits, and the first check
        // that contains the key wins.
        List<ContactItem> resultList = new ArrayList<>();

        if (TextUtils.isEmpty(key)) {
            return resultList;
        }

        List<ContactItem> allContacts = loadContacts();
        if (allContacts == null || allContacts.isEmpty()) {
            return resultList;
        }
        //  模糊查询
        for (ContactItem contact : allContacts) {
            // isFind stops the name-digit checks once a number has already matched, which is what
            // keeps a contact from being added twice.
            boolean isFind = false;
            if (contact.getUserNumberList() != null && !contact.getUserNumberList().isEmpty()) {
                for (int j = 0; j < contact.getUserNumberList().size(); j++) {
                    String number = contact.getUserNumberList().get(j);
                    if (!TextUtils.isEmpty(number)) {
                        int find = number.indexOf(key);
                        if (find >= 0 ) {
                            resultList.add(contact);
                            isFind = true;
                            break;
                        }else {
                            // 匹配标准化后的号码
                            number = normalizeNumber(number);
                            // The normalized retry catches keys typed without separators, for
                            // example key "1381234" misses "+86 138-1234-5678" but hits its
                            // normalized form "13812345678".
                            find = number.indexOf(key);
                            if (find >= 0 ) {
                                resultList.add(contact);
                                isFind = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Contacts matched by number skip the name-digit checks below.
            if (isFind) {
                continue;
            }

            // The NotNull getters are used so that contacts without stored digit strings are
            // skipped instead of failing.
            String nameFirstNum = contact.getNameFirstNumNotNull();
            if (!TextUtils.isEmpty(nameFirstNum)) {
                int find = nameFirstNum.indexOf(key);
                if (find >= 0) {
                    resultList.add(contact);
                    continue;
                }
            }

            String nameNum = contact.getNameNumNotNull();
            if (!TextUtils.isEmpty(nameNum)) {
                int find = nameNum.indexOf(key);
                if (find >= 0) {
                    resultList.add(contact);
                    continue;
                }
            }
        }


        return resultList;
    }

    /**
     * 规范化号码，去除前缀+86，去除空格，去除-
     * For ex: +86(0)138-1234 5678 -> (0)13812345678

     * @return
     */
    public static String normalizeNumber(String reqUserNum) {
        // Null or empty input becomes "". Parentheses and other characters are kept, as in the
        // example above.
        if (TextUtils.isEmpty(reqUserNum)) {
            return "";
        } else {
            // "+86" is stripped before "86", so "+86 138..." loses only "+86"; after that the
            // leading space blocks the second rule. Any number that starts with 86 loses those two
            // digits, for example "8613812345678" gives "13812345678".
            reqUserNum = reqUserNum.replaceAll("^(\\+86)","");  //去除前缀(+86)
            reqUserNum = reqUserNum.replaceAll("^(86)","");  //去除前缀(86)
            reqUserNum = reqUserNum.replaceAll("-","");
            reqUserNum = reqUserNum.replaceAll(" ","");
            return reqUserNum;
        }
    }

}
