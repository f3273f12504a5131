/*
 * Starts, tracks, cancels and deletes HTTP file downloads, keeping one database row per label and
 * absolute save path and one live DownloadCallback per started task. download reuses or creates
 * the row, issues the xUtils request on a shared priority executor, and records its callback so
 * isDownloading and the cancel methods can find it. The callbacks write state changes back through
 * updateTask and notify listeners from the registry this class extends. Paths are made absolute
 * before every lookup so that relative and absolute spellings match the stored row.
 */
package com.evdalix.ekinglink.lightapp.download;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.util.url.ServerConfig;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载管理类
 *
 */
public class DownloadManager extends CallbackRegistry {


    static {
        // Registered once when the class loads, so DownloadState fields are stored as integers
        // before any task is read or written.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new StateColumnConverter());
    }

    /**
     * Shared by every download and by the post-download unzip in DownloadCallback.
     */
    private final Executor executor = new PriorityExecutor(3, true);
    /**
     * Keyed by task objects read fresh from the database, so a hit depends on how DownloadTask2
     * defines equality. An entry is replaced each time the same task is downloaded again.
     */
    private final ConcurrentHashMap<DownloadTask2, DownloadCallback> callbacks = new ConcurrentHashMap<DownloadTask2, DownloadCallback>(5);

    protected DownloadManager() {
        // No request survives into a new manager, so rows left waiting or started are marked
        // stopped.
        resetUnfinishedTasks();
    }

    /**
     * 获取下载线程池
     */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Each call asks DatabaseManager for its current DbManager instead of caching one.
     */
    protected DbManager getDb() {
        return DatabaseManager.getInstance().getDbManager();
    }


    public void updateTask(DownloadTask2 task) throws DbException {
        getDb().update(task);
    }

    /**
     * 查询下载任务
     */
    public DownloadTask2 findTask(String label, String savePath){
        try{
            String normizedSavePath = new File(savePath).getAbsolutePath();
            // Returns the first row with this label and absolute path, or null when none matches
            // or the query fails.
            return getDb().selector(DownloadTask2.class).where("label", "=", label).and("fileSavePath","=",normizedSavePath).findFirst();
        }catch(DbException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否正在下载
     */
    public boolean isDownloading(String label, String savePath){
        try{
            String normizedSavePath = new File(savePath).getAbsolutePath();
            DownloadTask2 task = getDb().selector(DownloadTask2.class).where("label", "=", label).and("fileSavePath","=",normizedSavePath).findFirst();
            if (task!=null){
                // A row alone is not enough; only a callback held by this manager that is not
                // stopped counts.
                DownloadCallback callback = callbacks.get(task);
                if (callback!=null && !callback.isStopped()){
                    return true;
                }
            }
            return false;
        }catch(DbException e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The task's file has been downloaded completely and is still there.
     */
    public boolean isDownloaded(String label, String savePath) {
        DownloadTask2 task = findTask(label, savePath);
        return task != null && task.getState() == DownloadState.FINISHED && new File(task.getFileSavePath()).exists();
    }

    public void download(String url, String label, String filePath, boolean autoResume, boolean autoRename) throws DbException {
        download(url,label,filePath,autoResume,autoRename, Priority.DEFAULT);
    }
    /**
     * @param label         唯一标识
     * @param savePath      目录+文件名
     */
    public synchronized void download(String url, String label, String savePath, boolean autoResume, boolean autoRename, Priority priority) throws DbException {
       // Delegates with unzipping turned off.
       download(url,label,savePath,autoResume,autoRename,false,priority);
    }


    /**
     * @param label         唯一标识
     * @param savePath      目录+文件名
     * @param autoResume    是否断点下载
     * @param autoRename        是否自动重命名
     * @param autoUnzip        是否下载完解压
     */
    public synchronized void download(String url, String label, String savePath,
                                      boolean autoResume, boolean autoRename,boolean autoUnzip, Priority priority) throws DbException {
        // Made absolute so that a relative and an absolute spelling of the same file find the same
        // row.
        String savePathTmp = new File(savePath).getAbsolutePath();
        DownloadTask2 task;
        task = getDb().selector(DownloadTask2.class).where("label", "=", label).and("fileSavePath","=",savePathTmp).findFirst();
        if (task != null) {
            DownloadCallback callback = this.callbacks.get(task);
            if (callback != null) {
                // A running download makes this call a no-op; a stopped one is cancelled again
                // before it is replaced.
                if (!callback.isStopped()) {
                    return;
                } else {
                    callback.cancel();
                }
            }
        }

        // A new row takes its URL and flags from the arguments; an existing row keeps its stored
        // autoResume and autoRename, and only the URL, autoUnzip and priority come from this call.
        if (task == null) {
            task = new DownloadTask2();
            task.setUrl(url);
            task.setAutoRename(autoRename);
            task.setAutoResume(autoResume);
            task.setLabel(label);
            task.setFileSavePath(savePathTmp);

            // saveBindingId writes the row and sets its generated id on the object, which later
            // updates rely on.
            getDb().saveBindingId(task);
        }
        DownloadCallback callback = new DownloadCallback(task);
        callback.setDownloadManager(this);
        callback.setAutoUnzip(autoUnzip);

        // The request URL passes through ServerConfig.toLoginUrl, while a new row stores the URL
        // as given.
        RequestParams params = new RequestParams(ServerConfig.toLoginUrl(url));
        params.setAutoResume(task.isAutoResume());
        params.setAutoRename(task.isAutoRename());
        params.setSaveFilePath(task.getFileSavePath());
        params.setExecutor(executor);
        params.setPriority(priority);
        params.setCancelFast(true); // 是否可以被立即停止.

        // Progress reaches onLoading at most about every 250 ms.
        params.setLoadingUpdateMaxTimeSpan(250); // 进度刷新间隔

        Callback.Cancelable cancelable = x.http().get(params, callback);
        // Set after get returns, so a cancel issued in between only marks the callback.
        callback.setCancelable(cancelable);

        // Recorded last, so isDownloading sees the callback only once the request has been issued.
        callbacks.put(task, callback);
    }


    public boolean cancelTaskByLabel(String label, String savePath){
        try{
            String normizedSavePath = new File(savePath).getAbsolutePath();
            DownloadTask2 task = getDb().selector(DownloadTask2.class).where("label", "=", label).and("fileSavePath","=",normizedSavePath).findFirst();
            if (task!=null){
                // Returns true whenever a callback exists, even one whose download has already
                // ended.
                Callback.Cancelable cancelable = callbacks.get(task);
                if (cancelable!=null){
                    cancelable.cancel();
                    return true;
                }
            }
        }catch(DbException e){
            e.printStackTrace();
        }
        return false;
    }

    public void cancelTask(DownloadTask2 task) {
        Callback.Cancelable cancelable = callbacks.get(task);
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    public void cancelAll(){
        Set<Map.Entry<DownloadTask2, DownloadCallback>> set = callbacks.entrySet();
        if (set!=null && set.size()>0){
            for (Map.Entry<DownloadTask2, DownloadCallback> entry:set){
                Callback.Cancelable cancelable = entry.getValue();
                if (cancelable!=null){
                    cancelable.cancel();
                }
            }
        }
    }

    public boolean deleteTask(String label,String savePath){
        try{
            String normizedSavePath = new File(savePath).getAbsolutePath();
            DownloadTask2 task = getDb().selector(DownloadTask2.class).where("label", "=", label).and("fileSavePath","=",normizedSavePath).findFirst();
            if (task!=null){
                // The row is deleted before the cancel; the file on disk is left alone.
                getDb().delete(task);
                cancelTask(task);
                return true;
            }
        }catch(DbException e){
            e.printStackTrace();
        }
        return false;
    }



    public void resetUnfinishedTasks() {
        try {
            List<DownloadTask2> downloadTasks = getDb().selector(DownloadTask2.class).findAll();
            if (downloadTasks != null) {
                for (DownloadTask2 task : downloadTasks) {
                    // Only states whose value is below FINISHED's are changed.
                    if (task.getState().value() < DownloadState.FINISHED.value()) {
                        task.setState(DownloadState.STOPPED);
                        updateTask(task);
                    }
                }
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

}
