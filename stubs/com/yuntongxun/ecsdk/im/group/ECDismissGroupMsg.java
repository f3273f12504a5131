// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the group was dismissed by its owner.
package com.yuntongxun.ecsdk.im.group;

public class ECDismissGroupMsg extends ECGroupNoticeMessage {
    public String getAdmin() { return admin; }
    public String getNickname() { return nickName; }
}
