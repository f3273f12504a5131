// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a manager answered a join request (confirm 2 = agreed).
package com.yuntongxun.ecsdk.im.group;

public class ECReplyJoinGroupMsg extends ECGroupNoticeMessage {
    public String getMember() { return member; }
    public String getNickName() { return nickName; }
    public String getAdmin() { return admin; }
    public int getConfirm() { return confirm; }
}
