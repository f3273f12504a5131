package com.drabera.file.launch;

import android.content.Context;
import android.text.TextUtils;

import com.drabera.file.api.HnaFileApi;
import com.drabera.file.javabean.FileTypeInfo;
import com.drabera.file.loader.PaperCountParser;
import com.drabera.file.loader.SettingLoader;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.UserSession;

import java.util.List;

/**
 * Unread counts of the file modules per type (FileTypeInfo.TYPE_FILE / TYPE_ORGAN / TYPE_TODAY),
 * kept in the user's preferences: countKey holds the count as text, newCountKey whether it grew
 * since the module was last opened.
 */
public class FileCountSyncer {

    public interface VoidCallback {
        void onComplete();
    }

    public static String countKey(String type) {
        return "file_unread_count_" + type;
    }

    public static String newCountKey(String type) {
        return "file_unread_new_" + type;
    }

    /**
     * The stored count under key, 0 when absent or unreadable.
     */
    public static int readCachedCount(Context context, String key) {
        String value = PreferenceUtil.getString(context, key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The user opened the module of this type: its unread count is reset on the server
     * (BL_SetUnreadCountByType); the next sync brings the new count.
     */
    public static void refreshFileCounts(Context context, String type) {
        new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest state) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFailure() {
            }
        }).start(new SettingLoader(HnaFileApi.setUnreadCountByType(context, UserSession.getUserId(), type), context));
    }

    /**
     * Reads the unread counts of all types (BL_GetUnreadCountByType) into the preferences; the
     * callback runs when the call has ended, whether it succeeded or not.
     */
    public static void syncFileCounts(final Context context, String userId, final VoidCallback callback) {
        new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest state) {
                List<FileTypeInfo> list = ((PaperCountParser) state).getList();
                if (list != null) {
                    for (FileTypeInfo info : list) {
                        if (TextUtils.isEmpty(info.Ftype)) {
                            continue;
                        }
                        String key = countKey(info.Ftype);
                        int count = 0;
                        try {
                            count = Integer.parseInt(info.Count == null ? "0" : info.Count.trim());
                        } catch (NumberFormatException e) {
                            count = 0;
                        }
                        if (count > readCachedCount(context, key)) {
                            PreferenceUtil.putBoolean(context, newCountKey(info.Ftype), true);
                        }
                        PreferenceUtil.putString(context, key, String.valueOf(count));
                    }
                }
                callback.onComplete();
            }

            @Override
            public void onError() {
                callback.onComplete();
            }

            @Override
            public void onFailure() {
                callback.onComplete();
            }
        }).start(new PaperCountParser(context, userId));
    }
}
