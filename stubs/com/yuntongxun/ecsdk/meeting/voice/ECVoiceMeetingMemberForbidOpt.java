// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member was muted or unmuted in the voice meeting.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingMemberForbidOpt extends ECVoiceMeetingMsg {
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

    public ECVoiceMeetingMemberForbidOpt() {
        super(ECVoiceMeetingMsgType.FORBID_OPT);
    }
}
