package com.evdalix.cordova.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evdalix.ekinglink.util.FileOpenUtil;

import java.io.File;
import java.util.Locale;

/**
 * Intents and URIs for opening local files.
 */
public class FileIntentUtil {
    public static Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /** ACTION_VIEW of the file with the MIME type of its extension (any type when unknown). */
    public static Intent getOpenFileIntent(String path) {
        String ext = "";
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            ext = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // another app reads the file through the app's FileProvider (a file:// URI may not leave the app)
        intent.setDataAndType(FileOpenUtil.getUriForPath(path), mime == null ? "*/*" : mime);
        return intent;
    }

    public static Intent getOpenIntent(String path) {
        return getOpenFileIntent(path);
    }
}
