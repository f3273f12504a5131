/*
 * Wraps a group member together with its looked-up contact, if one was found, plus in-memory
 * selected and locked flags. From these it derives an index letter, a pinyin sort key and display
 * texts, falling back to the member's account when no contact is attached. MemberComparator orders
 * items by role first, then by the "@" and "#" letter buckets, then by pinyin. loadMembers is the
 * usual way items are built: it fetches contacts for all members at once, pairs them with members
 * by position, and can drop members that have no contact.
 */
package com.evtavia.javabean;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.phonewidget.PinyinConverter;
import com.im.cache.ImConfig;
import com.im.cache.UserInfoLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 群成员的数据项。
 */
public class GroupMemberItem {

    /**
     * Set once at construction and may be null; every accessor checks it. contact is filled in
     * later, and null means no user info was found for this member.
     */
    private final ChatGroupMember member;
    private ChatContact contact;

    /**
     * Plain in-memory flags that start false; they are not part of the member or the contact.
     */
    private boolean selected = false;
    private boolean locked = false;

    public GroupMemberItem(ChatGroupMember member) {
        this.member = member;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public ChatGroupMember getMember() {
        return member;
    }

    public ChatContact getContact() {
        return contact;
    }

    public void setContact(ChatContact contact) {
        this.contact = contact;
    }

    /**
     * 获取首字母。
     *
     * @return 首字母
     */
    public String getIndexLetter() {
        // Without a contact the letter is "#", which MemberComparator places after every other
        // letter.
        if (contact != null) {
            return contact.getFirstLetterNotNull().toUpperCase();
        }
        return "#";
    }

    /**
     * 获取拼音。
     *
     * @return 拼音
     */
    public String getPinyin() {
        if (contact != null) {
            return contact.getPinyinListNotNull();
        } else {
            if (member != null) {
                String account = member.getEkUserAccount();
                if (TextUtils.isEmpty(account)) {
                    return "#";
                }
                // Builds a key from the account one character at a time: each character that
                // converts to pinyin is appended in upper case followed by "*", and the rest are
                // skipped. If two characters convert to "zhang" and "san", the key is
                // "ZHANG*SAN*". If no character converts, the result is "", not "#".
                int length = account.length();
                StringBuilder pinyins = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    String py = PinyinConverter.getInstance().toPinyin(account.charAt(i));
                    if (!TextUtils.isEmpty(py)) {
                        pinyins.append(py.toUpperCase() + "*");
                    }
                }
                return pinyins.toString();
            }
        }
        return "#";
    }

    public String getDisplayName() {
        // Falls back to the raw account when no contact is attached, and to "" when there is no
        // member either.
        if (contact != null) {
            return contact.getUserName();
        } else {
            if (member != null) {
                return member.getEkUserAccount();
            }
        }
        return "";
    }

    public String getOrganName() {
        if (contact != null) {
            return contact.getDisplayOrganName();
        } else {
            return "";
        }
    }

    public String getPositionName() {
        if (contact != null) {
            return contact.getDisplayPositionName();
        } else {
            return "";
        }
    }

    public static class MemberComparator implements Comparator {
        private boolean byRole = true;

        public MemberComparator(boolean byRole) {
            this.byRole = byRole;
        }

        /**
         * Null items sort first, then items with a null member; these checks run before anything
         * else is dereferenced.
         */
        public int compareMembers(GroupMemberItem item0, GroupMemberItem item1) {
            if (item0 == null && item1 == null) {
                return 0;
            } else if (item0 == null) {
                return -1;
            } else if (item1 == null) {
                return 1;
            }
            ChatGroupMember member0 = item0.getMember();
            ChatGroupMember member1 = item1.getMember();
            if (member0 == null && member1 == null) {
                return 0;
            } else if (member0 == null) {
                return -1;
            } else if (member1 == null) {
                return 1;
            }
            // Subtracting the roles puts the lower role value first: roles 1 and 3 give -2. When
            // byRole is false, or both roles are equal, ordering falls to letters and pinyin.
            if (byRole && member0.getRole() != member1.getRole()) {
                return member0.getRole() - member1.getRole();
            } else {
                String indexLetter0 = item0.getIndexLetter();
                String indexLetter1 = item1.getIndexLetter();
                String pinyin0 = item0.getPinyin();
                String pinyin1 = item1.getPinyin();
                // "@" sorts before everything and "#" after everything. For example, "@" against
                // "A" gives -1 and "B" against "#" gives -1. Two differing ordinary letters such
                // as "A" and "B" fall through to the pinyin comparison, not a letter comparison.
                if (!indexLetter0.equals(indexLetter1)) {
                    if (indexLetter0.equals("@") || indexLetter1.equals("#")) {
                        return -1;
                    } else if (indexLetter0.equals("#") || indexLetter1.equals("@")) {
                        return 1;
                    }
                }
                if (pinyin0 == null && pinyin1 == null) {
                    return 0;
                } else if (pinyin0 == null) {
                    return -1;
                } else if (pinyin1 == null) {
                    return 1;
                } else {
                    // Ordinary String ordering by UTF-16 code units, so upper-case keys from
                    // getPinyin compare consistently with each other.
                    return pinyin0.compareTo(pinyin1);
                }
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // The raw Comparator casts blindly, so sorting a list holding anything other than
            // GroupMemberItem throws ClassCastException.
            GroupMemberItem item0 = (GroupMemberItem) lhs;
            GroupMemberItem item1 = (GroupMemberItem) rhs;
            return compareMembers(item0, item1);
        }
    }

    public interface MemberListCallback {
        void onMembersLoaded(List<GroupMemberItem> memberList);
    }

    public static void loadMembers(
            Context context, final List<ChatGroupMember> members, final boolean removeUnbound,
            final MemberListCallback callback) {
        // A null or empty list answers at once with an empty list, without showing the dialog or
        // fetching anything.
        if (members == null || members.size() <= 0) {
            if (callback != null) {
                callback.onMembersLoaded(new ArrayList<GroupMemberItem>());
            }
        } else {
            LoadingDialog.showOnMainThread(context, context.getString(R.string.common_progress), false);
            // Accounts are collected in member order; the pairing in onUsersLoaded depends on this
            // order.
            List<String> accountList = new ArrayList<>();
            for (ChatGroupMember member : members) {
                accountList.add(member.getEkUserAccount());
            }
            // The fetch uses the application context from ImConfig, while the passed context is
            // used only for the loading dialog.
            UserInfoLoader.getInstance().fetchUserList(ImConfig.getAppContext(), accountList, new UserInfoLoader.UserListCallback() {
                @Override
                public void onUsersLoaded(List<ChatContact> contactList) {
                    List<GroupMemberItem> items = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        ChatGroupMember member = members.get(i);
                        GroupMemberItem item = new GroupMemberItem(member);
                        // Pairs by index, so the returned contactList must have the same size and
                        // order as accountList; a null entry leaves the item without a contact.
                        ChatContact contact = contactList.get(i);
                        item.setContact(contact);
                        items.add(item);
                    }
                    if (removeUnbound) {
                        // Unmatched items are collected first and removed afterwards, so items is
                        // never changed while it is being iterated. GroupMemberItem does not
                        // override equals, so removeAll matches these items by identity.
                        List<GroupMemberItem> unbound = new ArrayList<>();
                        for (GroupMemberItem item : items) {
                            if (item.getContact() == null) {
                                unbound.add(item);
                            }
                        }
                        items.removeAll(unbound);
                    }

                    if (callback != null) {
                        LoadingDialog.dismiss();
                        // The list may be empty when removeUnbound dropped every member.
                        callback.onMembersLoaded(items);
                    }
                }
            });
        }
    }
}
