// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member was muted or unmuted in the video meeting.
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingMemberForbidOpt extends ECVideoMeetingMsg {
    private String who;
    private boolean isMobile;

    public String getWho() { return who; }

    public boolean isMobile() { return isMobile; }

    /** Stand-in plumbing. */
    public void setWho(String who, boolean isMobile) {
        this.who = who;
        this.isMobile = isMobile;
    }

    private ForbidOptions forbid = new ForbidOptions(true);

    public ForbidOptions getForbid() { return forbid; }

    /** Stand-in plumbing. */
    public void setForbid(ForbidOptions forbid) { this.forbid = forbid; }

    public ECVideoMeetingMemberForbidOpt() {
        super(ECVideoMeetingMsgType.FORBID_OPT);
    }
}
