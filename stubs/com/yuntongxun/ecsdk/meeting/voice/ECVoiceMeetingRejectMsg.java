// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member refused to join the voice meeting.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingRejectMsg extends ECVoiceMeetingMsg {
    private String who;
    private boolean isMobile;

    public String getWho() { return who; }

    public boolean isMobile() { return isMobile; }

    /** Stand-in plumbing. */
    public void setWho(String who, boolean isMobile) {
        this.who = who;
        this.isMobile = isMobile;
    }

    public ECVoiceMeetingRejectMsg() {
        super(ECVoiceMeetingMsgType.REJECT);
    }
}
