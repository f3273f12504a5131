// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the base of the meeting events (voice and video).
package com.yuntongxun.ecsdk.meeting;

public abstract class ECMeetingMsg {
    /** What a muted (forbidden) member may do. */
    public static class ForbidOptions {
        private final boolean speak;

        public ForbidOptions(boolean speak) {
            this.speak = speak;
        }

        public boolean canSpeak() { return speak; }
    }

    protected String meetingNo;

    public String getMeetingNo() { return meetingNo; }

    /** Stand-in plumbing: the meeting (confId) this event belongs to. */
    public void setMeetingNo(String meetingNo) { this.meetingNo = meetingNo; }
}
