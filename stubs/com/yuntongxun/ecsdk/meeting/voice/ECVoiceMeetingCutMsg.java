// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the voice meeting was cut off by the server.
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingCutMsg extends ECVoiceMeetingMsg {

    public ECVoiceMeetingCutMsg() {
        super(ECVoiceMeetingMsgType.CUT);
    }
}
