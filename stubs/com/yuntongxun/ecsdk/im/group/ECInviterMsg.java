// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// this account was invited (confirm 1 = pulled in directly).
package com.yuntongxun.ecsdk.im.group;

public class ECInviterMsg extends ECGroupNoticeMessage {
    public String getMember() { return member; }
    public String getNickName() { return nickName; }
    public String getAdmin() { return admin; }
    public int getConfirm() { return confirm; }
    public String getDeclared() { return declared; }
}
