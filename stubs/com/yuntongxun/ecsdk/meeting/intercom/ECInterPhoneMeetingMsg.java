// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// an intercom meeting event (the app only logs them; none is reported here).
package com.yuntongxun.ecsdk.meeting.intercom;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

public class ECInterPhoneMeetingMsg extends ECMeetingMsg {
}
