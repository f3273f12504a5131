/*
 * The "更多" tile that opens the app market. It is a DefaultMoudleItemBean with fixed bean values
 * and position 100, and it is marked as the more item. getInstance creates one shared instance on
 * first call. The lifecycle hooks are empty and the badge methods report 0 and false, so this tile
 * never shows a badge.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.lightapp.activity.ACT_AppMarKet;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;

public class AddMoudleItemBean extends DefaultMoudleItemBean {

    private static AddMoudleItemBean instance;
    public static AddMoudleItemBean getInstance() {
        if (instance == null) {
            instance = new AddMoudleItemBean();
        }
        return instance;
    }

    public AddMoudleItemBean() {
        super("AddJiaoBiao");
        itemBean.setId("add");
        itemBean.setName("更多");
        itemBean.setMoudletype(2);
        itemBean.setIconResId(R.drawable.add_red);
        itemBean.setType(3);
        itemBean.setDeletetype(1);
        itemBean.setPosition(100);
        itemBean.setVersion("1.0");
    }
    @Override
    public boolean isMoreItem() {
        return true;
    }

    @Override
    public boolean canShow() {
        return false;//永远不显示
    }
    @Override
    public boolean launch(Context launcher) {
        // Opens ACT_AppMarKet through ActivityNavigator and returns true.
        Intent intent = new Intent(launcher, ACT_AppMarKet.class);
        ActivityNavigator.startActivity(launcher,intent);
        return true;
    }
    @Override
    public void onAttach() {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public int getCount(Context context) {
        return 0;
    }

    @Override
    public boolean hasNew(Context context) {
        return false;
    }
}
