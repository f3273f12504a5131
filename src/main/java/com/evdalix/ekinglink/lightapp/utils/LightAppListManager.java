package com.evdalix.ekinglink.lightapp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.parser.AppListParser;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's light apps by kind (NetRequest "getAppByAccount"), held in memory for the app
 * grid and list screens. Each app is synced with its local row and download state.
 */
public class LightAppListManager {
    private static LightAppListManager instance;

    private final List<LightAppItem> apps = new ArrayList<>();
    private boolean loaded = false;

    public interface LightAppListCallback {
        void onSuccess(List<LightAppItem> apps);

        void onError();
    }

    public static synchronized LightAppListManager getInstance() {
        if (instance == null) {
            instance = new LightAppListManager();
        }
        return instance;
    }

    /** The apps last received (or loaded from the local rows). */
    public List<LightAppItem> getApps() {
        return apps;
    }

    /** Fills an empty list from the locally kept available apps (module type 3). */
    public void loadLocalAppsIfEmpty() {
        if (apps.isEmpty()) {
            apps.addAll(MoudleItemDao.findByType(3));
        }
    }

    /** With a loaded list and no forceRefresh, answers from memory; otherwise asks the server. */
    public void requestApps(final Context context, boolean forceRefresh, final LightAppListCallback callback) {
        if (loaded && !forceRefresh) {
            if (callback != null) callback.onSuccess(apps);
            return;
        }
        String[] keys = new String[]{"userAccount", "startIndex", "PageSize"};
        String[] values = new String[]{UserSession.getCurrentUserAccount(), String.valueOf(1), String.valueOf(100)};
        NetRequest.create("getAppByAccount").addParams(keys, values).executeAsync(context, new MessageListener() {
            @Override
            public void onMessage(String response) {
                if (TextUtils.isEmpty(response)) {
                    if (callback != null) callback.onError();
                    return;
                }
                try {
                    AppListParser parser = new AppListParser(new SoapRequest(), context);
                    parser.parse(response);
                    List<LightAppItem> result = new ArrayList<>();
                    if (parser.getList() != null) {
                        for (LightAppItem item : parser.getList()) {
                            if (LightAppHelper.isPinnedApp(item.getItemBean().getId())) {
                                continue;
                            }
                            item.syncWithLocal();
                            item.refreshDownloadState();
                            result.add(item);
                        }
                    }
                    apps.clear();
                    apps.addAll(result);
                    loaded = true;
                    if (callback != null) callback.onSuccess(apps);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError();
                }
            }

            @Override
            public void onEvent(String event, String response, String exception) {
                if (callback != null) callback.onError();
            }
        });
    }

    /** Forgets the list (logout). */
    public void reset() {
        apps.clear();
        loaded = false;
    }
}
