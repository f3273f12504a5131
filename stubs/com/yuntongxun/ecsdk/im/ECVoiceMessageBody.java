// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a voice body: a recorded file and its duration in seconds.
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {
    private int duration;

    public ECVoiceMessageBody(File file, int duration) {
        if (file != null) {
            setLocalUrl(file.getAbsolutePath());
            setFileName(file.getName());
            setLength(file.length());
        }
        this.duration = duration;
    }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("duration", duration);
    }

    @Override
    protected void read(JSONObject o) throws JSONException {
        super.read(o);
        duration = o.optInt("duration");
    }
}
