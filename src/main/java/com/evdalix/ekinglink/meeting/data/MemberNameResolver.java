/*
 * Fills in user info for a list of meeting members and provides two member orderings. resolveNames
 * loads contact details locally for members whose contact type is not 0, fetches type-0 members by
 * phone in one batch, copies each returned entry onto its member, and passes the same list to the
 * callback. NameComparator orders by user type, then by sort letter with "@" first and "#" last,
 * then by sort key; StatusComparator orders by user type alone.
 */
package com.evdalix.ekinglink.meeting.data;

import com.evdalix.ekinglink.application.MainApplication;
import com.im.cache.ImConfig;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MemberNameResolver {

    // 解析成员名称
    public static void resolveNames(final List<EKMeetMember> members, final ResolveCallback callback) {
        // A null or empty list gets a new empty list back synchronously and starts no fetch.
        if (members == null || members.size() <= 0) {
            if (callback != null)
                callback.onResolved(new ArrayList<EKMeetMember>());
            return;
        }

        final List<String> userPhones = new ArrayList<>();
        // Maps a member position to its position in userPhones. For example, members [user, contact,
        // user] give {0→0, 2→1}. This assumes userList comes back in userPhones order.
        final HashMap<Integer, Integer> indexMap = new HashMap<>();

        for (int i = 0; i < members.size(); i++) {
            EKMeetMember member = members.get(i);
            if (member.getContactType() == 0) {
                userPhones.add(member.getUserPhone());
                indexMap.put(i, userPhones.size() - 1);
            } else {
                // 联系人不用调成员查询接口
                member.loadContact(MainApplication.getInstance());
            }
        }
        // 获取成员数据
        UserInfoLoader.getInstance().fetchUserList(ImConfig.getAppContext(), userPhones, new UserInfoLoader.UserListCallback() {
            @Override
            public void onUsersLoaded(List<ChatContact> userList) {
                // Members are updated in place, so the callback receives the caller's own list
                // object.
                for (int i = 0; i < members.size(); i++) {
                    EKMeetMember member = members.get(i);
                    // A null entry (a user not found), or a missing or short userList, is
                    // ignored, and that member keeps its previous info.
                    try {
                        if (indexMap.containsKey(i) && userList.get(indexMap.get(i)) != null)
                            member.setUserInfo(userList.get(indexMap.get(i)));
                    } catch (Exception ignored) {
                    }
                }

                if (callback != null)
                    callback.onResolved(members);
            }
        });
    }

    public interface ResolveCallback {
        void onResolved(List<EKMeetMember> members);
    }

    /**
     * A raw Comparator that casts both arguments to EKMeetMember; ownFirst decides whether user
     * type is compared before names.
     */
    public static class NameComparator implements Comparator {
        private boolean ownFirst = true;

        public NameComparator(boolean ownFirst) {
            this.ownFirst = ownFirst;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareMembers((EKMeetMember) o1, (EKMeetMember) o2);
        }

        public int compareMembers(EKMeetMember lhs, EKMeetMember rhs) {
            // A null member sorts before any non-null one.
            if (lhs == null && rhs == null)
                return 0;// 如果都为null，则相等
            else if (lhs == null)
                return -1;
            else if (rhs == null)
                return 1;

            // The higher user-type ordinal comes first: with ordinals 2 and 0, the result is 0 - 2
            // = -2, so the ordinal-2 member comes first.
            if (ownFirst && lhs.getUserType() != rhs.getUserType())
                return rhs.getUserType().ordinal() - lhs.getUserType().ordinal();

            String lhsLetter = lhs.getSortLetter();
            String rhsLetter = rhs.getSortLetter();

            String lhsKey = lhs.getSortKey();
            String rhsKey = rhs.getSortKey();

            // Sort letters are dereferenced here and must be non-null. For example, "@" against
            // "B" gives -1 and "#" against "B" gives 1, while "B" against "C" falls through to the
            // sort keys.
            if (!lhsLetter.equals(rhsLetter) && (lhsLetter.equals("@") || rhsLetter.equals("#")))
                return -1;
            else if (!lhsLetter.equals(rhsLetter)
                    && (lhsLetter.equals("#") || rhsLetter.equals("@")))
                return 1;

            // A null sort key sorts before any non-null one.
            if (lhsKey == null && rhsKey == null)
                return 0;// 如果都为null，则相等
            else if (lhsKey == null)
                return -1;
            else if (rhsKey == null)
                return 1;

            return lhsKey.compareTo(rhsKey);
        }
    }

    // 按状态排序
    public static class StatusComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareStatus((EKMeetMember) o1, (EKMeetMember) o2);
        }

        /**
         * Members of equal user type compare as 0, so a stable sort keeps their prior order.
         */
        public int compareStatus(EKMeetMember lhs, EKMeetMember rhs) {
            if (lhs == null && rhs == null)
                return 0;// 如果都为null，则相等
            else if (lhs == null)
                return -1;
            else if (rhs == null)
                return 1;

            if (lhs.getUserType() != rhs.getUserType())
                return rhs.getUserType().ordinal() - lhs.getUserType().ordinal();

            return 0;
        }
    }
}
