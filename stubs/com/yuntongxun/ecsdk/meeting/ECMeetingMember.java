// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member of a voice or video meeting. Type ordinals are stored by the app.
package com.yuntongxun.ecsdk.meeting;

public abstract class ECMeetingMember {
    public enum Type { SPONSOR, PARTICIPANT }

    String number;
    boolean isMobile;
    Type type = Type.PARTICIPANT;

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }

    public boolean isMobile() { return isMobile; }

    public void setIsMobile(boolean isMobile) { this.isMobile = isMobile; }

    public Type getType() { return type; }

    /** Stand-in plumbing: the role the meeting server reports. */
    public void setType(Type type) { this.type = type; }
}
