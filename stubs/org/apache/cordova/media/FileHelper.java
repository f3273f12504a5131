// Stand-in for cordova-plugin-media's FileHelper (not served by any registry): written from this app's calls.
package org.apache.cordova.media;

public class FileHelper {
    /** "file:///sdcard/a.mp3" gives "/sdcard/a.mp3"; other paths are returned as they are. */
    public static String stripFileProtocol(String uriString) {
        if (uriString.startsWith("file://")) {
            uriString = uriString.substring(7);
        }
        return uriString;
    }
}
