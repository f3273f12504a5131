/*
 * A floating status window built on FloatWindow that opens the voice call screen when tapped. It
 * is shown on demand, removed by refresh, and updated through a text setter. A single lazily
 * created instance is shared, and subclasses keep their own separate instances.
 */
package com.evdalix.ekinglink.meeting.widget;

import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.activity.ACT_NotifyIntent;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.widget.FloatWindow;

/**
 * 会议浮窗
 */
public class MeetingWidget extends FloatWindow {
    /**
     * Created on the first call to getInstance.
     */
    private static MeetingWidget instance;

    public static MeetingWidget getInstance() {
        if (instance == null) {
            instance = new MeetingWidget();
        }
        return instance;
    }

    /**
     * Shows the window only when no floatView exists yet, so repeated calls do not add a second
     * one. It always returns true.
     */
    public boolean initLayoutParams(Context ctx) {
        if (floatView == null) {
            show(ctx);
        }
        return true;
    }

    /**
     * Despite its name, this only removes the floating view. Showing the window again requires
     * another call to initLayoutParams or show.
     */
    public void refresh() {
        removeFloatView();
    }


    public void setContent(String content) {
        // Does nothing while statusText is null, so text set before the view exists is lost.
        if (statusText != null) {
            statusText.setText(content);
        }
    }

    @Override
    public void onFloatViewClick() {
        // The intent is launched from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // required. The extra marks the floating window as the source.
        Intent target = ACT_NotifyIntent.createVoiceCallIntent(MainApplication.getInstance(), null);
        target.putExtra("intent_from_type", "intent_from_destwidget");
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(target);
    }

}
