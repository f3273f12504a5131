/*
 * Builds display names for a meeting's members and delivers them twice: at once from what each
 * member already holds, then again after user info for type-0 members has been fetched. loadNames
 * hands the names to the callback and, if no fetch has run or is running for this meeting, starts
 * one batch fetch whose completion calls loadNames again. The loading and loaded flags stop that
 * second pass from starting another fetch, and setMeeting clears both so a new meeting is fetched
 * afresh. The data value and anchor view pass through unchanged to the callback.
 */
package com.evdalix.ekinglink.meeting.data;

import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.im.cache.ImConfig;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;

import java.util.ArrayList;
import java.util.List;

public class MemberListLoader<T> {
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * Exclusion compares each member's phone with the meeting's creator, not with the signed-in
     * account.
     */
    private boolean excludeSelf = false;
    private EKMeeting meeting;
    private View anchorView;
    private T data;

    public MemberListLoader(EKMeeting meeting, T data) {
        this.meeting = meeting;
        this.data = data;
    }

    public MemberListLoader(EKMeeting meeting, T data, View anchorView) {
        this.meeting = meeting;
        this.data = data;
        this.anchorView = anchorView;
    }

    public EKMeeting getMeeting() {
        return meeting;
    }

    public void setMeeting(EKMeeting meeting) {
        this.meeting = meeting;
        loaded = false;
        loading = false;
    }

    public MemberListLoader setExcludeSelf(boolean excludeSelf) {
        this.excludeSelf = excludeSelf;
        return this;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void loadNames(final NameCallback<T> callback) {
        // 先创建成员，显示默认名字，缺点是刚开时名称有抖动
        List<String> members = new ArrayList<>();

        if (meeting.getMembers() != null) {
            for (final EKMeetMember member : meeting.getMembers()) {
                // A type-0 member shows its fact phone, falling back to its user phone; any other
                // member shows its contact's user name, then its fact phone, then its user phone.
                if (member.getContactType() == 0) {
                    // In this naming pass the creator check applies only to type-0 members; the
                    // fetch loop below skips the creator for every type.
                    if (excludeSelf && !TextUtils.isEmpty(meeting.getCreator()) && meeting.getCreator().equals(member.getUserPhone()))
                        continue;

                    if (!TextUtils.isEmpty(member.getFactPhone()))
                        members.add(member.getFactPhone());
                    else
                        members.add(member.getUserPhone());
                } else {
                    ContactItem contactItem = member.getContact();
                    if (contactItem != null)
                        members.add(contactItem.getUserName());
                    else if (!TextUtils.isEmpty(member.getFactPhone()))
                        members.add(member.getFactPhone());
                    else
                        members.add(member.getUserPhone());
                }
            }
        }

        // The callback gets names synchronously, before any fetch, so the display may change when
        // the fetched pass arrives.
        if (callback != null)
            callback.onNamesReady(members, anchorView, data);

        // 本次没有加载也没在加载，才可以进行操作
        if (!loaded && !loading && meeting.getMembers() != null) {
            List<String> userIds = new ArrayList<>();

            for (EKMeetMember member : meeting.getMembers()) {
                if (excludeSelf && !TextUtils.isEmpty(meeting.getCreator()) && meeting.getCreator().equals(member.getUserPhone()))
                    continue;

                if (member.getContactType() == 0) {
                    userIds.add(member.getUserPhone());
                } else {
                    // 联系人
                    member.loadContact(MainApplication.getInstance());
                }
            }

            // The flag is set before the fetch starts, so any call made while it is pending only
            // rebuilds names.
            loading = true;
            UserInfoLoader.getInstance().fetchUserList(ImConfig.getAppContext(), userIds, new UserInfoLoader.UserListCallback() {
                @Override
                public void onUsersLoaded(List<ChatContact> userList) {
                    // 重新加载成员名称
                    MemberListLoader.this.loadNames(callback);
                    // 记下成员名称已加载过一次
                    loaded = true;
                    loading = false;
                }
            });
        }
    }

    public interface NameCallback<T> {
        void onNamesReady(List<String> names, View anchorView, T data);
    }
}
