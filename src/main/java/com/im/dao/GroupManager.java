/*
 * Caches and persists group settings, loads them from the server, and fetches a per-user watermark
 * image. getGroup reads through an in-memory map backed by the database. saveGroup,
 * replaceAllGroups and clearGroups write the table, update the map and post
 * GROUPSETTING_CHANGE_TAG on EventBus. The two fetch methods send GetIMGroupInfo and parse replies
 * with ImGroupListRequest, then store one group or replace all of them. fetchWatermark keeps the
 * saved image path in a static field, so after one successful save later calls skip the network.
 */
package com.im.dao;

import com.evdalix.ekinglink.base.BitmapUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evdalix.android.ekingutils.XmlUtils;
import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.request.ImGroupListRequest;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;
import com.im.cache.ImFileManager;
import com.evtavia.javabean.ChatGroupSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class GroupManager {

    /**
     * Holds every group found since the last clear. Unknown ids are not stored, so each lookup of
     * one queries the database again.
     */
    private static HashMap<String, ChatGroupSetting> groupCache = new HashMap<>();

    /**
     * A group that cannot be found counts as not secrecy.
     */
    public static boolean isSecrecy(String groupId) {
        ChatGroupSetting setting = getGroup(groupId);
        if (setting != null) {
            return setting.isSecrecy();
        } else {
            return false;
        }
    }

    public static ChatGroupSetting getGroup(String groupId) {
        if (groupCache.containsKey(groupId)) {
            return groupCache.get(groupId);
        } else {
            ChatGroupSetting setting = null;
            try {
                setting = DatabaseManager.getInstance().getDbManager().selector(ChatGroupSetting.class)
                        .where("groupId", "=", groupId).findFirst();
                if (setting != null) {
                    groupCache.put(setting.getGroupId(), setting);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            return setting;
        }

    }

    /**
     * The map and event are updated only after the database write succeeds; a failure skips both.
     */
    public static void saveGroup(ChatGroupSetting setting) {
        try {
            DatabaseManager.getInstance().getDbManager().saveOrUpdate(setting);
            groupCache.put(setting.getGroupId(), setting);
            EventBus.getDefault().post(setting.getGroupId(), "GROUPSETTING_CHANGE_TAG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row before saving the list, so groups missing from the server reply disappear.
     * The cache is cleared rather than refilled and fills again through getGroup; the empty-string
     * event stands for all groups.
     */
    private static void replaceAllGroups(List<ChatGroupSetting> list) {
        try {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            dbManager.delete(ChatGroupSetting.class);
            dbManager.saveOrUpdate(list);
            groupCache.clear();
            EventBus.getDefault().post("", "GROUPSETTING_CHANGE_TAG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like replaceAllGroups with nothing saved afterwards.
     */
    private static void clearGroups() {
        try {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            dbManager.delete(ChatGroupSetting.class);
            groupCache.clear();
            EventBus.getDefault().post("", "GROUPSETTING_CHANGE_TAG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one group and saves the parsed current setting. Empty replies, a setting without a
     * group ID and errors reported to onEvent are all ignored.
     */
    public static void fetchGroupInfo(final Context context, String groupId) {
        String[] paramName = {"groupIds"};
        String[] paramValue = {groupId};
        NetRequest.create("GetIMGroupInfo").addParams(paramName, paramValue).execute(context, false, new MessageListener() {
            @Override
            public void onMessage(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ImGroupListRequest imReq = new ImGroupListRequest(context, new SoapRequest());
                    imReq.handleResponse(msg);
                    ChatGroupSetting setting = imReq.current;
                    if (setting != null && !TextUtils.isEmpty(setting.getGroupId())) {
                        saveGroup(setting);
                    }
                }
            }

            @Override
            public void onEvent(String method, String msgId, String what) {

            }
        });

    }

    /**
     * An empty id list clears all groups without sending a request. groupIds goes out as a single
     * parameter value, and a reply with no parsed groups leaves the stored groups unchanged.
     */
    public static void fetchGroupsInfo(final Context context, String groupIds) {
        if (TextUtils.isEmpty(groupIds)) {
            clearGroups();
            return;
        }
        String[] paramName = {"groupIds"};
        String[] paramValue = {groupIds};
        NetRequest.create("GetIMGroupInfo").addParams(paramName, paramValue).execute(context, false, new MessageListener() {
            @Override
            public void onMessage(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ImGroupListRequest imReq = new ImGroupListRequest(context, new SoapRequest());
                    imReq.handleResponse(msg);
                    ArrayList<ChatGroupSetting> settings = imReq.list;
                    if (settings != null && !settings.isEmpty()) {
                        replaceAllGroups(settings);
                    }
                }
            }

            @Override
            public void onEvent(String method, String msgId, String what) {

            }
        });
    }

    /**
     * Empty until a watermark is saved, and reset to empty if saving throws so that the next call
     * retries.
     */
    private static String watermarkPath = "";

    public interface WatermarkCallback {
        void onSuccess(String path);

        void onFailure();
    }

    /**
     * Returns the cached path at once when one is present. Otherwise the reply's Base64String tag
     * holds JSON whose data object has success and a nested data.imgbase64. Any missing piece,
     * parse error or network event ends in onFailure. The callback may be null.
     */
    public static void fetchWatermark(final Context context, final WatermarkCallback callback) {
        if (!TextUtils.isEmpty(watermarkPath)) {
            if (callback != null) {
                callback.onSuccess(watermarkPath);
            }
            return;
        }
        String sb = "<Parameters>"
                + "<user>"
                + UserSession.getCurrentUserAccount()
                + "</user>"
                + "<useragent>AndroidPhone</useragent>"
                + "</Parameters>";
        HNANetWorkUtil.getInstance(context).sendXmlRequest("GetWaterMarkImg", sb, new MessageListener() {
            @Override
            public void onMessage(String result) {
                try {
                    result = XmlUtils.getTagContent(result, "Base64String");
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    if (jsonObject.getBoolean("success")) {
                        String base64 = jsonObject.getJSONObject("data").getString("imgbase64");
                        if (!TextUtils.isEmpty(base64)) {
                            saveWatermark(context, base64, callback);
                            // Returns here because saveWatermark reports success or failure
                            // itself; falling through would also call onFailure.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onEvent(String method, String msgId, String what) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    private static void saveWatermark(Context context, String base64, WatermarkCallback callback) {
        // Strips a data-URI prefix: for "data:image/png;base64,XYZ" the index is 15, plus 7 gives
        // 22, leaving "XYZ". With no prefix, or one at position 0, the whole string is decoded.
        int index = base64.indexOf("base64,");
        index = index > 0 ? index + 7 : 0;
        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(base64.substring(index));
        if (bitmap != null) {
            try {
                // One file per account in the image directory, so a later save replaces it.
                watermarkPath = ImFileManager.getInstance().getImageDir() + File.separator + UserSession.getCurrentUserAccount() + "_Secrecy.png";
                // Any older file at the same path is removed before writing.
                FileUtil2.deleteFile(watermarkPath);
                FileUtil2.saveBitmap(context, bitmap, watermarkPath);
                if (callback != null) {
                    callback.onSuccess(watermarkPath);
                }
                return;
            } catch (Exception e) {
                watermarkPath = "";
                e.printStackTrace();
            }
        }
        // Reached when decoding yields no bitmap or saving throws.
        if (callback != null) {
            callback.onFailure();
        }
    }

}
