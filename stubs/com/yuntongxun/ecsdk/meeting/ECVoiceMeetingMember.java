// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member of a voice meeting.
package com.yuntongxun.ecsdk.meeting;

public class ECVoiceMeetingMember extends ECMeetingMember {
}
