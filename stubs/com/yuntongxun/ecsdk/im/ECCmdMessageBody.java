// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a command body: text with delivery flags.
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECCmdMessageBody extends ECTextMessageBody {
    private boolean isSave, isHint, isSyncMsg, isOfflinePush;

    public ECCmdMessageBody(String message) {
        super(message);
    }

    public boolean isSave() { return isSave; }

    public void setIsSave(boolean b) { isSave = b; }

    public boolean isHint() { return isHint; }

    public void setIsHint(boolean b) { isHint = b; }

    public boolean isSyncMsg() { return isSyncMsg; }

    public void setIsSyncMsg(boolean b) { isSyncMsg = b; }

    public boolean isOfflinePush() { return isOfflinePush; }

    public void setIsOfflinePush(boolean b) { isOfflinePush = b; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("isSave", isSave).put("isHint", isHint).put("isSyncMsg", isSyncMsg).put("isOfflinePush", isOfflinePush);
    }

    @Override
    protected void read(JSONObject o) throws JSONException {
        super.read(o);
        isSave = o.optBoolean("isSave");
        isHint = o.optBoolean("isHint");
        isSyncMsg = o.optBoolean("isSyncMsg");
        isOfflinePush = o.optBoolean("isOfflinePush");
    }
}
