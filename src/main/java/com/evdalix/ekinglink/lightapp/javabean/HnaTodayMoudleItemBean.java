/*
 * The tile at position 4 whose name comes from the file_today_name string resource. Its badge
 * state lives under the "Today" keys. It holds an HnaFileJiaoBiao that receives the listeners,
 * lifecycle calls and visibility. getCount is always 0; hasNew is true only when the cached
 * "Today" count is above zero. launch resets that count to "0", clears its new flag and opens
 * today's files.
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

public class HnaTodayMoudleItemBean extends LightAppItem{

    private static HnaTodayMoudleItemBean instance;
    private HnaFileJiaoBiao fileJiaoBiao;
    public static HnaTodayMoudleItemBean getInstance(Context context) {
        if (instance == null) {
            instance = new HnaTodayMoudleItemBean(context);
        }
        return instance;
    }

    /**
     * The name is resolved from resources at construction, so the shared instance keeps the
     * language current when it was first built.
     */
    public HnaTodayMoudleItemBean(Context context) {
        super("HnaTodayJiaoBiao");
        itemBean.setId("HnaToday");
        itemBean.setName(context.getString(R.string.file_today_name));
        itemBean.setMoudletype(2);
        itemBean.setIconResId(R.drawable.ic_hna);
        itemBean.setType(3);
        itemBean.setDeletetype(1);
        itemBean.setPosition(4);
        itemBean.setVersion("1.0");
        fileJiaoBiao =new HnaFileJiaoBiao(context);
    }

    @Override
    public boolean launch(Context launcher) {

       // Writes the same key that hasNew reads, plus the matching new flag.
       PreferenceUtil.putBoolean(launcher, FileCountSyncer.newCountKey("Today"),false);
       PreferenceUtil.putString(launcher,FileCountSyncer.countKey("Today"),"0");

        refreshView(new Item("fileHna"));
        // The launcher must be an Activity; any other Context fails the cast.
        FileLauncher.openTodayFiles((Activity) launcher);
        return true;
    }

    @Override
    public void onAttach() {
        fileJiaoBiao.onAttach();
        // After attaching, the helper is set invisible.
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
        String todayN = FileCountSyncer.countKey("Today");

        // Example: a cached count of 2 makes hasNew true, and 0 makes it false.
        int todayCount = FileCountSyncer.readCachedCount(context,todayN);

        return todayCount>0;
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
