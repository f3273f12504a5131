// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the caller's name and number sent with calls.
package com.yuntongxun.ecsdk;

public class VoIPCallUserInfo {
    String nickName, phoneNumber;

    public void setNickName(String nickName) { this.nickName = nickName; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
