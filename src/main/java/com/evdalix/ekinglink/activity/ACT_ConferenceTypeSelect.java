/*
 * Lets the user start a voice or video conference, or open the screen for scheduling one. Tapping
 * a type first checks that no system call or VoIP call is active and that IM is connected; voice
 * also requires the user's mobile number. It then opens a contact picker limited to 22 entries
 * with the user pre-included, using request code 49153 for voice and 49154 for video.
 * onActivityResult turns the picks into meeting members and asks MeetingManager to create the
 * meeting. On success, resultHandler finishes the activity with RESULT_OK after 500 ms, and a
 * successful schedule screen result (49156) finishes it at once.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_Create;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.cache.ImErrorHelper;
import com.im.message.MeetingManager;
import com.im.message.VoipCallManager;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.ArrayList;
import java.util.List;

public class ACT_ConferenceTypeSelect extends ACT_Base implements View.OnClickListener
{
	private RelativeLayout voiceLayout;

	private RelativeLayout videoLayout;

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.ui_conference_type_select;
	}

	@Override
	protected void onContentViewReady(View view)
	{
		titleRightText.setText(getString(R.string.mt_schedule_title));
		titleRightText.setVisibility(View.VISIBLE);
		titleLeftLayout.setOnClickListener(this);
		setTitle(R.string.conference_create_type_title);
		voiceLayout = (RelativeLayout) findViewById(R.id.layout_conference_create_voice);
		videoLayout = (RelativeLayout) findViewById(R.id.layout_conference_create_video);
		voiceLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		// Only message 1 is acted on. It is posted by the create callbacks and closes this screen
		// with RESULT_OK.
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 1)
				{
					setResult(RESULT_OK);
					finish();
				}
			}
		};
	}

	@Override
	protected void loadData()
	{
	}

	@Override
	protected void bindListeners()
	{
		titleRightLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if(v == titleLeftLayout){
			this.onBackPressed();
		}else if (v == videoLayout)
		{
			// The three guards run in order and each returns after its toast, so only the first
			// failing condition is reported.
			LifecycleTracker.reportEvent("点击视频会议", "");
			if(VoipCallManager.getInstance().isSystemCallActive()){
				ToastHelper.getInstance().showToast(getString(R.string.lab_system_calling));
				return;
			}
			if(VoipCallManager.getInstance().isInCall()){
				ToastHelper.getInstance().showToast(getString(R.string.lab_calling));
				return;
			}
			if(!LoginState.isImConnected()){
				ToastHelper.getInstance().showToast(getString(R.string.common_loginstatu_error));
				return;
			}
			PickerIntents.builder().setTitle(getString(R.string.conference_choose_user))	//标题文案
					.setMaxNumNotice(getString(R.string.meeting_max_members_notice)) //标题文案下的提示文案
					.setShowColleagues().setShowDial()
					.setLimitMax(22)	//设置最大选择个数
					.addForceIncludeIds(UserSession.getCurrentUserAccount(), new String[0])	//设置自己为默认选中
					.startPicker(this, 49154);
		}else if (v == voiceLayout)
		{
			LifecycleTracker.reportEvent("点击电话会议", "");
			if(VoipCallManager.getInstance().isSystemCallActive()){
				ToastHelper.getInstance().showToast(getString(R.string.lab_system_calling));
				return;
			}
			if(VoipCallManager.getInstance().isInCall()){
				ToastHelper.getInstance().showToast(getString(R.string.lab_calling));
				return;
			}
			if(!LoginState.isImConnected()){
				ToastHelper.getInstance().showToast(getString(R.string.common_loginstatu_error));
				return;
			}
			// Only the voice path requires a mobile number for the current user. Without one, a
			// toast is shown and the picker does not open.
			if (TextUtils.isEmpty(UserSession.getUserDetail().getMobile())) {
				ToastHelper.getInstance().showToast(getString(R.string.meeting_cur_user_phone_null));
			} else {
				PickerIntents.builder().setTitle(getString(R.string.conference_choose_user))	//标题文案
						.setMaxNumNotice(getString(R.string.meeting_max_members_notice)) //标题文案下的提示文案
						.setShowColleagues().setShowDial()
						.setLimitMax(22)	//设置最大选择个数
						.addForceIncludeIds(UserSession.getCurrentUserAccount(), new String[0])	//设置自己为默认选中
						.startPicker(this, 49153);
			}
		}
		else if (titleRightLayout == v)
		{
			Intent intent = new Intent(this, ACT_Mt_Create.class);
			ActivityNavigator.startActivityForResult(this, intent, 49156);
			LifecycleTracker.reportEvent("点击预定会议", "");
		}
	}

	private Handler resultHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or schedule screen leaves the activity as it is for all three request
		// codes.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
			case 49154:
				startVideoMeeting(toMembers(PickerIntents.takePickedItems()));
				LifecycleTracker.reportEvent("发起视频会议", "");
				break;
			case 49153:
				startVoiceMeeting(toMembers(PickerIntents.takePickedItems()));
				LifecycleTracker.reportEvent("发起电话会议", "");
				break;
			case 49156:
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	/**
	 * Maps each picked item to a member with type 1 when PickerIntents.isSelectableItem accepts it
	 * and 0 otherwise. A null or empty list gives an empty list, which is still passed to the
	 * meeting call.
	 */
	private List<EKMeetMember> toMembers(List<PickerIntents.PickerItem> list)
	{
		List<EKMeetMember> members = new ArrayList<>();
		if (list == null || list.isEmpty())
		{
			return members;
		}
		for (PickerIntents.PickerItem item : list)
		{
			int type = PickerIntents.isSelectableItem(item) ? 1 : 0;
			members.add(new EKMeetMember(item.getId(), item.getName(), type));
		}
		return members;
	}

	/**
	 * Creates a multi-party video meeting titled from conference_create_type_video.
	 */
	private void startVideoMeeting(List<EKMeetMember> members)
	{
		MeetingManager.getInstance().createMeeting(this, getResources().getString(
				R.string.conference_create_type_video), "", ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO, "", members, new MeetingManager.CreateCallback() {
			@Override
			public void onStart() {
				// The loading dialog text changes from "opening" at start to "joining" on
				// progress. Both success and failure dismiss it.
				LoadingDialog.showDialogOnMainThread(ACT_ConferenceTypeSelect.this, getString(R.string.meet_opening), false);
			}

			@Override
			public void onProgress() {
				LoadingDialog.showDialogOnMainThread(ACT_ConferenceTypeSelect.this, getString(R.string.mt_joining), false);
			}

			@Override
			public void onSuccess(EKMeeting meeting) {
				LoadingDialog.dismiss();
				if (resultHandler != null)
				{
					// Finishes half a second after the dialog is dismissed, via message 1 on
					// resultHandler.
					resultHandler.sendEmptyMessageDelayed(1, 500L);
				}
			}

			@Override
			public void onFailure(ECError error, String message) {
				LoadingDialog.dismiss();
				// On failure the error is shown and the activity stays open, so the user can try
				// again.
				ImErrorHelper.showError(ACT_ConferenceTypeSelect.this, message, error);
			}
		});
	}

	/**
	 * Same flow as startVideoMeeting, except for the voice title and the MEETING_MULTI_VOICE type.
	 */
	private void startVoiceMeeting(List<EKMeetMember> members)
	{
		MeetingManager.getInstance().createMeeting(this, getResources().getString(
				R.string.conference_create_type_voice), "", ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE, "", members, new MeetingManager.CreateCallback() {
			@Override
			public void onStart() {
				LoadingDialog.showDialogOnMainThread(ACT_ConferenceTypeSelect.this, getString(R.string.meet_opening), false);
			}

			@Override
			public void onProgress() {
				LoadingDialog.showDialogOnMainThread(ACT_ConferenceTypeSelect.this, getString(R.string.mt_joining), false);
			}

			@Override
			public void onSuccess(EKMeeting meeting) {
				LoadingDialog.dismiss();
				if (resultHandler != null)
				{
					resultHandler.sendEmptyMessageDelayed(1, 500L);
				}
			}

			@Override
			public void onFailure(ECError error, String message) {
				LoadingDialog.dismiss();
				ImErrorHelper.showError(ACT_ConferenceTypeSelect.this, message, error);
			}
		});
	}
}
