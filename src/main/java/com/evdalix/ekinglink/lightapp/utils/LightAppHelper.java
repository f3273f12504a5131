package com.evdalix.ekinglink.lightapp.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.javabean.AdInfo;
import com.evdalix.ekinglink.jiaobiao.Item;
import com.evdalix.ekinglink.jiaobiao.MoudleItemChangeFlag;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.javabean.ErrorResultBean;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.WorkMoudleListBean;
import com.evdalix.ekinglink.lightapp.parser.AdListParser;
import com.evdalix.ekinglink.lightapp.parser.ResultParser;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Light-app bookkeeping: the local rows (saveAppItem, removeAppItem, updateUnreadCount), the
 * account's subscriptions on the server (SOAP AddApp / DelApp), the special app ids, and the ad
 * banner of the work and public-number screens (SOAP GetADListByAccount). Changes of the local
 * modules are posted on the Bus tag "MoudleItemChange", a new ad list on "AdList".
 */
public class LightAppHelper {
    private static LightAppHelper instance;

    /** The ads last received; the banners show these. */
    private List<AdInfo> adList = new ArrayList<>();

    public static LightAppHelper getInstance() {
        if (instance == null) {
            instance = new LightAppHelper();
        }
        return instance;
    }

    /**
     * The apps of the "mine" screen (feedback and IT service): kept as module type 10, never shown
     * in the work grid or the market.
     */
    public static List<String> getSystemAppIds() {
        return Arrays.asList(AppConfig.fankuiModuleId, AppConfig.itServerModuleId);
    }

    public static boolean isSystemApp(String id) {
        return getSystemAppIds().contains(id);
    }

    /** Apps that are always kept locally, fetched by id when the account list lacks them. */
    public static List<String> getExcludedAppIds() {
        return getSystemAppIds();
    }

    public static boolean isExcludedApp(String id) {
        return getExcludedAppIds().contains(id);
    }

    /** Apps that have their own place and are dropped from app lists. */
    public static boolean isPinnedApp(String id) {
        return isSystemApp(id);
    }

    /** The app is kept locally as an available (module type 3) app. */
    public static boolean isAppAvailable(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        LightAppItem item = MoudleItemDao.loadById(id);
        return item != null && item.getItemBean().getMoudletype() == 3;
    }

    /** Stores the item's row and tells the module screens. */
    public static void saveAppItem(LightAppItem item) throws DbException {
        item.updateItemType();
        DatabaseManager.getInstance().getDbManager().saveOrUpdate(item.getItemBean());
        postChange(item.getItemBean().getMoudletype(), item.getItemBean().getId());
    }

    /** Deletes the item's row and its downloads and unpacked files. */
    public static void removeAppItem(LightAppItem item) {
        MoudleItemDao.delete(item);
        DownloadManagerHolder.getInstance().deleteTasksByLabel(item.getItemBean().getId());
    }

    /** Sets the badge of the module with this id. */
    public static void updateUnreadCount(String id, int count) {
        LightAppItem item = null;
        for (Object obj : WorkMoudleListBean.getInstance(MainApplication.getInstance())) {
            LightAppItem app = (LightAppItem) obj;
            if (TextUtils.equals(app.getItemBean().getId(), id)) {
                item = app;
                break;
            }
        }
        if (item == null) {
            item = MoudleItemDao.loadById(id);
        }
        if (item == null) {
            return;
        }
        item.getItemBean().setUnReadCount(count);
        item.getItemBean().setShowNew(count > 0);
        MoudleItemDao.save(item);
        item.refreshView(new Item(id));
    }

    /** Opens a downloaded or installed app. */
    public static void openNativeApp(LightAppItem item) {
        item.launch(MainApplication.getInstance());
    }

    /** Subscribes the account to the app (SOAP AddApp); the work modules are reloaded afterwards. */
    public static void subscribeApp(final Context context, final LightAppItem item) {
        final String id = item.getItemBean().getId();
        SoapRequest request = AppApi.addApp(context, UserSession.getCurrentUserAccount(), id);
        sendResultRequest(context, request, new Runnable() {
            @Override
            public void run() {
                LightAppManager.getInstance().loadModules(context, true, new LightAppManager.LoadCallback() {
                    @Override
                    public void onSuccess(List<LightAppItem> items) {
                        postChange(2, id);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
    }

    /** Ends the account's subscription on the server (SOAP DelApp); local data stay. */
    public static void cancelAppSubscription(Context context, String id) {
        sendResultRequest(context, AppApi.delApp(context, UserSession.getCurrentUserAccount(), id), null);
    }

    /** Ends the subscription, then removes the app locally. */
    public static void removeApp(Context context, final String id) {
        SoapRequest request = AppApi.delApp(context, UserSession.getCurrentUserAccount(), id);
        sendResultRequest(context, request, new Runnable() {
            @Override
            public void run() {
                LightAppItem item = MoudleItemDao.loadById(id);
                if (item != null) {
                    int type = item.getItemBean().getMoudletype();
                    removeAppItem(item);
                    postChange(type, id);
                }
            }
        });
    }

    /** The market's "remove": as removeApp. */
    public static void removeCustomApp(Context context, String id) {
        removeApp(context, id);
    }

    private static void sendResultRequest(Context context, SoapRequest request, final Runnable onOk) {
        if (request == null) {
            return;
        }
        new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest state) {
                List<?> list = ((ResultParser) state).getList();
                boolean ok = list != null && !list.isEmpty()
                        && "0".equals(((ErrorResultBean) list.get(0)).ErrorNo);
                if (ok && onOk != null) {
                    onOk.run();
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFailure() {
            }
        }).start(new ResultParser(request, context));
    }

    private static void postChange(int moudleType, String appId) {
        MoudleItemChangeFlag flag = new MoudleItemChangeFlag();
        flag.moudleType = moudleType;
        flag.appId = appId;
        EventBus.getDefault().post(flag, "MoudleItemChange");
    }

    /** Asks for the account's ads (SOAP GetADListByAccount) and posts "AdList" when they arrive. */
    public void refreshAdList(Context context) {
        SoapRequest request = AppApi.getAdListByAccount(context);
        if (request == null) {
            return;
        }
        new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest state) {
                List<AdInfo> list = ((AdListParser) state).getList();
                adList = list != null ? new ArrayList<>(list) : new ArrayList<AdInfo>();
                EventBus.getDefault().post("", "AdList");
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFailure() {
            }
        }).start(new AdListParser(request, context));
    }

    /**
     * Shows the ads in the banner (hidden when there are none). A tap reports moduleName and
     * eventName and opens the ad's page.
     */
    public void showBanner(final ConvenientBanner banner, final String moduleName, final String eventName) {
        if (banner == null) {
            return;
        }
        final List<AdInfo> ads = new ArrayList<>(adList);
        if (ads.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        banner.setPages(new CBViewHolderCreator<Holder<AdInfo>>() {
            @Override
            public Holder<AdInfo> createHolder() {
                return new Holder<AdInfo>() {
                    private ImageView imageView;

                    @Override
                    public View createView(Context context) {
                        imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return imageView;
                    }

                    @Override
                    public void UpdateUI(Context context, int position, AdInfo data) {
                        if (!TextUtils.isEmpty(data.AdImg)) {
                            new ImageFill(context).setUrl(data.AdImg).into(imageView);
                        }
                    }
                };
            }
        }, ads);
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AdInfo ad = ads.get(position);
                JSONObject object = new JSONObject();
                try {
                    object.put("ADID", ad.AdId);
                    object.put("ADName", ad.AdName);
                    object.put("ADUrl", ad.AdURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.reportUserEvent(moduleName);
                LifecycleTracker.reportEvent(eventName, object.toString());
                if (!TextUtils.isEmpty(ad.AdURL)) {
                    Context context = banner.getContext();
                    Intent intent = new Intent(context, ACT_OpenWebUrl.class);
                    intent.putExtra("TITLE_KEY", ad.AdName);
                    intent.putExtra("URL_KEY", ad.AdURL);
                    ActivityNavigator.startActivity(context, intent);
                }
            }
        });
        if (ads.size() > 1) {
            banner.startTurning(5000);
        }
    }
}
