/*
 * Fetches the home-page ad from the server, filters it against a short list of already recorded
 * ads kept in shared preferences, and passes the outcome to registered callbacks. fetchAd clears
 * the loaded flag and sends a getHomeActivityUrl request with the current user account. Both reply
 * paths set loaded and call notifyCallbacks, which runs applyAd to set currentAd and then hands
 * currentAd to every callback under the instance lock. Outside debug mode, applyAd drops an ad
 * that lacks an id or type, or that is already in the stored list. recordAd moves an ad to the
 * front of that list, keeps five entries at most, and clears currentAd if it was that ad.
 */
package com.evdalix.ekinglink.ad;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.webpage.HomeAdItem;
import com.evdalix.ekinglink.parser.ResultParser;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.cache.ImConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeAdManager {

    /**
     * Created lazily by getInstance, with no locking.
     */
    private static HomeAdManager instance;

    /**
     * The ad that passed applyAd on the latest reply, or null; recordAd also clears it once that
     * same ad is recorded.
     */
    private HomeAdItem currentAd = null;
    /**
     * addCallback, removeCallback and notifyCallbacks all touch this list only while holding the
     * instance lock.
     */
    private List<AdCallback> callbacks = new ArrayList<>();
    //是否已经加载
    private boolean loaded = false;

    public static HomeAdManager getInstance() {
        if (instance == null) {
            instance = new HomeAdManager();
        }
        return instance;
    }

    private HomeAdManager() {
    }

    /**
     * 校验广告是否可用
     */
    private void applyAd(HomeAdItem ad) {
        // In debug mode, any ad, even one already recorded, passes through without these checks.
        if (ad != null
                && !ImConfig.isDebugMode(MainApplication.getInstance())
        ) {
            if (TextUtils.isEmpty(ad.getId()) || TextUtils.isEmpty(ad.getType())) {
                ad = null;
            } else {
                // The stored value is the JSON array that recordAd writes; if it is empty or
                // cannot be parsed, list stays null and the ad is kept.
                String jsonStr = PreferenceUtil.getString(MainApplication.getInstance(), "HOMEPAGEAD_IDLIST_KEY");
                List<HomeAdItem> list = null;
                Type type = new TypeToken<ArrayList<HomeAdItem>>() {
                }.getType();
                Gson gson = new Gson();

                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        list = gson.fromJson(jsonStr, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (list != null && list.size() > 0) {
                    // contains uses HomeAdItem.equals, which compares only id, so an ad already
                    // recorded is suppressed even if its name or type changed; recordAd also moves
                    // it to the front of the list.
                    if (list.contains(ad)) {
                        recordAd(ad);
                        ad = null;
                    }
                }
            }
        }

        // This runs on every path, so a null or rejected ad also clears the previous currentAd.
        currentAd = ad;
    }

    /**
     * 应用后更新广告ID列表
     */
    public void recordAd(HomeAdItem ad) {
        if (ad != null) {
            String jsonStr = PreferenceUtil.getString(MainApplication.getInstance(), "HOMEPAGEAD_IDLIST_KEY");
            List<HomeAdItem> list = null;
            Type type = new TypeToken<ArrayList<HomeAdItem>>() {
            }.getType();
            Gson gson = new Gson();

            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    list = gson.fromJson(jsonStr, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (list != null && list.size() > 0) {
                // If the ad is already first, the list is left as it is; only currentAd is cleared
                // when it is that ad.
                if (ad.equals(list.get(0))) {
                    if (ad.equals(currentAd)) {
                        currentAd = null;
                    }
                    return;
                }

                // The ad moves to the front, or is inserted there if new. For example, stored
                // [A,B,C] with ad C becomes [C,A,B]; with a new ad D it becomes [D,A,B,C].
                if (list.contains(ad)) {
                    List<HomeAdItem> newList = new ArrayList<>();
                    newList.add(ad);
                    int index = list.indexOf(ad);
                    for (int i = 0; i < list.size(); i++) {
                        if (index == i) {
                            continue;
                        }
                        newList.add(list.get(i));
                    }
                    list = newList;
                } else {
                    list.add(0, ad);
                }
            } else {
                list = new ArrayList<>();
                list.add(ad);
            }

            //最多只保存5条，多于的5条的都删除
            if (list.size() > 5) {
                // Entries from index 5 on are collected and then removed. removeAll matches with
                // HomeAdItem.equals, that is by id, so seven entries shrink to the first five.
                List<HomeAdItem> delList = new ArrayList<>();
                for (int i = 5; i < list.size(); i++) {
                    delList.add(list.get(i));
                }
                list.removeAll(delList);
            }

            jsonStr = gson.toJson(list);
            PreferenceUtil.putString(MainApplication.getInstance(), "HOMEPAGEAD_IDLIST_KEY", jsonStr);

            // Once an ad is recorded, applyAd would suppress it, so it no longer stays as
            // currentAd.
            if (ad.equals(currentAd)) {
                currentAd = null;
            }
        }
    }

    public interface AdCallback {
        void onAdLoaded(HomeAdItem ad);
    }


    public void addCallback(Context context, AdCallback callback) {
        synchronized (this) {
            // Once loaded, the callback runs at once on the caller's thread with currentAd, which
            // may be null. Either way it stays in the list for the next fetches' answers.
            if (loaded) {
                if (callback != null) {
                    callback.onAdLoaded(currentAd);
                }
            }
            callbacks.add(callback);
        }
    }

    public void removeCallback(AdCallback callback) {
        synchronized (this) {
            callbacks.remove(callback);
        }
    }

    public void fetchAd(final Context context) {
        // This is written without the lock, so until the reply arrives a new callback is only
        // queued, not called.
        loaded = false;
        String[] paramNames = new String[]{"UserAccount"};
        String[] paramValues = new String[]{UserSession.getCurrentUserAccount()};

        NetRequest.create("getHomeActivityUrl")
                .addParams(paramNames, paramValues)
                .execute(context, false, new MessageListener() {
                    @Override
                    public void onMessage(String result) {

                        // loaded is set before notifyCallbacks, so a callback added later receives
                        // currentAd at once.
                        loaded = true;

                        HomeAdItem ad = null;
                        if (!TextUtils.isEmpty(result)) {
                            ResultParser parser = new ResultParser(context, new SoapRequest());
                            parser.parse(result);
                            ad = parser.current;
                            // Only a parsed ad whose name equals "0" is passed on. Any other
                            // result, including an empty reply, notifies with null.
                            if (ad != null && ad.getName().equals("0")) {
                                notifyCallbacks(ad);
                                return;
                            }
                        }
                        notifyCallbacks(null);
                    }

                    @Override
                    public void onEvent(String url, String params, String error) {
                        // A failed request is handled like a reply with no ad: callbacks get null
                        // and currentAd is cleared.
                        loaded = true;
                        notifyCallbacks(null);
                    }
                });
    }

    private void notifyCallbacks(HomeAdItem ad) {
        // applyAd and the loop run under the same lock as addCallback, so no callback can be added
        // between currentAd changing and the loop delivering it.
        synchronized (this) {
            applyAd(ad);
            if (callbacks != null) {
                for (AdCallback c : callbacks) {
                    c.onAdLoaded(currentAd);
                }
            }
        }
    }
}
