/*
 * Shared ItemGroup for the work tab's badges. While attached, it is registered in BadgeRegistry
 * under "WORKING_TAB_ID" and on the default EventBus. A "jiaoBiaoNumChange" event copies unread
 * counts from BadgeNumStore onto each NativeLightApp item by module id, then refreshes the view.
 * setVisible and setNeedRefresh can start a BadgeNumFetcher request, whose answer arrives through
 * that event. getInstance keeps the first non-null context it is given.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;

import com.evdalix.ekinglink.jiaobiao.BadgeNumBean;
import com.evdalix.ekinglink.jiaobiao.BadgeNumFetcher;
import com.evdalix.ekinglink.jiaobiao.BadgeNumStore;
import com.evdalix.ekinglink.jiaobiao.BadgeRegistry;
import com.evdalix.ekinglink.jiaobiao.Item;
import com.evdalix.ekinglink.jiaobiao.ItemGroup;
import com.evdalix.ekinglink.util.KeyboardUtils;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WorkMoudleListBean extends ItemGroup {

    private static WorkMoudleListBean instance;
    private Context context;
    public static WorkMoudleListBean getInstance(Context context) {
        if(instance == null) {
            instance = new WorkMoudleListBean(context);
        }else{
            instance.setContext(context);
        }
        return instance;
    }

    public void setContext(Context context){
        // Once a context is held, later calls cannot replace it. A null argument is ignored.
        if(this.context == null && context!=null){
            this.context=context;
        }
    }

    public WorkMoudleListBean(Context context) {
        super("WorkMoudleList");
        this.context = context;
    }

    @Override
    public void onAttach() {
        // Registration with the registry and the bus happens before the superclass attaches its
        // items.
        BadgeRegistry.getInstance().addProvider("WORKING_TAB_ID",this);
        EventBus.getDefault().register(this);
        super.onAttach();
    }

    @Override
    public void onDetach() {

        // Removal mirrors onAttach: the registry entry goes first, and the bus subscription is
        // dropped last.
        BadgeRegistry.getInstance().removeProvider("WORKING_TAB_ID",this);
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The tag, the 60 * 1000 interval and the visibility go to shouldTriggerForced. A fetch
        // runs only when that returns true, and any failure is printed.
        if (KeyboardUtils.shouldTriggerForced(tag, 60 * 1000, visible)) {
            try {
                BadgeNumFetcher.fetch(context,"");//请求最新消息
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The modules were (re)loaded: attaches the group and its items again (badge registry, Bus)
     * and shows their badges.
     */
    public void reload() {
        // Detaching before attaching pairs every registry and bus registration with a removal.
        onDetach();
        onAttach();
        refreshView(new Item(tag));
    }

    /** With true, fetches the latest badge numbers (answered on "jiaoBiaoNumChange"). */
    public void setNeedRefresh(boolean needRefresh) {
        if (needRefresh) {
            try {
                BadgeNumFetcher.fetch(context, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscriber(tag = "jiaoBiaoNumChange", mode = ThreadMode.MAIN)
    //eventbus reciver
    public void onEventGetUneadNum(String json) {
        try {
            // Items are touched only when the group holds at least one. The view is refreshed
            // either way.
            if(super.items!=null&&super.items.size()>0){
                List<BadgeNumBean> badgeList = BadgeNumStore.loadAll();
                if (badgeList != null && badgeList.size() > 0) {
                    for(LightAppItem item : super.items){
                        //判断数据源
                        if(item instanceof NativeLightApp){
                            // Example: an item with id "x" and a stored entry for "x" with -3
                            // unread gets max(0, -3) = 0. An item with no matching entry also gets
                            // 0.
                            boolean bHave = false;
                            for(int i = 0,len = badgeList.size();i<len;i++){
                                BadgeNumBean bean= badgeList.get(i);
                                if(item.getItemBean().getId().equals(bean.getModuleId())){
                                    bHave = true;
                                    //设置未读消息数
                                    ((NativeLightApp)item).setUnreadCount(Math.max(0,bean.getUnReadNum()));
                                    break;
                                }
                            }
                            if(!bHave){
                                ((NativeLightApp)item).setUnreadCount(0);
                            }
                        }
                    }
                } else {
                    // With no stored badge data, every native item's unread count is reset to 0.
                    // Items of other types keep theirs.
                    for(LightAppItem item : super.items) {
                        if (item instanceof NativeLightApp) {
                            ((NativeLightApp) item).setUnreadCount(0);
                        }
                    }
                }
            }
            refreshView(new Item());
        } catch (Exception e) {
            // A failure while applying counts is printed, which also skips the final refresh.
            e.printStackTrace();
        }
    }
}
