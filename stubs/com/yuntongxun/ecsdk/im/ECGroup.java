// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a group or discussion as the IM server keeps it. Permission and Scope ordinals are stored by the app.
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGroup {
    public enum Permission { AUTO_JOIN, NEED_AUTH, PRIVATE }

    public enum Scope { TEMP, NORMAL, NORMAL_SENIOR, VIP, VIP_SENIOR }

    private String groupId, name, declare, owner, province, city, groupDomain, dateCreated;
    private Permission permission = Permission.AUTO_JOIN;
    private Scope scope = Scope.NORMAL_SENIOR;
    private int count, groupType;
    private boolean isNotice, isDiscuss, isDismiss;

    public String getGroupId() { return groupId; }
    public void setGroupId(String v) { groupId = v; }
    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getDeclare() { return declare; }
    public void setDeclare(String v) { declare = v; }
    public String getOwner() { return owner; }
    public void setOwner(String v) { owner = v; }
    public String getProvince() { return province; }
    public void setProvince(String v) { province = v; }
    public String getCity() { return city; }
    public void setCity(String v) { city = v; }
    public String getGroupDomain() { return groupDomain; }
    public void setGroupDomain(String v) { groupDomain = v; }
    public Permission getPermission() { return permission; }
    public void setPermission(Permission v) { permission = v; }
    public int getCount() { return count; }
    public void setCount(int v) { count = v; }
    public String getDateCreated() { return dateCreated; }
    public void setDateCreated(String v) { dateCreated = v; }
    public Scope getScope() { return scope; }
    public void setScope(Scope v) { scope = v; }
    public int getGroupType() { return groupType; }
    public void setGroupType(int v) { groupType = v; }
    public boolean isNotice() { return isNotice; }
    public void setIsNotice(boolean v) { isNotice = v; }
    public boolean isDiscuss() { return isDiscuss; }
    public void setIsDiscuss(boolean v) { isDiscuss = v; }
    public boolean isDismiss() { return isDismiss; }
    public void setIsDismiss(boolean v) { isDismiss = v; }

    /** Stand-in plumbing: the IM server's form. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("groupId", groupId).put("name", name).put("declare", declare).put("owner", owner)
                .put("province", province).put("city", city).put("groupDomain", groupDomain).put("dateCreated", dateCreated)
                .put("permission", permission == null ? 0 : permission.ordinal()).put("scope", scope == null ? 2 : scope.ordinal())
                .put("count", count).put("groupType", groupType).put("isNotice", isNotice).put("isDiscuss", isDiscuss)
                .put("isDismiss", isDismiss);
    }

    /** Stand-in plumbing: reads the IM server's form. */
    public static ECGroup fromJson(JSONObject o) {
        ECGroup g = new ECGroup();
        g.groupId = o.optString("groupId", null);
        g.name = o.optString("name", null);
        g.declare = o.optString("declare", null);
        g.owner = o.optString("owner", null);
        g.province = o.optString("province", null);
        g.city = o.optString("city", null);
        g.groupDomain = o.optString("groupDomain", null);
        g.dateCreated = o.optString("dateCreated", null);
        g.permission = Permission.values()[Math.max(0, Math.min(2, o.optInt("permission")))];
        g.scope = Scope.values()[Math.max(0, Math.min(4, o.optInt("scope", 2)))];
        g.count = o.optInt("count");
        g.groupType = o.optInt("groupType");
        g.isNotice = o.optBoolean("isNotice");
        g.isDiscuss = o.optBoolean("isDiscuss");
        g.isDismiss = o.optBoolean("isDismiss");
        return g;
    }
}
