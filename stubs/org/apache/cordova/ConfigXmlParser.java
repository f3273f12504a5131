// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// ConfigXmlParser: reads res/xml/config.xml (features, preferences, content src).
package org.apache.cordova;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    private String launchUrl = "file:///android_asset/www/index.html";
    private CordovaPreferences prefs = new CordovaPreferences();
    private ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>(20);

    public CordovaPreferences getPreferences() {
        return prefs;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void parse(Context action) {
        int id = action.getResources().getIdentifier("config", "xml", action.getClass().getPackage().getName());
        if (id == 0) {
            id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
            if (id == 0) {
                LOG.e(TAG, "res/xml/config.xml is missing!");
                return;
            }
        }
        parse(action.getResources().getXml(id));
    }

    public void parse(XmlPullParser xml) {
        int eventType = -1;
        String service = "", pluginClass = "";
        boolean onload = false;
        boolean insideFeature = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            try {
                if (eventType == XmlPullParser.START_TAG) {
                    String strNode = xml.getName();
                    if (strNode.equals("feature")) {
                        insideFeature = true;
                        service = xml.getAttributeValue(null, "name");
                    } else if (insideFeature && strNode.equals("param")) {
                        String paramType = xml.getAttributeValue(null, "name");
                        if (paramType.equals("service")) {
                            service = xml.getAttributeValue(null, "value");
                        } else if (paramType.equals("package") || paramType.equals("android-package")) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if (paramType.equals("onload")) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    } else if (strNode.equals("preference")) {
                        String name = xml.getAttributeValue(null, "name").toLowerCase(Locale.ENGLISH);
                        String value = xml.getAttributeValue(null, "value");
                        prefs.set(name, value);
                    } else if (strNode.equals("content")) {
                        String src = xml.getAttributeValue(null, "src");
                        if (src != null) {
                            launchUrl = src.contains(":") ? src : "file:///android_asset/www/" + src;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xml.getName().equals("feature")) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                        service = "";
                        pluginClass = "";
                        insideFeature = false;
                        onload = false;
                    }
                }
                eventType = xml.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
