// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the account's profile kept on the IM server.
package com.yuntongxun.ecsdk;

public class PersonInfo {
    public enum Sex { MALE, FEMALE }

    String nickName, birth;
    Sex sex = Sex.MALE;

    public void setNickName(String nickName) { this.nickName = nickName; }

    public void setBirth(String birth) { this.birth = birth; }

    public void setSex(Sex sex) { this.sex = sex; }
}
