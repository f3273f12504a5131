// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a text body, with @-mentions.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECTextMessageBody extends ECMessageBody {
    private String message;
    private boolean isAt;
    private String[] atMembers;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }

    public boolean isAt() { return isAt; }

    public void setIsAt(boolean isAt) { this.isAt = isAt; }

    public String[] getAtMembers() { return atMembers; }

    public void setAtMembers(String[] atMembers) { this.atMembers = atMembers; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        o.put("message", message).put("isAt", isAt);
        if (atMembers != null) {
            JSONArray a = new JSONArray();
            for (String s : atMembers) a.put(s);
            o.put("atMembers", a);
        }
    }

    @Override
    protected void read(JSONObject o) throws JSONException {
        message = o.optString("message");
        isAt = o.optBoolean("isAt");
        JSONArray a = o.optJSONArray("atMembers");
        if (a != null) {
            atMembers = new String[a.length()];
            for (int i = 0; i < a.length(); i++) atMembers[i] = a.getString(i);
        }
    }
}
