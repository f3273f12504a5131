/*
 * Downloads light app packages through DownloadManagerHolder and relays each download event to the
 * listeners registered for the item. It registers itself as the download listener and forwards
 * every event to the CallbackRegistry entries whose id matches the task label. On success it
 * reloads the item from MoudleItemDao, records the installed package for later deletion if a
 * different version was downloaded, applies the pending update and saves the item. Deletion
 * records are kept as a JSON list in preferences under "deleteItemList". After success, error or
 * cancel it detaches itself from that download key.
 */
package com.evdalix.ekinglink.lightapp.utils;

import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.lightapp.download.CallbackRegistry;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.common.task.Priority;

public class LightAppDownloader extends DownloadListener2 {

    /**
     * Lazily created shared instance, so listeners added through any caller apply to every
     * download started here.
     */
    private static LightAppDownloader instance;

    //注册的监听器与tag关联
    private CallbackRegistry listeners = new CallbackRegistry();

    /**
     * The first call creates the instance and later calls return the same object.
     */
    public static LightAppDownloader getInstance() {
        if (instance == null) instance = new LightAppDownloader();
        return instance;
    }

    /**
     * Attaches this object to the id and new file name pair before queuing, so events from that
     * task reach the fan-out methods below; a null item does nothing and DbException comes from
     * the download manager calls.
     */
    public void download(LightAppItem lightAppItem) throws DbException {
        if (lightAppItem != null) {
            attachCallback(lightAppItem);
            //新版本的下载地址和文件名
            DownloadManagerHolder.getInstance().downloadToDir(lightAppItem.getItemBean().getId(), lightAppItem.getItemBean().getNewDownloadUrl(), lightAppItem.buildNewFileName());
        }
    }

    /**
     * Same flow as download but with a scheduling priority; the item must be non-null because it
     * is dereferenced at once.
     */
    public void downloadWithPriority(LightAppItem lightAppItem, Priority priority) throws DbException {
        attachCallback(lightAppItem);
        DownloadManagerHolder.getInstance().downloadToDirWithPriority(lightAppItem.getItemBean().getId(), lightAppItem.getItemBean().getNewDownloadUrl(), lightAppItem.buildNewFileName(), priority);
    }

    /**
     * Cancels using the same id and new file name pair that download used to start the task.
     */
    public void cancelDownload(LightAppItem lightAppItem) {
        DownloadManagerHolder.getInstance().cancelDownload(lightAppItem.getItemBean().getId(), lightAppItem.buildNewFileName());
    }

    /**
     * Listeners are keyed by the item id; a task whose label equals that id delivers its events to
     * every listener stored under it.
     */
    public void addCallback(LightAppItem lightAppItem, DownloadListener2 downloadCallback) {
        listeners.addListener(lightAppItem.getItemBean().getId(), downloadCallback);
    }

    /**
     * Matching a tag to its listeners is left entirely to CallbackRegistry.
     */
    public void removeListenersByTag(Object callbackTag) {
        listeners.removeListenersByTag(callbackTag);
    }

    private void attachCallback(LightAppItem lightAppItem) {
        DownloadManagerHolder.getInstance().downloadWithListener(lightAppItem.getItemBean().getId(), lightAppItem.buildNewFileName(), this);
    }

    @Override
    public void onWaiting(DownloadTask2 task) {
        // getListeners can return null when nothing is registered for this label, hence the null
        // guard repeated in each event method.
        List<DownloadListener2> list = listeners.getListeners(task.getLabel());
        if (list != null) for (DownloadListener2 downloadCallback : list) {
            downloadCallback.onWaiting(task);
        }
    }

    @Override
    public void onStarted(DownloadTask2 task) {
        List<DownloadListener2> list = listeners.getListeners(task.getLabel());
        if (list != null) for (DownloadListener2 downloadCallback : list) {
            downloadCallback.onStarted(task);
        }
    }

    @Override
    public void onLoading(DownloadTask2 task, long total, long current) {
        List<DownloadListener2> list = listeners.getListeners(task.getLabel());
        if (list != null) for (DownloadListener2 downloadCallback : list) {
            downloadCallback.onLoading(task, total, current);
        }
    }

    @Override
    public void onSuccess(DownloadTask2 task, File result) {
        // The item is read again from the database by label; if no row is found the update record
        // is skipped but listeners are still told of the success.
        LightAppItem lightAppItem = MoudleItemDao.loadById(task.getLabel());
        if (lightAppItem != null) saveUpdateRecord(lightAppItem);

        List<DownloadListener2> list = listeners.getListeners(task.getLabel());
        if (list != null) for (DownloadListener2 downloadCallback : list) {
            downloadCallback.onSuccess(task, result);
        }

        // Detaches only after the listeners have run; a later download call attaches it again
        // through attachCallback.
        DownloadManagerHolder.getInstance().removeListener(task.getDownloadKey(), this);
    }

    @Override
    public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
        List<DownloadListener2> list = listeners.getListeners(task.getLabel());
        if (list != null) for (DownloadListener2 downloadCallback : list) {
            downloadCallback.onError(task, ex, isOnCallback);
        }

        // Errors end the task too, so this object is detached here as it is on success.
        DownloadManagerHolder.getInstance().removeListener(task.getDownloadKey(), this);
    }

    @Override
    public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
        List<DownloadListener2> list = listeners.getListeners(task.getLabel());
        if (list != null) for (DownloadListener2 downloadCallback : list) {
            downloadCallback.onCancelled(task, cex);
        }

        DownloadManagerHolder.getInstance().removeListener(task.getDownloadKey(), this);
    }

    /**
     * Example: version "1.0" and newVersion "1.2" queue the old file from buildFileName for
     * deletion; equal versions or an empty version queue nothing. The old name is taken before
     * applyPendingUpdate runs and the item is saved afterwards.
     */
    private void saveUpdateRecord(LightAppItem lightAppItem) {
        if (lightAppItem != null) {
            if (!TextUtils.isEmpty(lightAppItem.getItemBean().getVersion())) {
                if (!lightAppItem.getItemBean().getVersion().equals(lightAppItem.getItemBean().getNewVersion())) {
                    //已安装的版本和最新版本不等,更新前保存要删除的旧版本信息
                    saveDeleteItem(new DeleteItem(lightAppItem.getItemBean().getId(), lightAppItem.buildFileName()));
                }
            }

            //更新数据库
            lightAppItem.applyPendingUpdate();
            MoudleItemDao.save(lightAppItem);

        }
    }

    /**
     * Does a read, append and write of the stored list; if the stored JSON cannot be parsed a new
     * list is started and the old entries are overwritten. Duplicates are appended without any
     * check.
     */
    public void saveDeleteItem(DeleteItem deleteItem) {
        String jsonListStr = PreferenceUtil.getString(MainApplication.getInstance(), "deleteItemList");
        Type type = new TypeToken<ArrayList<DeleteItem>>() {
        }.getType();
        Gson gson = new Gson();
        List<DeleteItem> deleteItemList = null;
        if (!TextUtils.isEmpty(jsonListStr)) {
            try {
                deleteItemList = gson.fromJson(jsonListStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null == deleteItemList) deleteItemList = new ArrayList<>();
        deleteItemList.add(deleteItem);
        String json = gson.toJson(deleteItemList);
        PreferenceUtil.putString(MainApplication.getInstance(), "deleteItemList", json);
    }

    /**
     * Drops every entry equal to the given one by id and url; if nothing is stored or the JSON
     * cannot be parsed, nothing is written back.
     */
    public void removeDeleteItem(DeleteItem deleteItem) {
        String jsonListStr = PreferenceUtil.getString(MainApplication.getInstance(), "deleteItemList");
        Type type = new TypeToken<ArrayList<DeleteItem>>() {
        }.getType();
        Gson gson = new Gson();
        List<DeleteItem> deleteItemList = null;
        if (!TextUtils.isEmpty(jsonListStr)) {
            try {
                deleteItemList = gson.fromJson(jsonListStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != deleteItemList) {
            List<DeleteItem> newList = new ArrayList<>();
            for (DeleteItem item : deleteItemList) {
                if (!item.equals(deleteItem)) {
                    newList.add(item);
                }
            }
            String json = gson.toJson(newList);
            PreferenceUtil.putString(MainApplication.getInstance(), "deleteItemList", json);
        }
    }

    /**
     * Gson writes both fields; saveUpdateRecord fills url with the name from buildFileName.
     */
    public static class DeleteItem {
        private final String id;
        private final String url;

        public DeleteItem(String id, String url) {
            this.id = id;
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeleteItem that = (DeleteItem) o;

            // Both fields are compared in a null-safe way, so two items with null ids are equal
            // when their urls match.
            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            return url != null ? url.equals(that.url) : that.url == null;

        }

        @Override
        public int hashCode() {
            // Uses the usual 31 multiplier over the same two fields as equals, with 0 for a null
            // field, so equal items hash alike.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            return result;
        }
    }
}
