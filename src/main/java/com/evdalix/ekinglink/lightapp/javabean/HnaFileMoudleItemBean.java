/*
 * The "文件" tile at position 2, whose badge comes from an HnaFileJiaoBiao created in the
 * constructor. Badge listeners are registered on both the item and that helper. Lifecycle calls
 * and visibility are forwarded to the helper, and onAttach also sets it visible. getCount reads
 * the helper's count, while hasNew is always false. launch clears the cached "File" counters,
 * refreshes the "fileHna" view, updates the file summary and then opens the file screen.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.app.Activity;
import android.content.Context;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.jiaobiao.BadgeProvider;
import com.evdalix.ekinglink.jiaobiao.Item;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.drabera.file.jiaobiao.HnaFileJiaoBiao;
import com.drabera.file.launch.FileCountSyncer;
import com.drabera.file.launch.FileLauncher;

public class HnaFileMoudleItemBean extends DefaultMoudleItemBean {

    private static HnaFileMoudleItemBean instance;
    private HnaFileJiaoBiao fileJiaoBiao;
    /**
     * Creates the shared instance on the first call with the given context; later calls ignore
     * their context.
     */
    public static HnaFileMoudleItemBean getInstance(Context context) {
        if (instance == null) {
            instance = new HnaFileMoudleItemBean(context);
        }
        return instance;
    }

    public HnaFileMoudleItemBean(Context context) {
        super("HnaFileJiaoBiao");
        itemBean.setId("HnaFile");
        itemBean.setName("文件");
        itemBean.setMoudletype(2);
        itemBean.setIconResId(R.drawable.ic_wenjian);
        itemBean.setType(3);
        itemBean.setDeletetype(1);
        itemBean.setPosition(2);
        itemBean.setVersion("1.0");
        fileJiaoBiao =new HnaFileJiaoBiao(context);
    }

    @Override
    public void addListener(BadgeProvider.BadgeListener listener) {
        super.addListener(listener);
        // The null check keeps add and remove usable even if the helper has not been created yet.
        if(fileJiaoBiao!=null){
            fileJiaoBiao.addListener(listener);
        }
    }

    @Override
    public void removeListener(BadgeProvider.BadgeListener listener) {
        super.removeListener(listener);
        if(fileJiaoBiao!=null){
            fileJiaoBiao.removeListener(listener);
        }
    }

    @Override
    public boolean launch(Context launcher) {

        // Marks the "File" count as not new and stores "0" as its cached count before the screen
        // opens.
        PreferenceUtil.putBoolean(launcher, FileCountSyncer.newCountKey("File"),false);
        PreferenceUtil.putString(launcher,FileCountSyncer.countKey("File"),"0");

        refreshView(new Item("fileHna"));
        HnaFileDao.updateSummary();
        // launcher is cast to Activity, so any other Context throws ClassCastException here.
        FileLauncher.openHnaFiles((Activity) launcher);
        return true;
    }

    @Override
    public void onAttach() {
        // Attaches the helper first, then makes it visible. The notice and today tiles set theirs
        // invisible instead.
        fileJiaoBiao.onAttach();
        setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        fileJiaoBiao.setVisible(visible);
    }

    @Override
    public void onDetach() {
        fileJiaoBiao.onDetach();
    }

    @Override
    public int getCount(Context context) {
        return fileJiaoBiao.getCount(context);
    }

    @Override
    public boolean hasNew(Context context) {
        return false;
    }
}
