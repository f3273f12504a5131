// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, vendor jar, not served by any registry):
// a pushed message: its content and the topic, alias or user account it was sent to.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;
    private String alias;
    private String userAccount;
    private String topic;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getUserAccount() { return userAccount; }
    public void setUserAccount(String userAccount) { this.userAccount = userAccount; }
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
}
