/*
 * Hosts the meeting edit form, which lives in a FRA_Mt_Detail fragment, and submits it. loadData
 * hands the incoming "extra_str_mt" meeting to the fragment, and every activity result is passed
 * on to that fragment. The title's save button reads the meeting back from the fragment, checks it
 * locally and sends it through MeetingManager.modifyMeeting; on success the updated meeting goes
 * back as RESULT_OK and the screen closes.
 */
package com.evdalix.ekinglink.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.meeting.fragment.FRA_Mt_Detail;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.cache.ImErrorHelper;
import com.evtavia.javabean.EKMeeting;
import com.im.message.MeetingManager;
import com.yuntongxun.ecsdk.ECError;

public class ACT_Mt_Edit extends ACT_Base implements View.OnClickListener {

    /**
     * Created or recovered by showDetailFragment. It is null until loadData runs, so onClick and
     * onActivityResult check it first.
     */
    private FRA_Mt_Detail detailFragment;

    /**
     * The caller gets RESULT_OK with a meeting under "extra_str_mt" only after a successful save;
     * Back returns no data.
     */
    public static void start(Activity activity, EKMeeting meeting,
            int requestCode) {
        Intent intent = new Intent(activity, ACT_Mt_Edit.class);
        intent.putExtra("extra_str_mt", meeting);
        ActivityNavigator.startActivityForResult(activity, intent, requestCode);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mt_act_edit;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(R.string.mt_edit);
        titleRightText.setText(getString(R.string.mt_saveandpost));
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        EKMeeting meeting = getIntent().getParcelableExtra("extra_str_mt");
        showDetailFragment(meeting);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for screens the fragment opens come to the activity, so they are passed on
        // unchanged.
        if (detailFragment != null) {
            detailFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleLeftLayout) {
            onBackPressed();
        } else if (view == titleRightText) {
            if (detailFragment != null) {
                detailFragment.hideKeyboard();
                final EKMeeting meeting = detailFragment.getMeeting();
                if (meeting != null) {
                    // The checks run in order and stop at the first failure: a blank name, fewer
                    // than two members, then a start time earlier than now. A meeting with a
                    // single member, for example, is refused even with a valid name. The name is
                    // read from the fragment, while members and time come from its meeting.
                    if (TextUtils.isEmpty(detailFragment.getMeetingName())) {
                        // 提示：会议名称不能为空
                        ToastHelper.getInstance().show(
                                getString(R.string.mt_title_nonull));
                        return;
                    }

                    if (meeting.getMembers() == null
                            || meeting.getMembers().size() <= 1) {
                        // 提示：会议成员不合法
                        ToastHelper.getInstance().show(
                                getString(R.string.mt_member_nonull));
                        return;
                    }
                    // The start time in milliseconds must not be earlier than the device clock; a
                    // time equal to now passes.
                    if (meeting.getStartTime() < System.currentTimeMillis()) {
                        // 提示：开始时间应该大于等于本机时间
                        ToastHelper.getInstance().show(
                                getString(R.string.mt_start_time_less_curtime));
                        return;
                    }
                    // onStart shows the editing dialog, which success and failure both dismiss.
                    // onProgress does nothing.
                    MeetingManager.getInstance().modifyMeeting(this, meeting,
                            new MeetingManager.CreateCallback()
                            {
                                @Override
                                public void onStart() {
                                    LoadingDialog.showDialogOnMainThread(
                                            ACT_Mt_Edit.this,
                                            getString(R.string.mt_editing),
                                            false);

                                }

                                @Override
                                public void onSuccess(EKMeeting updatedMeeting) {
                                    LoadingDialog.dismiss();
                                    // 修改会议成功
                                    ToastHelper
                                            .getInstance()
                                            .show(getString(R.string.mt_edit_success));
                                    Intent resultData = new Intent();
                                    resultData.putExtra("extra_str_mt",
                                            updatedMeeting);
                                    // Returns the server-returned updatedMeeting, not the local copy.
                                    // ACT_Mt_Detail picks it up as request 7.
                                    setResult(Activity.RESULT_OK, resultData);
                                    finish();
                                }

                                @Override
                                public void onProgress() {
                                }

                                @Override
                                public void onFailure(ECError error, String msg) {
                                    LoadingDialog.dismiss();
                                    ImErrorHelper.showError(ACT_Mt_Edit.this,
                                            msg, error);
                                }
                            });
                }
            }
        }

    }

    private void showDetailFragment(EKMeeting meeting) {
        // Looks up a fragment saved under the tag first, so a recreated activity does not add a
        // second one.
        detailFragment = (FRA_Mt_Detail) getSupportFragmentManager()
                .findFragmentByTag("mtDetail");
        // A restored fragment is reused as it is, so the intent's meeting is not applied to it
        // again.
        if (detailFragment != null) {
            return;
        }
        detailFragment = new FRA_Mt_Detail();
        // With no meeting extra, the fragment gets no arguments at all.
        if (meeting != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_str_mt", meeting);
            detailFragment.setArguments(bundle);
        }
        // Adds a new fragment tagged "mtDetail" unless one was restored.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, detailFragment, "mtDetail")
                .commit();
    }

}
