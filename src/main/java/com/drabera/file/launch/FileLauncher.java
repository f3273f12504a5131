/*
 * Static helpers for the file screens. They open list screens with a moduleflag extra and report a
 * usage event, and build and start the download screen after mapping a source type to a file
 * class. They also map type codes to class names and on to module codes, build an HTML page that
 * shows local images, and pass string preferences through. The module codes and the request code
 * are mutable static fields.
 */
package com.drabera.file.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.evdalix.cordova.nav.TransitionStarter;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.drabera.file.activity.ACT_File;
import com.drabera.file.activity.ACT_HnaFiles;
import com.drabera.file.ui.TodayFile_DownloadActivity;

import java.io.File;

public class FileLauncher {

    public static String primaryModuleCode = "36";
    public static String secondaryModuleCode = "6";
    /**
     * Used for all three list screens, so a caller receiving a result cannot tell from the code
     * alone which one returned.
     */
    public static int requestCode = 201;

    /**
     * A null or empty message clears the view's text rather than showing "null".
     */
    public static void setTextOrEmpty(TextView tv, String msg) {
        tv.setText(TextUtils.isEmpty(msg) ? "" : msg);
    }

    /**
     * ACT_HnaFiles gets moduleflag "0". The two ACT_File screens differ only in moduleflag ("2"
     * for today, "1" for notices) and in the event name reported.
     */
    public static void openHnaFiles(Activity context) {
        Intent intent = new Intent(context, ACT_HnaFiles.class);
        intent.putExtra("moduleflag", "0");
        ActivityNavigator.startActivityForResult(context, intent, requestCode);
        EventReporter.reportUserEvent("文件");

    }

    public static void openTodayFiles(Activity context) {
        Intent intent = new Intent(context, ACT_File.class);
        intent.putExtra("moduleflag", "2");
        ActivityNavigator.startActivityForResult(context, intent, requestCode);
        EventReporter.reportUserEvent("今日海航");
    }

    public static void openNotices(Activity context) {
        Intent intent = new Intent(context, ACT_File.class);
        intent.putExtra("moduleflag", "1");
        ActivityNavigator.startActivityForResult(context, intent, requestCode);
        EventReporter.reportUserEvent("通告");
    }

    /**
     * 文件的下载
     */
    public static void startFileDownload(Context context, String fileId, String fileName, String fileClass) {
        // Passes an empty noViewClass, so the download intent carries "" under etr_file_resid.
        launchFileDownload(context, fileId, fileName, fileClass, "");
    }

    public static void launchFileDownload(Context context, String fileId, String fileName, String fileClass, String noViewClass) {
        Intent intent = buildDownloadIntent(context, fileId, fileName, fileClass, noViewClass);
        TransitionStarter.start(context, intent);
    }

    public static Intent buildDownloadIntent(Context context, String fileId, String fileName, String fileClass, String noViewClass) {
        // fileClass must be non-null, because toFileClass calls equalsIgnoreCase on it.
        fileClass = toFileClass(fileClass);
        Intent intent = new Intent(context, TodayFile_DownloadActivity.class);
        intent.putExtra("EXTRA_FILE_ID", fileId);
        intent.putExtra("EXTRA_FILE_NAME", fileName);
        intent.putExtra("EXTRA_FILE_CLASS", fileClass);
        intent.putExtra("etr_file_resid", noViewClass);
        return intent;
    }

    /**
     * Matches case-insensitively. "file", "myattendfile" and "companyfile" become Paper, "organ"
     * and "companyorgan" become Notice, and "today" becomes TodayHna. "IDEA" becomes lowercase
     * "idea". Any other text is returned unchanged, for example "Rules" stays "Rules". A null
     * argument throws.
     */
    public static String toFileClass(String txt) {
        if (txt.equalsIgnoreCase("file")) {
            txt = "Paper";
        } else if (txt.equalsIgnoreCase("idea")) {
            txt = "idea";
        } else if (txt.equalsIgnoreCase("today")) {
            txt = "TodayHna";
        } else if (txt.equalsIgnoreCase("myattendfile")) {
            txt = "Paper";
        } else if (txt.equalsIgnoreCase("organ")) {
            txt = "Notice";
        } else if (txt.equalsIgnoreCase("companyorgan")) {
            txt = "Notice";
        } else if (txt.equalsIgnoreCase("companyfile")) {
            txt = "Paper";
        }
        return txt;

    }

    /**
     * 显示标题时根据类型显示的名称
     */
    public static String typeName(int typeCode) {
        // Codes 1 to 5 map to their names, and any other code, such as 0 or 9, falls back to
        // Paper.
        switch (typeCode) {
            case 1:
                return "Paper";
            case 2:
                return "Notice";
            case 3:
                return "TodayHna";
            case 4:
                return "Rules";
            case 5:
                return "publicity";
            default:
                return "Paper";
        }
    }

    /***
     * 根据文件类型获取对应的编号
     */
    public static String toModuleCode(String code) {
        // Matching is exact and case-sensitive. "paper" or the "publicity" name from typeName(5)
        // both fall to "1".
        if (code.equals("Paper")) {
            return "1";
        } else if (code.equals("Notice")) {
            return "2";
        } else if (code.equals("TodayHna")) {
            return "3";
        } else if (code.equals("Rules")) {
            return "4";
        } else {
            return "1";
        }
    }

    /**
     * 构建img标签
     */
    private static String toImageTag(String imgs) {
        // Uri.fromFile turns the local path into a file URI. The 100% width scales each image to
        // the page width.
        return "<img src=\"" + Uri.fromFile(new File(imgs)) + "\" style=\"width:100%;\"/>";
    }

    /**
     * 拼接body
     */
    public static String buildHtmlPage(String[] imgs) {
        // One img tag per path, in array order. An empty array gives a page with an empty div, and
        // a null array throws.
        StringBuilder divs = new StringBuilder();
        for (String item : imgs) {
            divs.append(toImageTag(item));
        }
        String body = "<BODY style=\"text-align:center;\"><div style=\"display: block;\">";
        String end = "</div></BODY>";
        return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">" +
                "<HTML><HEAD></HEAD>" + body + divs.toString() + end + "</HTML>";
    }

    /**
     * Stores a string through PreferenceUtil; readValue reads it back by the same key.
     */
    public static void storeValue(Context context, String key, String value) {
        PreferenceUtil.putString(context, key, value);
    }

    public static String readValue(Context context, String key) {
        return PreferenceUtil.getString(context, key);
    }
}
