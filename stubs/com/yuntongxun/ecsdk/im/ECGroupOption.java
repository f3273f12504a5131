// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member's message rule for a group (normal, or silent: no notices).
package com.yuntongxun.ecsdk.im;

public class ECGroupOption {
    public enum Rule { NORMAL, SILENCE }

    private final String groupId;
    private Rule rule = Rule.NORMAL;

    public ECGroupOption(String groupId) {
        this.groupId = groupId;
    }

    public void setRule(Rule rule) { this.rule = rule; }

    public String getGroupId() { return groupId; }

    public Rule getRule() { return rule; }
}
