// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the voice meeting was dismissed.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingDeleteMsg extends ECVoiceMeetingMsg {

    public ECVoiceMeetingDeleteMsg() {
        super(ECVoiceMeetingMsgType.DELETE);
    }
}
