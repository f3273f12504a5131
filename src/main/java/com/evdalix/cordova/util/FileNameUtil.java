package com.evdalix.cordova.util;

/**
 * Local file names for remote files.
 */
public class FileNameUtil {
    /** The MD5 of text as 32 lower-case hex digits. */
    public static String md5String(String text) {
        return FileUtils.md5String(text);
    }
}
