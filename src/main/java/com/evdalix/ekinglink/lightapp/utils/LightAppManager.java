/*
 * Keeps one shared list of type-2 light app modules, backed by the local module table, and reloads
 * it from the server. loadModules queues callbacks and starts a fetch when none has run or a
 * refresh is forced. fetchAppsFromServer parses the account's app list, drops pinned apps and
 * merges the rest into the database through mergeModules and saveModules. When some excluded app
 * ids are missing from that reply, syncModules fetches their details and stores them with
 * updateModules. Each path that reaches notifySuccess or notifyFailure first reloads moudleList
 * with refreshList, except a parse error or empty reply, and clear resets the list and flag so the
 * next load fetches again.
 */
package com.evdalix.ekinglink.lightapp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.dao.TodoDao;
import com.evdalix.ekinglink.javabean.InspectBean;
import com.evdalix.ekinglink.lightapp.javabean.ExtendedMoudleBean;
import com.evdalix.ekinglink.lightapp.javabean.HnaFileMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.HnaOrganMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.HnaTodayMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.WorkMoudleListBean;
import com.evdalix.ekinglink.lightapp.parser.AppDetailParser;
import com.evdalix.ekinglink.lightapp.parser.AppListParser;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.ListUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;

import java.util.ArrayList;
import java.util.List;

public class LightAppManager {
    /**
     * Created lazily by getInstance without any locking.
     */
    private static LightAppManager instance;
    /**
     * The same list object goes to every callback and out of getModuleList; refreshList clears and
     * refills it in place, so any reference held elsewhere shows the new contents.
     */
    private List<LightAppItem> moudleList;
    private List<LoadCallback> callbacks;
    /**
     * Three states: null means never loaded or cleared, false means a fetch is under way, true
     * means the last fetch ended, whether it succeeded or failed.
     */
    private Boolean loaded = null;

    public interface LoadCallback {
        void onSuccess(List<LightAppItem> items);

        void onFailure();
    }

    public static LightAppManager getInstance() {
        if (instance == null) {
            instance = new LightAppManager();
        }
        return instance;
    }

    private LightAppManager() {
        moudleList = WorkMoudleListBean.getInstance(MainApplication.getInstance());
        callbacks = new ArrayList<>();
    }

    /**
     * If the table has no type-2 rows, mergeModules(null) first stores the file, organ and today
     * built-in modules, so a first run lists those three before any server reply.
     */
    public void refreshList() {
        moudleList.clear();
        List<LightAppItem> items = MoudleItemDao.findByType(2);
        if (null == items || items.isEmpty()) {
            mergeModules(null);
            items = MoudleItemDao.findByType(2);
        }
        moudleList.addAll(items);
    }

    public void loadModules(Context context, boolean forceRefresh, LoadCallback callback) {
        // A finished load is answered at once from the cached list, e.g. loaded true and
        // forceRefresh false gives onSuccess(moudleList) with no request.
        if (loaded != null && loaded && !forceRefresh) {
            if (callback != null) callback.onSuccess(moudleList);
            return;
        }
        // The callback is queued even when null; both notify methods skip null entries.
        callbacks.add(callback);
        // When loaded is false a fetch is already running, so the new callback only waits for its
        // result.
        if (loaded == null || forceRefresh) {
            loaded = false;
            fetchAppsFromServer(context);
        }
    }

    /**
     * Asks for the first page of up to 100 apps for the current account, with startIndex 1 and
     * PageSize 100 sent as strings.
     */
    private void fetchAppsFromServer(Context context) {
        String[]keys=new String[]{"userAccount","startIndex","PageSize"};
        String[]values=new String[]{UserSession.getCurrentUserAccount(), String.valueOf(1),String.valueOf(100)};
        NetRequest.create("getAppByAccount").addParams(keys,values).executeAsync(context, new MessageListener() {
            @Override
            public void onMessage(String response) {
                // An empty reply fails without refreshList, so moudleList keeps whatever it held
                // before.
                if(!TextUtils.isEmpty(response)) {
                    try {
                        AppListParser parser=new AppListParser(new SoapRequest(),context);
                        parser.parse(response);
                        //移除指定模块
                        List<LightAppItem> tmpList=new ArrayList<>();
                        if(parser.getList()!=null &&!parser.getList().isEmpty())
                        {
                            // Pinned apps are collected first and removed after the loop, so the
                            // list is not changed while it is iterated.
                            for (LightAppItem tmp:parser.getList()) {
                                if(LightAppHelper.isPinnedApp(tmp.getItemBean().getId()))
                                {
                                    tmpList.add(tmp);
                                }
                            }
                            parser.getList().removeAll(tmpList);
                        }

                        mergeModules(parser.getList());

                        StringBuilder sb = new StringBuilder();
                        if (parser.getList() != null) {
                            // Builds a comma-terminated list of excluded ids the reply lacks, e.g.
                            // excluded A and B with only A returned gives "B,", trimmed to "B" for
                            // syncModules.
                            for (String appId : LightAppHelper.getExcludedAppIds()) {
                                if (!containsId(parser.getList(), appId)) {
                                    sb.append(appId).append(",");
                                }
                            }
                        }

                        // With nothing missing the load ends here; otherwise success or failure is
                        // reported by syncModules after the detail request.
                        if (TextUtils.isEmpty(sb)) {
                            refreshList();
                            notifySuccess();
                        } else {
                            syncModules(context, sb.substring(0, sb.length() - 1), 2);
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or merging fails without refreshList, so the
                        // list keeps its earlier contents.
                        notifyFailure();
                        return;
                    }
                }else{

                    notifyFailure();
                }
            }

            @Override
            public void onEvent(String event, String response, String exception) {
                // A network error still reloads stored rows, so callers see the cached modules
                // with the failure.
                refreshList();
                notifyFailure();
            }
        });
    }

    /**
     * Fetches details for the comma-separated ids and stores them with updateModules; an empty or
     * null detail list counts as failure, and every outcome reloads the list before notifying.
     */
    private void syncModules(Context context, String appIds, final int moudleType) {
        SoapRequest request = AppApi.getDetailListByAppIds(context, appIds);
        if (null != request) {
            new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    // Raw List. The parser result is handed to updateModules as
                    // List<ExtendedMoudleBean> without a check.
                    List apps = ((AppDetailParser) apiRequest).getList();
                    if (apps != null && apps.size() > 0) {
                        updateModules(apps, moudleType);
                        refreshList();
                        notifySuccess();
                    } else {
                        refreshList();
                        notifyFailure();
                    }
                }

                @Override
                public void onFailure() {
                    refreshList();
                    notifyFailure();
                }

                @Override
                public void onError() {
                    refreshList();
                    notifyFailure();
                }
            }).start(new AppDetailParser(request, context));
        } else {
            // No request could be built for these ids, so the load fails with the stored rows.
            refreshList();
            notifyFailure();
        }
    }

    /**
     * Linear search by id; TextUtils.equals lets a null id match only a null id.
     */
    private boolean containsId(List<LightAppItem> items, String id) {
        if (items != null && items.size() > 0) {
            for (LightAppItem item : items) {
                if (TextUtils.equals(item.getItemBean().getId(), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Under the instance lock, marks loading done, hands the shared list to each queued callback
     * and empties the queue.
     */
    private void notifySuccess() {
        synchronized (this) {
            loaded = true;
            for (LoadCallback callback : callbacks) {
                if (callback != null) callback.onSuccess(moudleList);
            }
            callbacks.clear();
        }
    }

    /**
     * loaded becomes true after a failure too, so later calls without forceRefresh get onSuccess
     * with the cached list instead of a new fetch.
     */
    private void notifyFailure() {
        synchronized (this) {
            loaded = true;
            for (LoadCallback callback : callbacks) {
                if (callback != null) callback.onFailure();
            }
            callbacks.clear();
        }
    }

    public List<LightAppItem> getModuleList() {
        return moudleList;
    }

    // 同步模块到数据库
    private void mergeModules(List<LightAppItem> apps) {
        List<LightAppItem> todos = new ArrayList<>();
        List<LightAppItem> appItems = new ArrayList<>();

        List<LightAppItem> tmp = MoudleItemDao.findByType(2);
        if (ListUtils.isListEmpty(tmp)) { //第一次需要排序代办在前面
            if (!ListUtils.isListEmpty(apps))
                for (LightAppItem app : apps)
                    if (app.getItemBean().getId().equals("b9d6f02a-0de6-4c3a-8fa7-9a741d10f84d")) { //待办
                        appItems.add(app);
                        todos.add(app);
                        break;
                    }
            if (!ListUtils.isListEmpty(apps))
                for (LightAppItem app : apps)
                    if (app.getItemBean().getId().equals(AppConfig.inspectModuleId)) { //ISP
                        appItems.add(app);
                        todos.add(app);
                        break;
                    }

            //添加文件模块
            appItems.add(HnaFileMoudleItemBean.getInstance(MainApplication.getInstance()));
            //添加组织范围查询模块
            appItems.add(HnaOrganMoudleItemBean.getInstance(MainApplication.getInstance()));
            //添加今日计划模块
            appItems.add(HnaTodayMoudleItemBean.getInstance(MainApplication.getInstance()));
        }
        if (!ListUtils.isListEmpty(apps)) {
            apps.removeAll(todos);
            todos.clear();
            appItems.addAll(apps);
        }
        saveModules(appItems, 2);
    }

    /**
     * 保存到数据库
     *
     * @param items 应用模块列表
     * @param type  模块类型
     */
    private void saveModules(List<LightAppItem> items, int type) {
        // First pass deletes stored rows whose id is not in items, skipping type-3 rows, system
        // apps and excluded apps; with null or empty items every stored row not excluded is
        // removed, type-3 and system ones included.
        List<LightAppItem> oldItems = MoudleItemDao.findByType(type);
        if (null != items && items.size() > 0) {
            for (LightAppItem old : oldItems) {
                if (old.getItemBean().getType() == 3
                        || LightAppHelper.isSystemApp(old.getItemBean().getId())) {
                    continue;
                }
                int j = 0;
                for (j = 0; j < items.size(); j++) {
                    LightAppItem n = items.get(j);
                    if (n.getItemBean().getId().equals(old.getItemBean().getId())) {
                        break;
                    }
                }
                // j reaching items.size() means no new item carries this stored id.
                if (j >= items.size()) {
                    if (!LightAppHelper.isExcludedApp(old.getItemBean().getId())) {
                        LightAppHelper.removeAppItem(old);
                    }
                }
            }
        } else {
            for (LightAppItem old : oldItems) {
                if (!LightAppHelper.isExcludedApp(old.getItemBean().getId())) {
                    LightAppHelper.removeAppItem(old);
                }
            }
        }

        if (null != items && items.size() > 0) {
            List<LightAppItem> list = new ArrayList<>();
            List<LightAppItem> ori = MoudleItemDao.findByType(type);
            // Rows are re-read after the deletions, so new modules are numbered after what
            // remains: with 5 stored rows the first new module gets position 5 and the next 6.
            int k = ori.size();
            for (int i = 0; i < items.size(); i++) {
                LightAppItem newItem = items.get(i);
                newItem.getItemBean().setMoudletype(type);
                try {
                    if (newItem.getItemBean().getId().equals("b9d6f02a-0de6-4c3a-8fa7-9a741d10f84d")) { //待办
                        int count = TodoDao.countUnread();
                        newItem.getItemBean().setShowNew(count > 0);
                        newItem.getItemBean().setUnReadCount(count);
                    } else if (newItem.getItemBean().getId().equals(AppConfig.inspectModuleId)) {//检查的这个的角标
                        // The inspect badge is the number of inspect schedules, with a null list
                        // counted as 0.
                        List<InspectBean> beans = ScheduleDao.getInspectSchedules();
                        int count = beans != null ? beans.size() : 0;
                        newItem.getItemBean().setShowNew(count > 0);
                        newItem.getItemBean().setUnReadCount(count);
                    }
                } catch (Exception e) {
                    // A badge lookup failure is only printed; the item is still merged and saved.
                    e.printStackTrace();
                }
                int j = 0;
                for (j = 0; j < ori.size(); j++) {
                    LightAppItem oldItem = ori.get(j);
                    if (newItem.getItemBean().getId().equals(oldItem.getItemBean().getId())) {
                        // For a known id the stored position is kept, the new values are copied
                        // onto the stored object, and that stored object is what gets saved.
                        newItem.getItemBean().setPosition(oldItem.getItemBean().getPosition());
                        oldItem.getItemBean().copyNewValue(newItem.getItemBean());
                        list.add(oldItem);
                        break;
                    }
                }
                if (j >= ori.size()) {
                    newItem.getItemBean().setPosition(k++);
                    list.add(newItem);
                }
            }
            // Saves known and new modules together in the order of items.
            MoudleItemDao.saveAll(list);
        }
    }

    /**
     * 更新到本地数据库
     *
     * @param items 应用模块列表
     */
    private void updateModules(List<ExtendedMoudleBean> items, int type) {
        // Same badge and merge steps as saveModules, but nothing is deleted and new modules get no
        // position.
        if (null != items) {
            for (LightAppItem i : items) {
                i.getItemBean().setMoudletype(type);
                try {
                    if (i.getItemBean().getId().equals("b9d6f02a-0de6-4c3a-8fa7-9a741d10f84d")) { //待办
                        int count = TodoDao.countUnread();
                        i.getItemBean().setShowNew(count > 0);
                        i.getItemBean().setUnReadCount(count);
                    } else if (i.getItemBean().getId().equals(AppConfig.inspectModuleId)) {//检查的这个的角标
                        List<InspectBean> beans = ScheduleDao.getInspectSchedules();
                        int count = beans != null ? beans.size() : 0;
                        i.getItemBean().setShowNew(count > 0);
                        i.getItemBean().setUnReadCount(count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (null != items && items.size() > 0) {
            List<LightAppItem> list = new ArrayList<>();
            List<LightAppItem> ori = MoudleItemDao.findByType(type);
            for (int i = 0; i < items.size(); i++) {
                LightAppItem newItem = items.get(i);
                newItem.getItemBean().setMoudletype(type);
                int j = 0;
                for (j = 0; j < ori.size(); j++) {
                    LightAppItem oldItem = ori.get(j);
                    if (newItem.getItemBean().getId().equals(oldItem.getItemBean().getId())) {
                        oldItem.getItemBean().copyNewValue(newItem.getItemBean());
                        list.add(oldItem);
                        break;
                    }
                }
                if (j >= ori.size()) {
                    list.add(newItem);
                }
            }
            MoudleItemDao.saveAll(list);
        }
    }

    /**
     * Setting loaded to null makes the next loadModules fetch again even without forceRefresh.
     */
    public void clear() {
        moudleList.clear();
        loaded = null;
    }
}
