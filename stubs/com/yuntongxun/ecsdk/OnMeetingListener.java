// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// receives meeting events (members joined, left, removed, muted; video frames).
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

public interface OnMeetingListener {
    void onVideoRatioChanged(VideoRatio ratio);

    void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg);

    void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg);

    void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg);

    void onMeetingPermission(String permission);
}
