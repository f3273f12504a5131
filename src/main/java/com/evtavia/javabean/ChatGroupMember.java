package com.evtavia.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.im.message.MessageUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 群成员。A member is identified by groupId plus voipAccount, the SDK's (encoded) account.
 */
@Table(name = "im_groupmembers")
public class ChatGroupMember extends BaseSerializable implements Parcelable {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    /**
     * 所属群组ID
     */
    @Column(name = "groupId")
    private String groupId;

    /**
     * SDK帐号(编码后的用户帐号)
     */
    @Column(name = "voipAccount")
    private String voipAccount;

    /**
     * 群名片
     */
    @Column(name = "displayName")
    private String displayName;

    @Column(name = "email")
    private String email;

    @Column(name = "remark")
    private String remark;

    /**
     * 群角色:1群主，2管理员，3成员
     */
    @Column(name = "role", property = "DEFAULT 0")
    private int role;

    @Column(name = "sex", property = "DEFAULT 0")
    private int sex;

    @Column(name = "tel")
    private String tel;

    /**
     * 是否禁言
     */
    @Column(name = "ban", property = "DEFAULT 0")
    private boolean ban;

    public ChatGroupMember() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ChatGroupMember(Parcel in) {
        id = in.readInt();
        groupId = in.readString();
        voipAccount = in.readString();
        displayName = in.readString();
        email = in.readString();
        remark = in.readString();
        role = in.readInt();
        sex = in.readInt();
        tel = in.readString();
        ban = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(groupId);
        dest.writeString(voipAccount);
        dest.writeString(displayName);
        dest.writeString(email);
        dest.writeString(remark);
        dest.writeInt(role);
        dest.writeInt(sex);
        dest.writeString(tel);
        dest.writeByte((byte) (ban ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Members travel in intents as a parcelable list ("extra_str_group_members").
     */
    public static final Parcelable.Creator<ChatGroupMember> CREATOR = new Parcelable.Creator<ChatGroupMember>() {
        @Override
        public ChatGroupMember createFromParcel(Parcel in) {
            return new ChatGroupMember(in);
        }

        @Override
        public ChatGroupMember[] newArray(int size) {
            return new ChatGroupMember[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    /**
     * 用户帐号:解码后的SDK帐号
     */
    public String getEkUserAccount() {
        return MessageUtils.decodeKey(voipAccount);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public boolean isBan() {
        return ban;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    /**
     * Compares every stored field except the row id, so a member read back from the table equals
     * the same member fetched again from the SDK.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatGroupMember that = (ChatGroupMember) o;
        return role == that.role && sex == that.sex && ban == that.ban
                && same(groupId, that.groupId) && same(voipAccount, that.voipAccount)
                && same(displayName, that.displayName) && same(email, that.email)
                && same(remark, that.remark) && same(tel, that.tel);
    }

    private static boolean same(String a, String b) {
        return a != null ? a.equals(b) : b == null;
    }

    @Override
    public int hashCode() {
        int result = groupId != null ? groupId.hashCode() : 0;
        result = 31 * result + (voipAccount != null ? voipAccount.hashCode() : 0);
        return result;
    }
}
