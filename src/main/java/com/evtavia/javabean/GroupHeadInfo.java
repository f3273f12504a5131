/*
 * Maps one row of the xUtils table groupheadlist, keyed by group id, holding two text columns for
 * that group: its head list and its member account list, each kept as a single string.
 */
package com.evtavia.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "groupheadlist")
public class GroupHeadInfo extends BaseSerializable {

    /**
     * Primary key set by the caller, not generated by the database.
     */
    @Column(isId = true, name = "groupid")
    private String groupid;

    @Column(name = "groupheadlist")
    private String groupheadlist;

    @Column(name = "groupmemberaccountlist")
    private String groupMemberAccountList;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupheadlist() {
        return groupheadlist;
    }

    public void setGroupheadlist(String groupheadlist) {
        this.groupheadlist = groupheadlist;
    }

    public String getGroupMemberAccountList() {
        return groupMemberAccountList;
    }

    public void setGroupMemberAccountList(String groupMemberAccountList) {
        this.groupMemberAccountList = groupMemberAccountList;
    }
}
