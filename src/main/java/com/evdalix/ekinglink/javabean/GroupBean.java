/*
 * Group descriptor whose three lists are created empty and returned directly by their getters, so
 * callers fill them in place. toGroupInfo turns it into a GroupHeadInfo: it copies the group id
 * and uses Gson to serialize the head list and member list to JSON strings. accountList is not
 * carried over.
 */
package com.evdalix.ekinglink.javabean;

import com.google.gson.Gson;
import com.evtavia.javabean.GroupHeadInfo;

import java.util.ArrayList;

public class GroupBean {

    private String groupId;
    private ArrayList<String> headList = new ArrayList<>();
    private ArrayList<String> memberList = new ArrayList<>();

    private ArrayList<String> accountList = new ArrayList<String>();

    public ArrayList<String> getAccountList() {
        return accountList;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList<String> getHeadList() {
        return headList;
    }

    public ArrayList<String> getMemberList() {
        return memberList;
    }

    public GroupHeadInfo toGroupInfo() {
        Gson gson=new Gson();
        GroupHeadInfo headInfo=new GroupHeadInfo();
        headInfo.setGroupid(getGroupId());
        headInfo.setGroupheadlist(gson.toJson(getHeadList()));
        headInfo.setGroupMemberAccountList(gson.toJson(getMemberList()));
        return headInfo;
    }
}
