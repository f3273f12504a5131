// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member joined the group.
package com.yuntongxun.ecsdk.im.group;

public class ECJoinGroupMsg extends ECGroupNoticeMessage {
    public String getDeclared() { return declared; }
    public String getMember() { return member; }
    public String getNickName() { return nickName; }
}
