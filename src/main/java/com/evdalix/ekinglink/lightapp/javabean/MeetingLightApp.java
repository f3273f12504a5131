/*
 * Built-in meeting management tile that opens the meeting list screen. A single shared instance is
 * created lazily by getInstance. Type 3 makes the base class skip package tracking and lets
 * launchWithoutPackage call launch directly.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_List;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;

/**
 * 会议管理
 */
public class MeetingLightApp extends SettingMoudleItemBean {
    private static MeetingLightApp instance;

    /**
     * Created on the first call; the public constructor still allows other instances.
     */
    public static MeetingLightApp getInstance() {
        if (null == instance) {
            instance = new MeetingLightApp();
        }
        return instance;
    }

    public MeetingLightApp() {
        // Deletetype 1 makes isDeletable false, and version "1.0" is fixed because there is no
        // package to update.
        super("MailJiaoBiao", false);
        itemBean.setId("MtManager");
        itemBean.setName(MainApplication.getInstance().getString(R.string.mt_meetlist_title));
        itemBean.setIconResId(R.drawable.ic_meeting);
        itemBean.setType(3);
        itemBean.setDeletetype(1);
        itemBean.setPosition(5);
        itemBean.setVersion("1.0");

    }

    @Override
    public void setVisible(boolean _isVisible) {
        refreshView(null);
    }

    @Override
    public boolean launch(Context context) {
        Intent intent = new Intent(context, ACT_Mt_List.class);
        ActivityNavigator.startActivity(context, intent);
        return true;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
    }

}
