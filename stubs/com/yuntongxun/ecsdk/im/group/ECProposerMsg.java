// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// an account asks to join the group (to its managers).
package com.yuntongxun.ecsdk.im.group;

public class ECProposerMsg extends ECGroupNoticeMessage {
    public String getProposer() { return proposer; }
    public String getNickName() { return nickName; }
    public String getDeclared() { return declared; }
}
