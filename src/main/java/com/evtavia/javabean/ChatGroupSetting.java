/*
 * Stores one per-group setting row in the im_group_setting table, keyed by groupId, with a single
 * isSecrecy flag that defaults to false. equals and hashCode compare both fields, and
 * GROUPSETTING_CHANGE_TAG is a constant name that other code can use to signal a change.
 */
package com.evtavia.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 群配置
 */
@Table(name = "im_group_setting")
public class ChatGroupSetting extends BaseSerializable {

    /**
     * 群配置变化消息。
     */
    public final static String GROUPSETTING_CHANGE_TAG = "GROUPSETTING_CHANGE_TAG";

    @Column(name = "groupId", isId = true)
    private String groupId;

    @Column(name = "isSecrecy", property = "DEFAULT false")
    private boolean isSecrecy = false;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isSecrecy() {
        return isSecrecy;
    }

    public void setSecrecy(boolean isSecrecy) {
        this.isSecrecy = isSecrecy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatGroupSetting that = (ChatGroupSetting) o;

        if (isSecrecy != that.isSecrecy) return false;
        // Two settings are equal only when both the group and the flag match, and a null groupId
        // equals only another null groupId.
        return groupId != null ? groupId.equals(that.groupId) : that.groupId == null;
    }

    @Override
    public int hashCode() {
        int result = groupId != null ? groupId.hashCode() : 0;
        result = 31 * result + (isSecrecy ? 1 : 0);
        return result;
    }

}
