// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member's role changed (roleMsg: the new role, 2 manager, 3 member).
package com.yuntongxun.ecsdk.im.group;

public class ECChangeMemberRoleMsg extends ECGroupNoticeMessage {
    public String getMember() { return member; }
    public String getNickName() { return nickName; }
    public String getRoleMsg() { return roleMsg; }
}
