/*
 * Builds Android ACTION_VIEW intents that hand a file to an outside viewer app, and picks drawable
 * icons for file lists. openFile sends a path through getFileIntent, which chooses a builder by
 * the lowercased text after the last dot and otherwise falls back to createViewIntent. Every
 * builder gets its data Uri from getUriForPath, which prefers a FileProvider content Uri on
 * Android N and later. The two icon methods share the static extension arrays: getFileIconRes
 * takes a bare extension, while getFileTypeIcon first pulls the extension out of a file name.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileOpenUtil {
    /**
     * Extension lists shared by both icon methods. Entries are matched with an exact List.contains
     * against a lowercased extension, so they must stay lowercase. getFileIconRes reads only the
     * word, excel, ppt and archive lists; getFileTypeIcon reads all of them.
     */
    private static String[] wordExts = {"wps", "doc", "docx", "wpt", "dot"};
    private static String[] excelExts = {"et", "ett", "xls", "xlt", "xlsx"};
    private static String[] pptExts = {"dps", "dpt", "pptx", "ppt", "pot", "pps"};
    private static String[] textExts = {"txt", "log"};
    private static String[] imageExts = {"jpg", "jpeg", "bmp", "png", "gif", "svg"};
    private static String[] videoExts = {"wmv", "asf", "asx", "rm", "rmvb", "mpg", "mpeg", "mpe", "3gp", "mov",
            "mp4", "m4v", "avi", "dat", "mkv", "flv", "vob", "avi"};
    private static String[] audioExts = {"mp3", "wave", "aiff", "wma", "ape", "flac"};
    private static String[] archiveExts = {"zip", "tar", "tgz", "gz", "7z", "lzh"};

    public static Intent createViewIntent(String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String extension = FileUtil2.getFileExtension(filePath);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        intent.setDataAndType(getUriForPath(filePath), type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Shows an "opening" toast before starting the viewer. Any exception thrown by
     * ActivityNavigator.startActivity is printed and swallowed, and the user sees the not-found
     * toast instead of a crash.
     */
    public static void openFile(Context context, String filePath) {
        Intent intent = getFileIntent(context, filePath);
        if (intent != null) {
            ToastHelper.getInstance().showToast(context.getString(R.string.file_opening));
            try {
                ActivityNavigator.startActivity(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.getInstance().showToast(context.getString(R.string.file_open_no_found));
            }
        } else {
            ToastHelper.getInstance().showToast(context.getString(R.string.file_open_no_found));
        }
    }


    public static Intent getFileIntent(Context context, String path) {
        String end = "";
        if (!TextUtils.isEmpty(path)) {
            // With no dot, lastIndexOf gives -1, so the whole path is taken. For example,
            // "/sdcard/readme" matches no branch and ends in createViewIntent, while
            // "/x/Report.DOCX" gives "docx" and goes to createWordIntent. A null or empty path
            // leaves end as "" and also reaches createViewIntent.
            end = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        }
        // Checks run top to bottom, and only the extensions listed here get a fixed MIME type.
        // Others, such as "mp4" or "jpeg", take createViewIntent's MimeTypeMap lookup.
        if (end.equalsIgnoreCase("html") || end.equalsIgnoreCase("htm")) {
            return createPathIntent(path, context);
        } else if (end.equalsIgnoreCase("mht")) {
            return createPathIntent(path, context);
        } else if (end.equalsIgnoreCase("jpg") || end.equalsIgnoreCase("gif") || end.equalsIgnoreCase("png")) {
            return createImageIntent(path);
        } else if (end.equalsIgnoreCase("pdf")) {
            return createPdfIntent(path);
        } else if (end.equalsIgnoreCase("txt")) {
            return createTextIntent(path);
        } else if (end.equalsIgnoreCase("mp3")) {
            return createAudioIntent(path);
        } else if (end.equalsIgnoreCase("avi")) {
            return createVideoIntent(path);
        } else if (end.equalsIgnoreCase("chm")) {
            return createChmIntent(path);
        } else if (end.equalsIgnoreCase("doc") || end.equalsIgnoreCase("docx")) {
            return createWordIntent(path);
        } else if (end.equalsIgnoreCase("xls") || end.equalsIgnoreCase("xlsx")) {
            return createExcelIntent(path);
        } else if (end.equalsIgnoreCase("ppt") || end.equalsIgnoreCase("pptx")) {
            return createPptIntent(path);
        }
        return createViewIntent(path);
    }

    /**
     * This intent is the view intent for the path, and it also carries the path extra.
     */
    private static Intent createPathIntent(String path, Context context) {
        Intent intent = createViewIntent(path);
        // html, htm and mht files carry the raw path string as the "path" extra in addition to the
        // data Uri.
        intent.putExtra("path", path);
        return intent;
    }

    /**
     * The pdf, text, chm, word, excel and ppt builders below follow this same pattern: VIEW
     * action, DEFAULT category and a new task. They differ only in the MIME type they set.
     */
    private static Intent createImageIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriForPath(filePath), "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent createPdfIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriForPath(filePath), "application/pdf");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent createTextIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriForPath(filePath), "text/plain");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent createAudioIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The audio and video builders add FLAG_ACTIVITY_CLEAR_TOP rather than
        // FLAG_ACTIVITY_NEW_TASK and set no DEFAULT category. They also put "oneshot" and
        // "configchange" extras, each with the value 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(getUriForPath(filePath), "audio/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent createVideoIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(getUriForPath(filePath), "video/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent createChmIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriForPath(filePath), "application/x-chm");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent createWordIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // doc and docx both get application/msword. Likewise, xls and xlsx share the excel type,
        // and ppt and pptx share the powerpoint type.
        intent.setDataAndType(getUriForPath(filePath), "application/msword");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent createExcelIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriForPath(filePath), "application/vnd.ms-excel");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Intent createPptIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriForPath(filePath), "application/vnd.ms-powerpoint");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Expects a bare extension such as "docx", not a full file name, since the lowercased argument
     * goes straight to MimeTypeMap. An unknown extension returns icon_file_unknow at once.
     */
    public static int getFileIconRes(String name) {
        name = name.toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name);
        if (TextUtils.isEmpty(mimeType)) {
            return R.drawable.icon_file_unknow;
        }
        String[] s = mimeType.split("/");
        // The top-level MIME type wins before any list is checked: text, image, audio and video
        // each map straight to their icon.
        switch (s[0]) {
            case "text":
                return R.drawable.icon_file_text;
            case "image":
                return R.drawable.icon_file_image;
            case "audio":
                return R.drawable.icon_file_audio;
            case "video":
                return R.drawable.icon_file_video;
        }
        // For the remaining types, a "pdf" subtype is tested first, then list membership. For
        // example, "docx" has an application/... type that is not pdf, is found in wordExts, and
        // returns icon_file_word.
        if (s[1].equals("pdf")) {
            return R.drawable.icon_file_pdf;
        }
        List<String> excelExtList = Arrays.asList(excelExts);
        if(excelExtList.contains(name)){
            return R.drawable.icon_file_excel;
        }
        List<String> wordExtList = Arrays.asList(wordExts);
        if(wordExtList.contains(name)){
            return R.drawable.icon_file_word;
        }
        List<String> pptExtList = Arrays.asList(pptExts);
        if(pptExtList.contains(name)){
            return R.drawable.icon_file_ppt;
        }
        List<String> zipExtList = Arrays.asList(archiveExts);
        if(zipExtList.contains(name)){
            return R.drawable.icon_file_zip;
        }
        return R.drawable.icon_file_unknow;
    }

    public static int getFileTypeIcon(String fileName) {
        // Lowercases the extension taken from the file name, so "Photo.PNG" and "photo.png" get
        // the same icon.
        String extension = FileUtil2.getFileExtension(fileName).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Any extension MimeTypeMap does not know returns filetype_bug here, before the lists are
        // checked. The lists and the single-extension cases below therefore only apply to
        // extensions MimeTypeMap maps.
        if (TextUtils.isEmpty(mimeType)) {
            return R.drawable.filetype_bug;
        }

        // pdf and the document lists are tested before text, image, video, audio and archive. An
        // extension found in more than one list gets the icon of the first list that contains it.
        if (TextUtils.equals(extension, "pdf")) {
            return R.drawable.filetype_pdf;
        }
        //word
        List<String> wordExtList = Arrays.asList(wordExts);
        if (wordExtList.contains(extension)) {
            return R.drawable.filetype_doc;
        }
        List<String> excelExtList = Arrays.asList(excelExts);
        if (excelExtList.contains(extension)) {
            return R.drawable.filetype_xlsx;
        }
        List<String> pptExtList = Arrays.asList(pptExts);
        if (pptExtList.contains(extension)) {
            return R.drawable.filetype_ppt;
        }
        List<String> textExtList = Arrays.asList(textExts);
        if (textExtList.contains(extension)) {
            return R.drawable.filetype_txt;
        }
        List<String> imageExtList = Arrays.asList(imageExts);
        if (imageExtList.contains(extension)) {
            return R.drawable.filetype_img;
        }
        List<String> videoExtList = Arrays.asList(videoExts);
        if (videoExtList.contains(extension)) {
            return R.drawable.filetype_move;
        }
        List<String> audioExtList = Arrays.asList(audioExts);
        if (audioExtList.contains(extension)) {
            return R.drawable.filetype_music;
        }
        List<String> archiveExtList = Arrays.asList(archiveExts);
        if (archiveExtList.contains(extension)) {
            return R.drawable.filetype_yasuo;
        }
        // Single extensions that have their own icon and no list.
        if (TextUtils.equals(extension, "ai")) {
            return R.drawable.filetype_ai;
        }
        if (TextUtils.equals(extension, "apk")) {
            return R.drawable.filetype_android;
        }
        if (TextUtils.equals(extension, "ipo")) {
            return R.drawable.filetype_ios;
        }
        if (TextUtils.equals(extension, "pp")) {
            return R.drawable.filetype_pp;
        }
        if (TextUtils.equals(extension, "psd")) {
            return R.drawable.filetype_ps;
        }
        if (TextUtils.equals(extension, "sketch")) {
            return R.drawable.filetype_sketch;
        }
        if (TextUtils.equals(extension, "v")) {
            return R.drawable.filetype_v;
        }
        return R.drawable.filetype_bug;
    }

    public static Uri getUriForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else if (path.startsWith("/")) {
            Uri uri = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Context context = MainApplication.getInstance();
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (null != uri) {
                return uri;
            }
            return Uri.fromFile(new File(path));
        }
        return Uri.parse(path);
    }
}
