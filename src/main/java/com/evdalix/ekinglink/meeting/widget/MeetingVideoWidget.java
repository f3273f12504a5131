/*
 * A floating window for a meeting in progress that reopens the meeting video screen when tapped.
 * It has its own lazily created instance, separate from the parent's, and reuses the parent's show
 * and remove behaviour.
 */
package com.evdalix.ekinglink.meeting.widget;

import android.content.Intent;

import com.evdalix.ekinglink.activity.ACT_NotifyIntent;
import com.evdalix.ekinglink.application.MainApplication;

/**
 * 会议浮窗
 */
public class MeetingVideoWidget extends MeetingWidget {
    /**
     * This field hides MeetingWidget.instance, so MeetingVideoWidget.getInstance and
     * MeetingWidget.getInstance return different objects.
     */
    private static MeetingVideoWidget instance;

    /**
     * Created on the first call and reused after that. There is no locking, so it is meant to be
     * called from one thread.
     */
    public static MeetingVideoWidget getInstance() {
        if (instance == null) {
            instance = new MeetingVideoWidget();
        }
        return instance;
    }


    @Override
    public void onFloatViewClick() {
        // The intent is launched from the application context rather than an Activity, which is
        // why it needs FLAG_ACTIVITY_NEW_TASK. The "intent_from_type" extra lets the target screen
        // know it was opened from the floating window.
        Intent target = ACT_NotifyIntent.createMeetingVideoIntent(MainApplication.getInstance(), null);
        target.putExtra("intent_from_type", "intent_from_destwidget");
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(target);
    }

}
