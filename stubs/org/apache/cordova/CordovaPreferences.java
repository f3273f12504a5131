// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// CordovaPreferences: the <preference> values of config.xml, names case-insensitive.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;

public class CordovaPreferences {
    private HashMap<String, String> prefs = new HashMap<String, String>(20);

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public String getString(String name, String defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return value != null ? value : defaultValue;
    }
}
