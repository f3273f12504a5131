// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// members left the voice meeting.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingExitMsg extends ECVoiceMeetingMsg {
    private String[] whos;
    private boolean isMobile;

    public String[] getWhos() { return whos; }

    public boolean isMobile() { return isMobile; }

    /** Stand-in plumbing. */
    public void setWhos(String[] whos, boolean isMobile) {
        this.whos = whos;
        this.isMobile = isMobile;
    }

    public ECVoiceMeetingExitMsg() {
        super(ECVoiceMeetingMsgType.EXIT);
    }
}
