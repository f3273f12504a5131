// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// notification options the SDK keeps for its own notices.
package com.yuntongxun.ecsdk;

public class ECNotifyOptions {
    boolean newMsgNotify = true, silenceEnable, shake, sound;
    int icon;
    int[] silenceTime = new int[4];

    public void setNewMsgNotify(boolean b) { newMsgNotify = b; }

    public void setIcon(int icon) { this.icon = icon; }

    public void setSilenceEnable(boolean b) { silenceEnable = b; }

    public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        silenceTime = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public void enableShake(boolean b) { shake = b; }

    public void enableSound(boolean b) { sound = b; }
}
