/*
 * Drives the video meeting screen, which shows one of three panels: an incoming-invite panel, the
 * in-call video panel, or a slide-in member list. Which panel shows depends on the meeting's state
 * and the showingMembers flag. onContentViewReady binds the views, bindListeners wires the clicks,
 * and loadData attaches the camera preview, fills the member list and then lays out the screen.
 * Member callbacks from the meeting redraw the shared member list through memberAdapter. The title
 * bar hides itself through a single delayed task on mHandler. Inviting attendees goes through a
 * picker launched with request code 49154, whose result comes back in onActivityResult.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.MeetingMemberAdapter;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.meeting.data.MemberNameResolver;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.TransitionAnims;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.ImErrorHelper;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.im.message.ChatMessageSender;
import com.im.message.MeetingInviter;
import com.im.message.MessageDispatcher;
import com.im.message.MessageUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ACT_MeetingVideoViewBase extends ACT_MeetingBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected View confOutView;
    protected View confInView;
    protected TextView meetInNodeText;
    protected TextView inviterNameText;
    protected ImageView inviterHeadImage;
    protected View rejectButton;
    protected View acceptButton;
    protected TextView meetInTitleText;
    protected ECCaptureTextureView localSurfaceView;
    protected View localViewLayout;
    protected RelativeLayout userViewLayout;
    protected TextView durationText;
    protected View meetingTitleLeftLayout;
    protected View meetingTitleRightLayout;
    protected View titleRootLayout;
    protected ImageView silenceButton;
    protected ImageView hangUpButton;
    protected ImageView converseButton;
    protected ImageView handsFreeButton;
    protected ImageView memberButton;
    protected View userMenuView;
    protected View userTitleLeftView;
    protected View inviteAttendeeView;
    protected ListView userListView;
    protected boolean showingMembers = false;
    protected boolean converseMode = true;
    protected TextView meetingTitleText;
    protected MeetingMemberAdapter memberAdapter;
    /**
     * Reports the outcome of meeting.inviteMembers. On success it shows a toast, then sends a
     * meeting notification with the argument "1" to the members that pass the filter below. On
     * failure it passes the error and member to ImErrorHelper to display.
     */
    private MeetingInviter.InviteCallback inviteListener = new MeetingInviter.InviteCallback() {
        @Override
        public void onSuccess(String member) {
            ToastHelper.getInstance().show(getString(R.string.meeting_invite_success));
            if (meeting.getMembers() != null && !meeting.getMembers().isEmpty()) {
                for (EKMeetMember ekMeetMember : meeting.getMembers()) {
                    // A member is notified only if all four hold: it is online, it has not joined,
                    // its contact type is 0, and its account is not the signed-in user's. So a
                    // member who is offline or already joined gets nothing.
                    if (ekMeetMember.isOnline() && !ekMeetMember.isJoined() && ekMeetMember.getContactType() == 0 && !UserSession.getCurrentUserAccount().equals(ekMeetMember.getAccount())) {
                        ChatMessageSender.getInstance().sendMeetingNotification(meeting.getConfId(), ekMeetMember.getAccount(), "1");
                    }
                }
            }
        }

        @Override
        public void onFailure(ECError errorCode, String member) {
            ImErrorHelper.showError(ACT_MeetingVideoViewBase.this, member, errorCode);
        }
    };

    @Override
    public int getStatusBarColor() {

        // The call screen uses a black status bar to match its dark video background.
        return ContextCompat.getColor(this, R.color.black);
    }

    @Override
    protected void onContentViewReady(View content) {
        super.onContentViewReady(content);
        // With no meeting, every view field stays null, and bindListeners returns on the same
        // check. Code that reads these fields assumes a meeting was present here.
        if (meeting == null) {
            return;
        }
        confOutView = findViewById(R.id.ui_conf_out);
        confInView = content.findViewById(R.id.ui_conf_in);

        meetInNodeText = (TextView) content.findViewById(R.id.textview_meet_in_node);
        inviterNameText = (TextView) content.findViewById(R.id.textxiew_meet_in_invitation_name);
        inviterHeadImage = (ImageView) content.findViewById(R.id.image_meet_in_head);
        rejectButton = content.findViewById(R.id.btn_meet_reject);
        acceptButton = content.findViewById(R.id.btn_meet_accept);

        meetInTitleText = (TextView) findViewById(R.id.textview_meet_in_title);
        localSurfaceView = (ECCaptureTextureView) findViewById(R.id.local_surface_view);
        localViewLayout = findViewById(R.id.layout_mt_localview);
        userViewLayout = (RelativeLayout) findViewById(R.id.layut_userview);
        meetingTitleLeftLayout = content.findViewById(R.id.layout_mt_title_left);
        meetingTitleRightLayout = content.findViewById(R.id.layout_mt_title_right);
        // Stays hidden until onMeetingInfoLoaded shows it, and it does so only for the meeting creator.
        meetingTitleRightLayout.setVisibility(View.GONE);
        titleRootLayout = content.findViewById(R.id.layout_mt_title_root);
        silenceButton = (ImageView) content.findViewById(R.id.btn_call_silence);
        hangUpButton = (ImageView) content.findViewById(R.id.btn_call_handleup);
        converseButton = (ImageView) content.findViewById(R.id.btn_call_converse);
        durationText = (TextView) content.findViewById(R.id.mt_text_duration);
        meetingTitleText = (TextView) content.findViewById(R.id.mt_text_title);
        handsFreeButton = (ImageView) content.findViewById(R.id.btn_call_hf);

        memberButton = (ImageView) content.findViewById(R.id.btn_call_member);
        userMenuView = findViewById(R.id.layout_user_menu);
        userTitleLeftView = findViewById(R.id.image_user_title_left);
        inviteAttendeeView = findViewById(R.id.textview_invateattendee);
        userListView = (ListView) findViewById(R.id.list_user_data);

        // Must run after meetInNodeText, inviterNameText and inviterHeadImage are bound, because
        // loadInviterInfo writes to them.
        loadInviterInfo();
        // The inherited title bar is hidden; this screen shows its own titleRootLayout overlay
        // instead.
        titleText.setTextColor(Color.WHITE);
        titleRoot.setVisibility(View.GONE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_video_conference;
    }

    @Override
    protected void bindListeners() {
        if (meeting == null) {
            return;
        }
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        silenceButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        converseButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);
        memberButton.setOnClickListener(this);
        meetingTitleLeftLayout.setOnClickListener(this);
        meetingTitleRightLayout.setOnClickListener(this);

        userTitleLeftView.setOnClickListener(this);
        inviteAttendeeView.setOnClickListener(this);
        userListView.setOnItemClickListener(this);
        userListView.setOnItemLongClickListener(this);

        contentView.setOnClickListener(this);
        // Registered here and removed in onDestroy, so the two calls must stay paired or the
        // registry keeps a reference to this activity.
        ListenerRegistry.getHeadChangeListeners().addFirst(memberChangeListener);
    }

    @Override
    protected void onDestroy() {
        ListenerRegistry.getHeadChangeListeners().remove(memberChangeListener);
        super.onDestroy();
    }

    @Override
    public void onMeetingInfoLoaded() {
        // Only the meeting creator sees the invite entry and the right title control, which opens
        // the end-meeting dialog.
        if (meeting != null) {
            titleText.setText(meeting.getDisplayTitle());
            meetingTitleText.setText(meeting.getDisplayTitle());
            meetInTitleText.setText(meeting.getDisplayTitle());
            if (meeting.isCreator()) {
                inviteAttendeeView.setVisibility(View.VISIBLE);
                meetingTitleRightLayout.setVisibility(View.VISIBLE);
            } else {
                inviteAttendeeView.setVisibility(View.GONE);
                meetingTitleRightLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNotificationRefresh() {
        super.onNotificationRefresh();
        // Rewrites the elapsed call time on each notification refresh, using
        // DateUtils.formatDuration on meeting.getDuration().
        String text = DateUtils.formatDuration(meeting.getDuration());
        durationText.setText(text);
    }

    private void loadInviterInfo() {
        // Always sets the invite label first, so it shows even when there is no caller account.
        String caller = meeting.getCallerAccount();
        meetInNodeText.setText(R.string.meeting_invite_video);
        if (TextUtils.isEmpty(caller)) {
            return;
        }
        // The caller account is decoded before lookup. onPending shows this decoded key as the
        // name until onLoaded replaces it with the contact's name and avatar.
        caller = MessageUtils.decodeKey(caller);
        new AccountLoader<String>(this, caller, "").load(new AccountLoader.LoadCallback<String>() {
            @Override
            public void onLoaded(ChatContact contact, View view, String data) {
                inviterNameText.setText(contact.getUserName());
                ImageFillUtils.fillImUser(ACT_MeetingVideoViewBase.this, inviterHeadImage, contact);
            }

            @Override
            public void onPending(String key, View view, String data) {
                inviterNameText.setText(key);
            }
        });
    }

    /** Hook: the video cells are given back; subclasses cancel their member video requests. */
    protected void clearVideoPositions() {
    }

    protected void refreshLayout() {
        updateCallLayout();
    }


    protected void updateCallLayout() {
        // Not outgoing or accepted means the invite is still pending, so only the incoming panel
        // shows. Otherwise showingMembers chooses between the member list and the call panel.
        if (meeting.isOutgoingOrAccepted()) {
            if (showingMembers) {
                confOutView.setVisibility(View.GONE);
                confInView.setVisibility(View.GONE);
                userMenuView.startAnimation(AnimationUtils.loadAnimation(this, TransitionAnims.getInAnim(TransitionType.SILDE_RIGHT)));
                userMenuView.setVisibility(View.VISIBLE);
            } else {
                confOutView.setVisibility(View.VISIBLE);
                confInView.setVisibility(View.GONE);
                // Any exception from resuming the preview is caught and dropped, so the panel
                // switch and the title handling still run.
                try {
                    if (localSurfaceView != null) {
                        localSurfaceView.onResume();
                    }
                } catch (Exception e) {
                }
                // showTitle starts a fresh 15-second hide only when the title was hidden.
                // scheduleHideTitle restarts it when the title is already visible, so the timer is
                // reset in both cases.
                showTitle();
                scheduleHideTitle();
                userMenuView.startAnimation(AnimationUtils.loadAnimation(this, TransitionAnims.getOutAnim(TransitionType.SILDE_RIGHT)));
                userMenuView.setVisibility(View.GONE);
            }
        } else {
            confOutView.setVisibility(View.GONE);
            confInView.setVisibility(View.VISIBLE);
            userMenuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMeetingStateChanged() {
        super.onMeetingStateChanged();
        refreshLayout();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // When both camera and microphone are already granted, the preview is attached at once.
        // Otherwise the permissions are requested, and the same attach happens in onGranted.
        // Nothing is attached if they are denied.
        if (AndPermission.hasPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})) {
            if (localSurfaceView != null) {
                ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
                if (setupManager != null) {
                    setupManager.getCameraInfos();

                    setupManager.setCaptureView(localSurfaceView);
                }
            }
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> strings) {
                            ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
                            if (setupManager != null) {
                                setupManager.getCameraInfos();
                                setupManager.setCaptureView(localSurfaceView);

                            }
                        }

                    }).start();
        }

        // The adapter wraps the inherited members list. Later member callbacks change that list in
        // place and then call notifyDataSetChanged.
        memberAdapter = new MeetingMemberAdapter(this, members);
        userListView.setAdapter(memberAdapter);
        // Members are loaded only once the call is outgoing or accepted, not while an invite is
        // still pending.
        if (meeting.isOutgoingOrAccepted()) {
            meeting.loadMembers();
        }
        // Applies the title text and the creator-only controls before the first layout pass.
        onMeetingInfoLoaded();
        refreshLayout();
    }

    /**
     * Tapping a row does nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == hangUpButton) {
            LifecycleTracker.reportEvent("退出会议","");
            showLeaveConfirmDialog();
        } else if (v == userTitleLeftView) {
            onBackPressed();
        } else if (v == silenceButton) {
            if (meetingService != null) {
                LifecycleTracker.reportEvent("点击静音","");
                meetingService.toggleMute();
            }
            scheduleHideTitle();
        } else if (converseButton == v) {
            if (localSurfaceView != null) {
                LifecycleTracker.reportEvent("点击翻转","");
                localSurfaceView.switchCamera();
                // converseMode flips with each camera switch. Starting from true, one tap sets it
                // to false, and updateConverseImage then shows the selected icon.
                converseMode = !converseMode;
                updateConverseImage();
            }
            scheduleHideTitle();
        } else if (v == acceptButton) {
            LifecycleTracker.reportEvent("点击接受","");
            meeting.acceptCall();
        } else if (v == rejectButton) {
            LifecycleTracker.reportEvent("点击拒绝","");
            meeting.rejectCall();
        } else if (v == memberButton) {
            LifecycleTracker.reportEvent("点击会议成员","");
            // Opens the member list. refreshLayout hides both call panels and slides the list in.
            showingMembers = true;
            refreshLayout();
            scheduleHideTitle();
        } else if (v == meetingTitleLeftLayout) {
            LifecycleTracker.reportEvent("点击缩放","");
            onBackPressed();
        } else if (v == handsFreeButton) {
            if (meetingService != null) {
                LifecycleTracker.reportEvent("点击免提","");
                meetingService.toggleSpeaker();
            }
            scheduleHideTitle();
        } else if (v == meetingTitleRightLayout) {
            LifecycleTracker.reportEvent("结束会议","");
            showEndDialog();
        } else if (v == inviteAttendeeView) {
            LifecycleTracker.reportEvent("点击添加会议成员","");
            // The request code 49154 must match the check in onActivityResult, or the picked
            // members are ignored.
            meeting.chooseMembersToAdd(this, 49154);
        } else if (v == contentView) {
            // A tap on the background shows or hides the title overlay.
            toggleTitle();
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so only its buttons close it. Only
     * the positive button ends the meeting.
     */
    public void showEndDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.common_makesure)
                .autoDismiss(true)
                .content(R.string.meeting_makesure_delete)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .negativeText(R.string.common_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .positiveText(R.string.common_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        endMeeting();
                    }
                })
                .show();
    }

    public void endMeeting() {
        // The activity does not finish here; it only ends the meeting and sets result code 101 for
        // the caller to read.
        meeting.end();
        setResult(101);
    }

    /**
     * Runs on the main thread for events tagged "MeetingNotify". The notice may carry either the
     * conference id or the meeting id, so both are compared before refetching members.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "MeetingNotify")
    public void onEventMeetingNotify(MessageDispatcher.MeetingNotice notice) {
        if (notice.getMeetingNo().equals(meeting.getConfId()) || notice.getMeetingNo().equals(meeting.getMeetingId())) {
            meeting.fetchServerMembers(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the invite picker is handled; any other result is ignored.
        if (resultCode != Activity.RESULT_OK || requestCode != 49154) {
            return;
        }

        // A null or empty pick invites nobody.
        List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        List<EKMeetMember> members = toMeetMembers(items);

        // The outcome is reported through inviteListener.
        meeting.inviteMembers(members, true, inviteListener);
    }

    /**
     * Maps picked items to new meeting members in the same order. Each member keeps the item's id
     * and name and gets 1 if the item is selectable, else 0. For example, two items where only the
     * second is selectable become members with 0 and 1.
     */
    private List<EKMeetMember> toMeetMembers(List<PickerIntents.PickerItem> items) {
        List<EKMeetMember> members = new ArrayList<EKMeetMember>();
        for (PickerIntents.PickerItem pickerItem : items) {
            boolean isSelectable = PickerIntents.isSelectableItem(pickerItem);
            EKMeetMember member = new EKMeetMember(pickerItem.getId(), pickerItem.getName(), isSelectable ? 1 : 0);
            members.add(member);
        }
        return members;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the member list and returns to the call panel. Only a second press
        // reaches the base class.
        if (showingMembers) {
            showingMembers = false;
            refreshLayout();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAudioRouteChanged() {
        super.onAudioRouteChanged();
        if (meetingService != null) {
            if (!meetingService.isMuted()) {
                silenceButton.setImageResource(R.drawable.conf_voice_normal);
            } else {
                silenceButton.setImageResource(R.drawable.conf_voice_disable);
            }
            if (meetingService.isSpeakerOn()) {
                handsFreeButton.setImageResource(R.drawable.call_handfree_selected);
            } else {
                handsFreeButton.setImageResource(R.drawable.call_handfree);
            }
        } else {
            silenceButton.setImageResource(R.drawable.conf_voice_normal);
            handsFreeButton.setImageResource(R.drawable.call_handfree);
        }
    }

    /**
     * 延迟隐藏标题
     */
    protected void scheduleHideTitle() {
        // Does nothing while the title is hidden. Removing the pending task first keeps only one
        // hide queued; a tap 10 seconds in moves the hide from 15 to 25 seconds.
        if (titleRootLayout.getVisibility() == View.VISIBLE) {
            mHandler.removeCallbacks(hideTitleTask);
            mHandler.postDelayed(hideTitleTask, 15 * 1000);
        }
    }

    /**
     * 显示标题
     */
    protected void showTitle() {
        // Only acts when the title is fully gone, so repeated calls do not replay the slide-in
        // animation.
        if (titleRootLayout.getVisibility() == View.GONE) {
            titleRootLayout.startAnimation(AnimationUtils.loadAnimation(this, TransitionAnims.getInAnim(TransitionType.SILDE_TOP)));
            titleRootLayout.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(hideTitleTask);
            mHandler.postDelayed(hideTitleTask, 15 * 1000);
        }
    }

    /**
     * 隐藏标题
     */
    protected void hideTitle() {
        // Cancels any pending hide, since the title is already gone and the task would have
        // nothing to do.
        if (titleRootLayout.getVisibility() == View.VISIBLE) {
            titleRootLayout.startAnimation(AnimationUtils.loadAnimation(this, TransitionAnims.getOutAnim(TransitionType.SILDE_TOP)));
            titleRootLayout.setVisibility(View.GONE);
            mHandler.removeCallbacks(hideTitleTask);
        }
    }

    protected void toggleTitle() {
        if (titleRootLayout.getVisibility() == View.VISIBLE) {
            hideTitle();
        } else {
            showTitle();
        }
    }

    protected void updateConverseImage() {
        // A true converseMode shows the normal icon and false shows the selected one, so the icon
        // tracks the camera switches made in onClick.
        if (converseMode) {
            converseButton.setImageResource(R.drawable.conf_converse_normal);
        } else {
            converseButton.setImageResource(R.drawable.conf_converse_selected);
        }
    }

    @Override
    public void onSelfMemberAdded() {
        members.clear();
        members.addAll(meeting.getMembers());
        Collections.sort(members, new MemberNameResolver.StatusComparator());
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismissFinished() {
    }

    @Override
    public void onSponsorChanged() {
    }

    @Override
    public void onSelfOnline() {
        // Only redraws the rows; the list contents are left as they are.
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMembersAdded(List<EKMeetMember> members) {
        // The base class handles the list first, so the redraw sees its result.
        super.onMembersAdded(members);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMembersRemoved(List<EKMeetMember> members) {
        super.onMembersRemoved(members);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMembersDeleted(List<EKMeetMember> members) {
        super.onMembersDeleted(members);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMemberUpdated(EKMeetMember member) {
        // Redraws the rows without reordering the list.
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMemberSpeakOptChanged(EKMeetMember member) {
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMemberVideoRatioChanged(EKMeetMember member) {

    }

    /**
     * The single delayed task that showTitle and scheduleHideTitle post and that hideTitle
     * cancels.
     */
    private Runnable hideTitleTask = new Runnable() {
        @Override
        public void run() {
            hideTitle();
        }
    };

    /**
     * Receives an account whose user info has changed. An empty account is ignored.
     */
    private OnTextListener memberChangeListener = new OnTextListener() {
        @Override
        public void onText(String account) {
            if (TextUtils.isEmpty(account)) {
                return;
            }
            if (memberAdapter != null) {
                // Only the first row with a matching account has its stored user info cleared, and
                // the list is then redrawn. Other rows with the same account are not touched.
                for (int i = 0; i < memberAdapter.getCount(); i++) {
                    EKMeetMember member = memberAdapter.getMember(i);
                    if (member != null && account.equals(member.getAccount())) {
                        member.setUserInfo(null);
                        memberAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    };
}
