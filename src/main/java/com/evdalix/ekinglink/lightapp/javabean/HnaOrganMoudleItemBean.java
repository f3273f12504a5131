/*
 * The "通告" tile at position 3. Like the file tile, it holds an HnaFileJiaoBiao that receives the
 * item's badge listeners, lifecycle calls and visibility. Its badge works differently: getCount is
 * always 0, and hasNew is true when the cached "Organ" count is above zero. launch stores "0"
 * under that same key and clears the new flag before opening the notices.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.app.Activity;
import android.content.Context;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.jiaobiao.BadgeProvider;
import com.evdalix.ekinglink.jiaobiao.Item;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.drabera.file.jiaobiao.HnaFileJiaoBiao;
import com.drabera.file.launch.FileCountSyncer;
import com.drabera.file.launch.FileLauncher;

public class HnaOrganMoudleItemBean extends LightAppItem{

    private static HnaOrganMoudleItemBean instance;
    private HnaFileJiaoBiao fileJiaoBiao;
    public static HnaOrganMoudleItemBean getInstance(Context context) {
        if (instance == null) {
            instance = new HnaOrganMoudleItemBean(context);
        }
        return instance;
    }

    public HnaOrganMoudleItemBean(Context context) {
        super("HnaOrganJiaoBiao");
        itemBean.setId("HnaOrgan");
        itemBean.setName("通告");
        itemBean.setMoudletype(2);
        itemBean.setIconResId(R.drawable.ic_tonggao);
        itemBean.setType(3);
        itemBean.setDeletetype(1);
        itemBean.setPosition(3);
        itemBean.setVersion("1.0");
        fileJiaoBiao =new HnaFileJiaoBiao(context);
    }

    @Override
    public boolean launch(Context launcher) {

        // The count key written here is the one hasNew reads through readCachedCount.
        PreferenceUtil.putBoolean(launcher,FileCountSyncer.newCountKey("Organ"),false);
        PreferenceUtil.putString(launcher,FileCountSyncer.countKey("Organ"),"0");

        refreshView(new Item("fileHna"));
        // launcher must be an Activity because of this cast.
        FileLauncher.openNotices((Activity) launcher);
        return true;
    }

    @Override
    public void onAttach() {
        fileJiaoBiao.onAttach();
        // Attaching leaves the helper invisible.
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        fileJiaoBiao.setVisible(visible);
    }

    @Override
    public void addListener(BadgeProvider.BadgeListener listener) {
        super.addListener(listener);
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
    public boolean hasNew(Context context) {
        String organN = FileCountSyncer.countKey("Organ");

        // Example: a cached count of 3 gives true, and 0 gives false.
        int orgCount = FileCountSyncer.readCachedCount(context,organN);

        return orgCount>0;
    }

    @Override
    public void onDetach() {
        fileJiaoBiao.onDetach();
    }

    @Override
    public int getCount(Context context) {
        return 0;
    }
}
