/*
 * Schedules a meeting. The screen hosts a detail fragment where the meeting is edited, forwards
 * activity results to that fragment, and, when the confirm text in the title bar is tapped, reads
 * the meeting back from it, validates it and submits it through MeetingManager. A loading dialog
 * covers the request while it runs. On success the screen returns RESULT_OK and closes; on failure
 * it stays open and shows the error.
 */
package com.evdalix.ekinglink.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.meeting.fragment.FRA_Mt_Detail;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.cache.ImErrorHelper;
import com.im.message.MeetingManager;
import com.evtavia.javabean.EKMeeting;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;

public class ACT_Mt_Create extends ACT_Base implements View.OnClickListener {
    /**
     * Set only by addDetailFragment, which runs from loadData. Until then it is null, which is why
     * onActivityResult and onClick check it before use.
     */
    private FRA_Mt_Detail detailFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.mt_act_create;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(R.string.mt_schedule_title);

        // The right-hand title text acts as the confirm button; its taps are routed to onClick by
        // bindListeners.
        titleRightText.setText(getString(R.string.common_sure));
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        addDetailFragment();
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(detailFragment != null) {
            // Requests started from inside the fragment deliver their results to this activity, so
            // they are passed on for the fragment to apply to the meeting it is editing.
            detailFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == titleLeftLayout) {
            onBackPressed();
        } else if(view == titleRightText) {
            if(detailFragment != null) {
                // The keyboard is hidden before any toast or dialog appears below.
                detailFragment.hideKeyboard();
                EKMeeting meeting = detailFragment.getMeeting();
                if (meeting != null) {
                    // The analytics event is reported before validation, so it is counted even
                    // when a check below rejects the meeting.
                    if ( meeting.getMeetingType()== ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE)
                        LifecycleTracker.reportEvent("预定电话会议","");
                    else if (meeting.getMeetingType()== ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO)
                        LifecycleTracker.reportEvent("预定视频会议","");
                    // Checks run in order (name, members, start time), and only the first failing
                    // one shows a toast. Nothing is sent unless all three pass.
                    if (TextUtils.isEmpty(detailFragment.getMeetingName())) {
                        ToastHelper.getInstance().showToast(getString(R.string.mt_title_nonull));
                    } else if (meeting.getMembers() == null || meeting.getMembers().size() <= 1) {
                        ToastHelper.getInstance().showToast(getString(R.string.mt_member_nonull));
                    } else if(meeting.getStartTime() < System.currentTimeMillis()) {
                        ToastHelper.getInstance().showToast(getString(R.string.mt_start_time_less_curtime));
                    } else {
                        // The failure text passed here is handed to MeetingManager with the
                        // request; the callbacks below drive the dialog and the outcome.
                        MeetingManager.getInstance().createMeetingOnServer(this, meeting, getString(R.string.mt_schedule_fail), new MeetingManager.CreateCallback() {
                            @Override
                            public void onStart() {
                                // The loading dialog is shown through showDialogOnMainThread, first with the
                                // scheduling text and then, on progress, with the joining text.
                                LoadingDialog.showDialogOnMainThread(ACT_Mt_Create.this, ACT_Mt_Create.this.getString(R.string.mt_schedule_opening), false);
                            }

                            @Override
                            public void onProgress() {
                                LoadingDialog.showDialogOnMainThread(ACT_Mt_Create.this, ACT_Mt_Create.this.getString(R.string.mt_joining), false);
                            }

                            @Override
                            public void onSuccess(EKMeeting result) {
                                // The dialog is dismissed before finishing so it does not outlive
                                // the activity.
                                LoadingDialog.dismiss();
                                ToastHelper.getInstance().showToast(getString(R.string.mt_schedule_success));

                                // RESULT_OK lets the screen that opened this one know a meeting
                                // was created.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(ECError error, String msg) {
                                // The screen stays open with the entered data, so the user can
                                // correct it and confirm again.
                                LoadingDialog.dismiss();
                                ImErrorHelper.showError(ACT_Mt_Create.this, msg, error);
                            }
                        });
                    }
                }
            }
        }
    }

    private void addDetailFragment() {
        // After the activity is recreated, the fragment manager restores the fragment under this
        // tag. Reusing it avoids stacking a second detail fragment in the container.
        detailFragment = (FRA_Mt_Detail) getSupportFragmentManager().findFragmentByTag("mtDetail");
        if (detailFragment != null) {
            return;
        }
        detailFragment = new FRA_Mt_Detail();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, detailFragment, "mtDetail")
                .commit();
    }
}
