/*
 * Returns the text between the first "<name>" and the first "</name>" in a string, or null if
 * either is missing. For example, "<a>hi</a>" with "a" gives "hi".
 */
package com.evdalix.android.ekingutils;

public class XmlUtils {
    public static String getTagContent(String sByteValue, String sname) {
        if (sByteValue == null) return null;
        String sPrev = "<" + sname + ">";
        String sPrev2 = "</" + sname + ">";
        String stag = null;
        int istart = sByteValue.indexOf(sPrev);
        int iend = sByteValue.indexOf(sPrev2);
        if (istart != -1 && iend != -1) {
            stag = sByteValue.substring(istart + sname.length() + 2, iend);
        }
        return stag;
    }
}
