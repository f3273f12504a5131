// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// CordovaArgs: the JSON argument array of one exec call.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public String getString(int index) throws JSONException {
        return baseArgs.getString(index);
    }

    public String optString(int index) {
        return baseArgs.optString(index);
    }

    public boolean optBoolean(int index) {
        return baseArgs.optBoolean(index);
    }
}
