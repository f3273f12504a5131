/*
 * Maps one chat group to a row of the im_group table through xUtils column annotations, with
 * groupId as the primary key. Most string fields start as "" and their setters turn null into "",
 * but groupId and name are stored as given. The owner column holds an encoded account: getEkOwner
 * and setEkOwner convert through MessageUtils, while getOwner and setOwner work on the stored
 * form. Three display helpers build a name-plus-count label. getNameWithCount counts the locally
 * stored members, and the two static helpers use the count field inside grey HTML font markup.
 * equals and hashCode cover all fifteen persisted fields, so they compare whole rows rather than
 * group identity alone.
 */
package com.evtavia.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.im.dao.GroupMemberRepository;
import com.im.message.MessageUtils;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "im_group")
public class ChatGroup extends BaseSerializable {
    /**
     * Primary key of the row; unlike the other string setters, setGroupId keeps null as given.
     */
    @Column(name = "groupId", isId = true)
    private String groupId;
    @Column(name = "name")
    private String name;
    @Column(name = "declare")
    private String declare = "";
    /**
     * The Java initializer applies to objects built in code, while the DEFAULT text in property
     * belongs to the column definition of the table; the two are written separately.
     */
    @Column(name = "permission", property = "DEFAULT 1")
    private int permission = MessageUtils.permissionToInt(ECGroup.Permission.AUTO_JOIN);
    @Column(name = "count", property = "DEFAULT 0")
    private int count = 0;
    @Column(name = "dataCreate")
    private String dataCreate = "";
    @Column(name = "owner")
    private String owner = "";
    @Column(name = "scope", property = "DEFAULT 3")
    private int scope = MessageUtils.scopeToInt(ECGroup.Scope.NORMAL_SENIOR);
    @Column(name = "isNotice", property = "DEFAULT true")
    private boolean isNotice = true;
    @Column(name = "isDiscuss", property = "DEFAULT false")
    private boolean isDiscuss = false;
    @Column(name = "groupType", property = "DEFAULT 0")
    private int groupType = 0;
    @Column(name = "province")
    private String province = "";
    @Column(name = "city")
    private String city = "";
    @Column(name = "isDismiss", property = "DEFAULT false")
    private boolean isDismiss = false;
    @Column(name = "groupDomain")
    private String groupDomain = "";

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * 群组名称
     * @return 群组名称
     */
    public String getName() {
        return name;
    }

    /**
     * 群组名称
     * @param name 群组名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 群组名称 + 人数
     */
    public String getNameWithCount() {
        // Looks up the members stored for this group on every call, so the number shown is the
        // stored member count, not the count field. With name "Team" and three stored members the
        // result is "Team（3）" with full-width parentheses; a null or empty list returns name
        // alone, which may itself be null.
        List<ChatGroupMember> list = GroupMemberRepository.getMembers(groupId);
        if (list == null || list.isEmpty()) {
            return name;
        } else {
            return name + "（" + list.size() + "）";
        }
    }

    /**
     * Null-safe: a null group gives "" and a null name becomes "". With name "Team" and count 5
     * the result is Team <font color="#a0a0a0">(5)</font>, so the count appears grey only where
     * the text is rendered as HTML.
     */
    public static String getGroupNameWithCount(ChatGroup group) {
        if(group!= null){
            String name = group.getName();
            if (name == null) {
                name = "";
            }
            return name + " <font color=\"#a0a0a0\">" + "(" + group.getCount() + ")" + "</font>";
        }
        return "";
    }

    /**
     * Same grey count suffix as getGroupNameWithCount but without the name, for callers that
     * render the name separately.
     */
    public static String getGroupCount(ChatGroup group) {
        if(group!= null){
            return " <font color=\"#a0a0a0\">" + "(" + group.getCount() + ")" + "</font>";
        }
        return "";
    }

    public String getDeclare() {
        return declare;
    }

    public void setDeclare(String declare) {
        // Mapping null to "" keeps the field non-null when it is set here, matching the ""
        // initializer.
        if (declare == null) {
            this.declare = "";
        } else {
            this.declare = declare;
        }
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDataCreate() {
        return dataCreate;
    }

    public void setDataCreate(String dataCreate) {
        if (dataCreate == null) {
            this.dataCreate = "";
        } else {
            this.dataCreate = dataCreate;
        }
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        if (owner == null) {
            this.owner = "";
        } else {
            this.owner = owner;
        }
    }

    /**
     * 群主账号，由 owner 解码得到
     * @return 群主账号
     */
    public String getEkOwner() {
        // Returns the decoded form of the stored owner; the field itself always holds the encoded
        // form.
        return MessageUtils.decodeKey(getOwner());
    }

    /**
     * 群主账号，编码后存入 owner
     * @param ekOwner 群主账号
     */
    public void setEkOwner(String ekOwner) {
        // A null or empty account is stored as "" without going through encodeKey, so the encoder
        // only ever receives non-empty input.
        if (TextUtils.isEmpty(ekOwner)) {
            setOwner("");
        } else {
            setOwner(MessageUtils.encodeKey(ekOwner));
        }
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public boolean isNotice() {
        return isNotice;
    }

    /**
     * setIsNotice and setNotice write the same field, so either setter name leaves the object in
     * the same state.
     */
    public void setIsNotice(boolean notice) {
        isNotice = notice;
    }

    public void setNotice(boolean notice) {
        isNotice = notice;
    }

    public boolean isDiscuss() {
        return isDiscuss;
    }

    public void setIsDiscuss(boolean discuss) {
        isDiscuss = discuss;
    }

    public void setDiscuss(boolean discuss) {
        isDiscuss = discuss;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        if (province == null) {
            this.province = "";
        } else {
            this.province = province;
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        if (city == null) {
            this.city = "";
        } else {
            this.city = city;
        }
    }

    public boolean isDismiss() {
        return isDismiss;
    }

    public void setIsDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    public void setDismiss(boolean dismiss) {
        isDismiss = dismiss;
    }

    public String getGroupDomain() {
        return groupDomain;
    }

    public void setGroupDomain(String groupDomain) {
        if (groupDomain == null) {
            this.groupDomain = "";
        } else {
            this.groupDomain = groupDomain;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means an instance of a subclass never equals a plain ChatGroup, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        ChatGroup chatGroup = (ChatGroup) o;

        // Every column takes part, so two copies of the same groupId differ if, for example, only
        // count or declare has changed.
        if (permission != chatGroup.permission) return false;
        if (count != chatGroup.count) return false;
        if (scope != chatGroup.scope) return false;
        if (isNotice != chatGroup.isNotice) return false;
        if (isDiscuss != chatGroup.isDiscuss) return false;
        if (groupType != chatGroup.groupType) return false;
        if (isDismiss != chatGroup.isDismiss) return false;
        if (groupId != null ? !groupId.equals(chatGroup.groupId) : chatGroup.groupId != null)
            return false;
        if (name != null ? !name.equals(chatGroup.name) : chatGroup.name != null) return false;
        if (declare != null ? !declare.equals(chatGroup.declare) : chatGroup.declare != null)
            return false;
        if (dataCreate != null ? !dataCreate.equals(chatGroup.dataCreate) : chatGroup.dataCreate != null)
            return false;
        if (owner != null ? !owner.equals(chatGroup.owner) : chatGroup.owner != null) return false;
        if (province != null ? !province.equals(chatGroup.province) : chatGroup.province != null)
            return false;
        if (city != null ? !city.equals(chatGroup.city) : chatGroup.city != null) return false;
        return groupDomain != null ? groupDomain.equals(chatGroup.groupDomain) : chatGroup.groupDomain == null;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, using the usual multiply-by-31 chain: null
        // strings count as 0, booleans as 1 or 0, and overflow simply wraps. Equal objects
        // therefore always hash alike.
        int result = groupId != null ? groupId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (declare != null ? declare.hashCode() : 0);
        result = 31 * result + permission;
        result = 31 * result + count;
        result = 31 * result + (dataCreate != null ? dataCreate.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + scope;
        result = 31 * result + (isNotice ? 1 : 0);
        result = 31 * result + (isDiscuss ? 1 : 0);
        result = 31 * result + groupType;
        result = 31 * result + (province != null ? province.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (isDismiss ? 1 : 0);
        result = 31 * result + (groupDomain != null ? groupDomain.hashCode() : 0);
        return result;
    }

}
