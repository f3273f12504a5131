/*
 * The "优惠机票" tile at position 6, created once through getInstance. Its badge count, new flag,
 * visibility and lifecycle are all delegated to a JiPiaoBadgeItem built in the constructor. Badge
 * listeners go to both the item and that helper.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_PlaneTicket;
import com.evdalix.ekinglink.jiaobiao.BadgeProvider;
import com.evdalix.ekinglink.jiaobiao.JiPiaoBadgeItem;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;

public class PlaneTicketMoudleItemBean extends LightAppItem {

    private JiPiaoBadgeItem jiPiaoJiaoBiao;
    private static PlaneTicketMoudleItemBean instance;
    public static PlaneTicketMoudleItemBean getInstance() {
        if (instance == null) {
            instance = new PlaneTicketMoudleItemBean();
        }
        return instance;
    }

    public PlaneTicketMoudleItemBean() {
        super("JiPiaoJiaoBiao");
        itemBean.setId("JiPiao");
        itemBean.setName("优惠机票");
        itemBean.setIconResId(R.drawable.ic_jipiao);
        itemBean.setType(3);
        itemBean.setDeletetype(1);
        itemBean.setPosition(6);
        itemBean.setVersion("1.0");
        jiPiaoJiaoBiao = new JiPiaoBadgeItem();
    }

    @Override
    public boolean launch(Context launcher) {
        // The helper's new mark is cleared before ACT_PlaneTicket is started.
        clearNew(launcher);
        Intent intent = new Intent(launcher,ACT_PlaneTicket.class);
        ActivityNavigator.startActivity(launcher,intent);
        return true;
    }

    @Override
    public void onAttach() {
        jiPiaoJiaoBiao.onAttach();
    }

    @Override
    public void setVisible(boolean visible) {
        jiPiaoJiaoBiao.setVisible(visible);
    }

    @Override
    public void addListener(BadgeProvider.BadgeListener listener) {
        super.addListener(listener);
        // Adds the listener to the helper as well, skipping it when the helper is still null.
        if(jiPiaoJiaoBiao!=null){
            jiPiaoJiaoBiao.addListener(listener);
        }
    }

    @Override
    public void removeListener(BadgeProvider.BadgeListener listener) {
        super.removeListener(listener);
        if(jiPiaoJiaoBiao!=null){
            jiPiaoJiaoBiao.removeListener(listener);
        }
    }

    @Override
    public int getCount(Context context) {
        return jiPiaoJiaoBiao.getCount(context);
    }

    @Override
    public boolean hasNew(Context context) {
        return jiPiaoJiaoBiao.hasNew(context);
    }

    public void clearNew(Context context){
        jiPiaoJiaoBiao.clearNew(context);
    }

    @Override
    public void onDetach() {
        jiPiaoJiaoBiao.onDetach();
    }
}
