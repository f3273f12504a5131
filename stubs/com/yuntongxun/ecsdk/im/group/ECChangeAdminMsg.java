// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the group's owner changed to the member.
package com.yuntongxun.ecsdk.im.group;

public class ECChangeAdminMsg extends ECGroupNoticeMessage {
    public String getMember() { return member; }
    public String getNickName() { return nickName; }
}
