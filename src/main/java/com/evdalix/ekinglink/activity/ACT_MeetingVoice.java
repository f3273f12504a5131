/*
 * Runs a voice conference screen that shows either an incoming-invite view with accept and reject
 * buttons, or an in-meeting view with a sponsor header, a member grid and call controls. The
 * inherited meeting, members, meetingService and selfMember fields hold the shared state, and the
 * grid adapter draws the same members list that the member callbacks rebuild. Setup runs in
 * onContentViewReady, and loadData then fills the list and picks which layout to show. Each member
 * event notifies the adapter, then calls onSponsorChanged and updateMuteState. Tapping the add
 * entry opens a picker under request code 49153; onActivityResult turns the picked items into
 * members and invites them through inviteCallback.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.MeetMemberAdapter;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.NetworkUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.EKSuperUser;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.im.cache.ImErrorHelper;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.im.message.ChatMessageSender;
import com.im.message.MeetingInviter;
import com.im.message.MeetingManager;
import com.im.message.MessageDispatcher;
import com.im.message.MessageUtils;
import com.yuntongxun.ecsdk.ECError;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Grid taps and taps on the tagged sponsor avatar both go to onMemberClick and onMemberLongClick,
 * so one set of rules covers both places.
 */
public class ACT_MeetingVoice extends ACT_MeetingVoiceBase implements
        View.OnLongClickListener, MeetMemberAdapter.OnMemberClickListener {

    protected View outLayout, inLayout;
    protected View acceptButton, rejectButton;
    /**
     * These icons only show state. Speaker and mute change in onAudioRouteChanged, text-to-speech
     * in updateTtsState and mute-all in updateMuteState.
     */
    protected ImageView silenceButton, handsUpButton, handsFreeButton, ttsStateButton, muteButton;
    protected View bottomLayout;
    protected TextView nodeText, inviteNameText, durationText, inviteTitleText;
    protected ImageView inHeadImage;
    protected ImageView sponsorHeadImage, sponsorStatusImage;
    protected TextView sponsorNameText;
    /**
     * Mute-all and text-to-speech listen on these wrapper layouts rather than on their buttons,
     * and they are disabled while a request is in flight.
     */
    protected View handsFreeLayout, silenceLayout, ttsStateLayout, muteLayout;
    /**成员**/
    private GridView memberGrid = null;
    /**
     * Wraps the inherited members list directly, so every change to that list needs
     * notifyDataSetChanged before the grid shows it.
     */
    private MeetMemberAdapter memberAdapter = null;
    /**
     * Placeholder entry for the add tile. It is recognised by equals in click handling and
     * filters, and it is added to members only when the current user created the meeting.
     */
    private EKMeetMember addMemberItem = null;

    /**
     * Makes sure the sponsor avatar is centred only on the first window focus, not on every later
     * focus change.
     */
    private boolean layoutAdjusted = false;
    /**
     * Last seen online state of the sponsor; checkNotifyActivity uses it to detect the change from
     * offline to online.
     */
    private boolean wasConnected = false;

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.black);
    }

    @Override
    protected void onContentViewReady(View rootView) {
        super.onContentViewReady(rootView);

        // Built before the adapter so that setCurrentUser and the later equals checks all refer to
        // this one instance.
        addMemberItem = new EKMeetMember("addMember", false);
        addMemberItem.setDisplayName("添加");
        addMemberItem.setContactType(0);
        addMemberItem.setUserPhone("");

        // Background for title
        titleRoot.setBackgroundColor(Color.TRANSPARENT);
        titleText.setTextColor(Color.WHITE);
        titleLeftImage.setImageResource(R.drawable.ic_back);
        titleLeftImage.setPadding(DensityUtil2.dip2px(this, 16),0,DensityUtil2.dip2px(this, 18),0);
        baseRoot.setBackgroundResource(R.drawable.meet_video_bg);

        // Out/In views
        outLayout = findViewById(R.id.ui_conf_out);
        inLayout = rootView.findViewById(R.id.ui_conf_in);
        outLayout.setBackgroundColor(Color.TRANSPARENT);
        inLayout.setBackgroundColor(Color.TRANSPARENT);

        nodeText = rootView.findViewById(R.id.textview_meet_in_node);
        inviteNameText = rootView.findViewById(R.id.textxiew_meet_in_invitation_name);
        inHeadImage = rootView.findViewById(R.id.image_meet_in_head);
        rejectButton = rootView.findViewById(R.id.btn_meet_reject);
        acceptButton = rootView.findViewById(R.id.btn_meet_accept);

        sponsorHeadImage = rootView.findViewById(R.id.image_sponsor_head);
        sponsorNameText = rootView.findViewById(R.id.text_sponsor_name);
        sponsorStatusImage = rootView.findViewById(R.id.image_sponsor_status);

        silenceButton = rootView.findViewById(R.id.btn_call_silence);
        handsUpButton = rootView.findViewById(R.id.btn_call_handleup);
        handsFreeButton = rootView.findViewById(R.id.btn_call_hf);
        ttsStateButton = rootView.findViewById(R.id.btn_call_ttsstate);
        muteButton = rootView.findViewById(R.id.btn_call_mtmute);
        handsFreeLayout = rootView.findViewById(R.id.layout_call_hf);
        silenceLayout = rootView.findViewById(R.id.layout_call_silence);
        ttsStateLayout = rootView.findViewById(R.id.layout_call_ttsstate);
        muteLayout = rootView.findViewById(R.id.layout_call_mtmute);
        bottomLayout = rootView.findViewById(R.id.layout_meeting_voice_bottom);
        durationText = rootView.findViewById(R.id.conversation_connected_duration);

        inviteTitleText = findViewById(R.id.textview_meet_in_title);

        memberGrid = findViewById(R.id.cusom_swipe_view);
        // The adapter gets the inherited members list itself, not a copy, so loadData and
        // onSelfMemberAdded change what the grid shows.
        memberAdapter = new MeetMemberAdapter(this, members);
        memberAdapter.setCurrentUser(addMemberItem);
        // Registers this activity for MeetMemberAdapter.OnMemberClickListener callbacks, so grid
        // taps reach onMemberClick and onMemberLongClick.
        memberAdapter.setListener(this);
        memberGrid.setAdapter(memberAdapter);

        // loadSponsor dereferences meeting inside a try block, so a failure there leaves the
        // invite texts unset instead of ending setup.
        loadSponsor();

        // Voice-only meetings hide the mute and speaker toggles. A null meeting leaves both
        // visible.
        if (meeting != null && meeting.isVoiceOnly()) {
            silenceLayout.setVisibility(View.GONE);
            handsFreeLayout.setVisibility(View.GONE);
        } else {
            silenceLayout.setVisibility(View.VISIBLE);
            handsFreeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Centring is put off until the window first has focus, when the views have been laid out
        // and their widths can be read.
        if (hasFocus && !layoutAdjusted) {
            layoutAdjusted = true;
            centerSponsorAvatar();
        }
    }

    /**
     * Puts the avatar at the centre of the first quarter of its parent. For a parent 1080 wide and
     * an avatar 120 wide, the margin is (270 - 120) / 2 = 75. An avatar wider than the quarter
     * gives a negative margin.
     */
    private void centerSponsorAvatar() {
        int avatarWidth = DensityUtil2.getViewWidth(sponsorHeadImage);
        int parentWidth = DensityUtil2.getViewWidth(findViewById(R.id.layout_conf_sponsor));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sponsorHeadImage.getLayoutParams();
        params.leftMargin = (parentWidth / 4 - avatarWidth) / 2;
        sponsorHeadImage.setLayoutParams(params);
    }

    @Override
    public void onMeetingInfoLoaded() {

        // Only the creator gets the red force-close action. The minimise icon is shown to
        // everyone. Mute and text-to-speech are refreshed even when meeting is null, because both
        // methods handle null.
        if (meeting != null) {

            if (!TextUtils.isEmpty(meeting.getDisplayTitle())) {
                titleText.setText(meeting.getDisplayTitle());
                inviteTitleText.setText(meeting.getDisplayTitle());
            }

            // Creator is matched by account, ignoring case. Clicks on this view reach onClick,
            // which checks the network and then shows showEndMeetingDialog.
            if (UserSession.getCurrentUserAccount().equalsIgnoreCase(meeting.getCreator())) {
                titleRightText2.setText(getString(R.string.mt_force_close));
                titleRightText2.setTextColor(getResources().getColor(R.color.white));
                titleRightText2.setBackgroundResource(R.drawable.rectangle_fill_d92a26);
                titleRightText2.setVisibility(View.VISIBLE);
                titleRightText2.setOnClickListener(this);
            } else {
                titleRightText2.setVisibility(View.GONE);
                titleRightText2.setOnClickListener(null);
            }

            // The minimise icon leads to onBackPressed through onClick.
            titleRightImage2.setImageResource(R.drawable.ic_call_reduce);
            titleRightImage2.setVisibility(View.VISIBLE);
            titleRightImage2.setOnClickListener(this);
        }
        updateMuteState();
        updateTtsState();
    }

    /**
     * Fills the invite screen and the sponsor header from the caller account. onPending shows the
     * decoded account text, and onLoaded replaces it with the user name and fills both avatars.
     */
    private void loadSponsor() {

        try {
            // Capturing the caller account,
            String callerAccount = meeting.getCallerAccount();

            nodeText.setText(R.string.meeting_invite_voice);
            // With an empty caller account only the invite label is set, and the name views keep
            // whatever the layout holds.
            if (!TextUtils.isEmpty(callerAccount)) {
                String account = MessageUtils.decodeKey(callerAccount);
                new AccountLoader<String>(this, account, "").load(
                        new AccountLoader.LoadCallback<String>() {
                            @Override
                            public void onLoaded(ChatContact user, View view, String params) {
                                inviteNameText.setText(user.getUserName());
                                setSponsorName(user.getUserName());
                                ImageFillUtils.fillImUser(ACT_MeetingVoice.this, inHeadImage, user);
                                ImageFillUtils.fillImUser(ACT_MeetingVoice.this, sponsorHeadImage, user);
                            }

                            @Override
                            public void onPending(String account, View view, String params) {
                                inviteNameText.setText(account);
                                setSponsorName(account);
                            }
                        });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Formats the name into the sponsor label. Both the account loader and the TextMatcher in
     * onSponsorChanged write the header name through here.
     */
    private void setSponsorName(String userName) {
        sponsorNameText.setText(getString(R.string.sponsor_name_label, userName));
    }

    /**
     * Outgoing or accepted meetings show the title bar and the in-meeting layout. Any other state
     * shows only the invite layout. meeting must be non-null here.
     */
    protected void updateViewVisibility() {

        if (meeting.isOutgoingOrAccepted()) {
            titleRoot.setVisibility(View.VISIBLE);
            outLayout.setVisibility(View.VISIBLE);
            inLayout.setVisibility(View.GONE);
        } else {
            titleRoot.setVisibility(View.GONE);
            outLayout.setVisibility(View.GONE);
            inLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMeetingStateChanged() {
        super.onMeetingStateChanged();

        // The sponsor header is refreshed before the layout is switched, so the in-meeting view
        // appears already up to date.
        onSponsorChanged();
        updateViewVisibility();
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The add tile is appended after super.loadData, for creators only, and the adapter is
        // notified right away.
        if (meeting.isCreator()) {
            members.add(addMemberItem);
        }
        memberAdapter.notifyDataSetChanged();

        // Members are loaded only for an outgoing or accepted meeting. An incoming one waits on the
        // invite screen.
        if (meeting.isOutgoingOrAccepted()) {
            meeting.loadMembers();
        }

        // Called directly so the title, the creator actions and the control icons are set even
        // before any later meeting-info callback.
        onMeetingInfoLoaded();

        updateViewVisibility();
    }

    /** 初始化监听器 */
    @Override
    protected void bindListeners() {

        // The back area keeps its click listener but is hidden, and the title text is padded to
        // make up for the missing icon.
        titleLeftLayout.setOnClickListener(this);
        titleLeftLayout.setVisibility(View.GONE);
        titleText.setPadding(DensityUtil2.dip2px(this, 16), 0,0,0);

        silenceButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);
        handsUpButton.setOnClickListener(this);

        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        ttsStateLayout.setOnClickListener(this);

        // Added at the head of the registry list. onDestroy removes it, otherwise the registry
        // would keep calling into a destroyed activity.
        ListenerRegistry.getHeadChangeListeners().addFirst(imStateListener);
    }

    @Override
    protected void onDestroy() {
        ListenerRegistry.getHeadChangeListeners().remove(imStateListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Any view not listed here falls through to the tag-based
        // branch at the end.
        if (v == handsUpButton) {
            showExitDialog(true);
        } else if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == handsFreeButton) {
            // meetingService may be null, in which case the tap does nothing. The icons change
            // later in onAudioRouteChanged, not here.
            if (meetingService != null) {
                meetingService.toggleSpeaker();
            }
        } else if (v == silenceButton) {
            if (meetingService != null) {
                meetingService.toggleMute();
            }
        } else if (v == acceptButton) {
            LifecycleTracker.reportEvent("点击接受", "");
            // Accept and reject only call into the meeting. The layout switch waits for
            // onMeetingStateChanged.
            meeting.acceptCall();
        } else if (v == rejectButton) {
            LifecycleTracker.reportEvent("点击拒绝", "");
            meeting.rejectCall();
        } else if (v == titleRightText2) {
            //结束会议
            if (NetworkUtils.isNetworkAvailable(this)) {
                showEndMeetingDialog();
            } else {
                ToastHelper.getInstance().show(getString(R.string.meeting_network_unable));
            }

        } else if (v == titleRightImage2) {
            LifecycleTracker.reportEvent("缩小会议界面", "");
            onBackPressed();
        } else if (v == ttsStateLayout) {
            // Runs only when KeyboardUtils.shouldTriggerForced allows this key. The layout stays
            // disabled until either callback enables it again.
            if (KeyboardUtils.shouldTriggerForced("call_ttsstate", 300, false)) {
                LifecycleTracker.reportEvent("语音提示", "");
                ttsStateLayout.setEnabled(false);
                // Asks for the opposite of isAutoConnect. The local flag is flipped only in
                // onSuccess, so a failure leaves both the flag and the icon unchanged.
                meeting.setTts(!meeting.isAutoConnect(), new EKMeeting.TtsCallback() {
                    @Override
                    public void onSuccess() {
                        meeting.setAutoConnect(!meeting.isAutoConnect());
                        ttsStateLayout.setEnabled(true);
                        updateTtsState();
                    }

                    @Override
                    public void onFailure(String msg, String json) {
                        ttsStateLayout.setEnabled(true);
                        ToastHelper.getInstance().show(getString(R.string.mt_set_mute_fail));
                    }

                });
            }
        } else if (v == muteLayout) {
            if (KeyboardUtils.shouldTriggerForced("call_mtmute", 300, false)) {
                LifecycleTracker.reportEvent("全体静音", "");
                muteLayout.setEnabled(false);
                // Passes the inverse of isSoloParticipant, the same flag that updateMuteState
                // shows as the icon. The icon is redrawn by later member callbacks, not in this
                // callback.
                meeting.setMute("", true, !meeting.isSoloParticipant(), new EKMeeting.MuteCallback() {
                    @Override
                    public void onSuccess(String json) {
                        muteLayout.setEnabled(true);
                    }

                    @Override
                    public void onFailure(String msg, String json) {
                        muteLayout.setEnabled(true);
                        ToastHelper.getInstance().show(getString(R.string.mt_set_mute_fail));
                    }

                });
            }

        } else {
            // Fallback for any other view tagged with an EKMeetMember, such as the sponsor avatar
            // tagged in onSponsorChanged. It routes to the same handling as a grid tap.
            Object obj = v.getTag();
            // Reached, for example, by the sponsor avatar, which onSponsorChanged tags with its
            // member.
            if (obj != null && obj instanceof EKMeetMember) {
                onMemberClick((EKMeetMember) obj);
            }
        }
    }

    /** 结束会议确认框 */
    public void showEndMeetingDialog() {

        // The dialog cannot be cancelled by back or by touching outside, so only its two buttons
        // close it. Cancel does nothing, and confirm reports the event and calls endMeeting.
        new MaterialDialog.Builder(this)
                .title(R.string.common_makesure)
                .autoDismiss(true)
                .content(R.string.meeting_makesure_delete)

                .cancelable(false)
                .canceledOnTouchOutside(false)

                .negativeText(R.string.common_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    }
                })
                .positiveText(R.string.common_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        LifecycleTracker.reportEvent("结束会议", "");
                        endMeeting();
                    }
                })
                .show();
    }

    /** 结束会议 */
    public void endMeeting() {
        // The end button stays disabled until onDismissFinished enables it again, so repeated taps cannot
        // send a second dismiss.
        titleRightText2.setEnabled(false);
        meeting.dismissMeeting();
        // Result code 101 is set for the calling activity before the dismiss completes.
        setResult(101);
    }

    @Override
    public void onDismissFinished() {
        // Re-enables the end button that endMeeting disabled.
        titleRightText2.setEnabled(true);
    }

    @Override
    public void onNotificationRefresh() {
        super.onNotificationRefresh();
        // Each refresh formats the meeting duration with DateUtils and writes it into the duration
        // label.
        String time = DateUtils.formatDuration(meeting.getDuration());
        durationText.setText(getString(R.string.meeting_time_label, time));
    }

    @Override
    public void onAudioRouteChanged() {
        super.onAudioRouteChanged();

        if (null != meetingService) {
            if (meetingService.isSpeakerOn()) {
                handsFreeButton.setImageResource(R.drawable.conf_hf_normal);
            } else {
                handsFreeButton.setImageResource(R.drawable.conf_hf_disable);
            }

            if (!meetingService.isMuted()) {
                silenceButton.setImageResource(R.drawable.conf_voice_normal);
            } else {

                silenceButton.setImageResource(R.drawable.conf_voice_disable);
            }

        } else {
            handsFreeButton.setImageResource(R.drawable.conf_hf_disable);
            silenceButton.setImageResource(R.drawable.conf_voice_disable);
        }
    }

    /**
     * Shown only to the creator. The icon follows isAutoConnect, which onClick flips after setTts
     * succeeds.
     */
    protected void updateTtsState() {

        if (meeting == null || !meeting.isCreator()) {
            ttsStateLayout.setVisibility(View.GONE);
        } else {
            ttsStateLayout.setVisibility(View.VISIBLE);
            ttsStateButton.setImageResource(
                    meeting.isAutoConnect() ? R.drawable.conf_ttsstate_normal : R.drawable.conf_ttsstate_disable);
        }
    }

    /**
     * Shown only to the creator. The icon follows isSoloParticipant, which is recomputed after
     * each member change.
     */
    protected void updateMuteState() {

        if (meeting == null || !meeting.isCreator()) {
            muteLayout.setVisibility(View.GONE);
        } else {
            muteLayout.setVisibility(View.VISIBLE);
            muteButton.setImageResource(
                    meeting.isSoloParticipant() ? R.drawable.conf_voice_normal : R.drawable.conf_voice_disable);
        }
    }

    /**
     * Receives the account whose profile changed. Empty accounts are ignored. A sponsor match
     * clears selfMember and rebinds the header. Otherwise only the first grid member with that
     * account has its user info cleared before the grid redraws.
     */
    private OnTextListener imStateListener = new OnTextListener() {
        @Override
        public void onText(String account) {

            if (TextUtils.isEmpty(account)) {return;}

            // Update sponsor's user info
            if (selfMember != null && account.equals(selfMember.getAccount())) {
                // Cleared so onSponsorChanged reassigns it.
                selfMember = null;
                onSponsorChanged(); return;
            }
            // Update attendee's user info
            if (memberAdapter != null) {
                for (int index = 0; index < memberAdapter.getCount(); ++index) {
                    EKMeetMember member = memberAdapter.getMember(index);
                    if (member != null && account.equals(member.getAccount())) {
                        member.setUserInfo((ChatContact) null);
                        memberAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Fires the notify screen only on the edge from not selected to selected, and only for a
     * voice-only meeting the current user created. wasConnected is updated on every call that has
     * a sponsor, so repeated onSponsorChanged calls while the sponsor stays selected launch nothing more.
     */
    private void checkNotifyActivity() {
        EKMeetMember sponsor = meeting.getSponsor();
        if (sponsor != null) {
            if (meeting.isVoiceOnly() && meeting.isCreator()) {
                // Example: wasConnected is false and the sponsor comes online, so the screen
                // launches and wasConnected becomes true. If the sponsor later goes offline, the
                // flag returns to false, so the next time they come online the screen launches
                // again.
                if (sponsor.isOnline() && !wasConnected) {
                    // Launch notify activity
                    startActivity(ACT_NotifyIntent.createMeetingVoiceIntent(this, null));
                }
            }
            wasConnected = sponsor.isOnline();
        }

    }

    @Override
    public void onSponsorChanged() {
        EKMeetMember sponsor = meeting.getSponsor();

        if (sponsor != null) {

            checkNotifyActivity();

            if (sponsor != selfMember) {
                selfMember = sponsor;
            }

            if (sponsor.isOnline() || sponsor.equals(addMemberItem)) {
                sponsorHeadImage.setColorFilter(null);
            } else {
                ColorMatrix matrix = new ColorMatrix();
                // A saturation of 0 removes all colour, which turns the offline sponsor avatar
                // greyscale.
                matrix.setSaturation(0F);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                sponsorHeadImage.setColorFilter(filter);
            }
            if (sponsor.isOnline() && !sponsor.isSpeakOpt()) {
                sponsorStatusImage.setVisibility(View.VISIBLE);
            } else {
                sponsorStatusImage.setVisibility(View.GONE);
            }

            // The tag lets onClick and onLongClick route avatar taps through onMemberClick and
            // onMemberLongClick.
            sponsorHeadImage.setTag(sponsor);

            if (sponsor.equals(addMemberItem)) {

                // The placeholder avatar gets no listeners, so tapping it does nothing.
                sponsorHeadImage.setOnClickListener(null);
                sponsorHeadImage.setOnLongClickListener(null);

            } else {

                sponsorHeadImage.setVisibility(View.VISIBLE);
                sponsorHeadImage.setOnClickListener(this);
                sponsorHeadImage.setOnLongClickListener(this);

                // bindView sends the name text to the TextMatcher, which writes it into the
                // sponsor label and returns true.
                sponsor.bindView(sponsorHeadImage, null,
                        null, null, new EKSuperUser.TextMatcher() {
                            @Override
                            public boolean matchText(TextView view, String val) {
                                setSponsorName(val);
                                return true;
                            }
                        });
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // Returns true, consuming the long press, only when the view is tagged with a member.
        Object obj = v.getTag();
        if (obj != null && obj instanceof EKMeetMember) {
            onMemberLongClick((EKMeetMember) obj);
            return true;
        }

        return false;
    }

    @Override
    public void onSelfMemberAdded() {

        // Rebuilds the list from scratch. Example: meeting members [A, B, S] with sponsor S, for a
        // creator, gives [add, A, B], because the sponsor is shown in the header instead of the
        // grid.
        members.clear();
        if (meeting.isCreator()) {
            members.add(addMemberItem);
        }

        members.addAll(meeting.getMembers());
        if (meeting.getSponsor() != null) {
            // remove uses equals and drops only the first matching entry.
            members.remove(meeting.getSponsor());
        }
        memberAdapter.notifyDataSetChanged();

        onSponsorChanged();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_voice_conference;
    }

    @Override
    public void onSelfOnline() {
        // The grid is redrawn and the sponsor header rebound when the current user comes online.
        memberAdapter.notifyDataSetChanged();
        onSponsorChanged();
    }

    @Override
    public void onMembersAdded(List<EKMeetMember> newMembers) {
        super.onMembersAdded(newMembers);
        memberAdapter.notifyDataSetChanged();

        // onSponsorChanged refreshes the sponsor header first, then updateMuteState recomputes the
        // creator-only controls. The same pair follows each member change below.
        onSponsorChanged();
        updateMuteState();
    }

    /**
     * Video ratio changes have no effect on this voice screen.
     */
    @Override
    public void onMemberVideoRatioChanged(EKMeetMember remMember) {

    }

    @Override
    public void onMembersRemoved(List<EKMeetMember> remMembers) {
        super.onMembersRemoved(remMembers);
        memberAdapter.notifyDataSetChanged();

        onSponsorChanged();
        updateMuteState();
    }

    @Override
    public void onMembersDeleted(List<EKMeetMember> upMembers) {
        super.onMembersDeleted(upMembers);
        memberAdapter.notifyDataSetChanged();

        onSponsorChanged();
        updateMuteState();
    }

    @Override
    public void onMemberUpdated(EKMeetMember upMember) {

    }

    @Override
    public void onMemberSpeakOptChanged(EKMeetMember speakingMember) {
        memberAdapter.notifyDataSetChanged();

        onSponsorChanged();
        updateMuteState();
    }

    @Override
    public void onMemberClick(EKMeetMember member) {

        // ADD
        if (member.equals(addMemberItem)) {
            LifecycleTracker.reportEvent("点击添加会议成员", "");
            if (NetworkUtils.isNetworkAvailable(this)) {

                meeting.chooseMembers(this, 49153);
            } else {
                ToastHelper.getInstance().show(getString(R.string.meeting_network_unable));
            }
            return;
        }

        if (meeting.isCreator()) {
            // Open/Close mute for another
            if (member.isOnline()) {
                meeting.setMute(member.getAccount(), false, member.isSpeakOpt(), new EKMeeting.MuteCallback() {
                    @Override
                    public void onSuccess(String account) {
                    }

                    @Override
                    public void onFailure(String msg, String json) {
                        ToastHelper.getInstance().show(getString(R.string.mt_set_mute_fail));
                    }
                });
            }
        }
    }

    @Override
    public void onMemberLongClick(final EKMeetMember member) {

        // Only the creator gets a menu. Another member gets delete, plus reinvite when offline.
        // The creator's own entry gets reinvite only when offline, so an online self opens no
        // dialog.
        if (member == null || !meeting.isCreator()) return;

        //排序显示菜单
        final List<String> mlistItems = new ArrayList<>();

        //如果当前踢的是发起者自己则屏蔽删除
        if (!UserSession.getCurrentUserAccount().equals(member.getAccount())) {

            //缺席状态
            if (!member.isOnline()) {
                // 重新激请
                mlistItems.add(getString(R.string.meeting_reinvite));
            }

            //从会议中删除
            mlistItems.add(getString(R.string.meeting_delete_member));

        } else if (!member.isOnline()) {

            // 重新激请
            mlistItems.add(getString(R.string.meeting_reinvite));
        }

        if (!mlistItems.isEmpty()) {
            //list->array
            final String[] items = new String[mlistItems.size()];
            // The labels are copied into an array so the item handler can look them up by the
            // tapped index.
            for (int i = 0; i < mlistItems.size(); i++) {
                String name = mlistItems.get(i);
                items[i] = name;
            }

            final CommonDialog dialog = new CommonDialog(this);
            //展示菜单
            dialog.showItemList(this, items, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                    String cur = items[index];
                    // Items are matched by their label text against the same string resources used
                    // to build the menu.
                    if (cur.equals(getString(R.string.meeting_reinvite))) {
                        // 重新激请

                        LifecycleTracker.reportEvent("重新邀请", "");

                        if (NetworkUtils.isNetworkAvailable(ACT_MeetingVoice.this)) {

                            List<EKMeetMember> newMembers = new ArrayList<>();
                            newMembers.add(member);
                            // Reinvite passes false, while picker invites pass true. The dialog
                            // closes whether or not the network was available.
                            meeting.inviteMembers(newMembers, false, new MeetingInviter.InviteCallback() {
                                @Override
                                public void onSuccess(String params) {
                                    ToastHelper.getInstance().show(getString(R.string.meeting_invite_success));
                                }

                                @Override
                                public void onFailure(ECError error, String params) {
                                    ImErrorHelper.showError(ACT_MeetingVoice.this, params, error);
                                }
                            });
                        } else {
                            ToastHelper.getInstance().show(getString(R.string.meeting_network_unable));
                        }
                        dialog.dismiss();

                    } else if (cur.equals(getString(R.string.meeting_delete_member))) {
                        // 从会议中删除

                        LifecycleTracker.reportEvent("删除会议成员", "");

                        if (NetworkUtils.isNetworkAvailable(ACT_MeetingVoice.this)) {
                            deleteMember(member);
                        } else {
                            ToastHelper.getInstance().show(getString(R.string.meeting_network_unable));
                        }
                        dialog.dismiss();

                    }
                }
            });
            // The dialog shows no buttons, so picking an item or touching outside are the only
            // ways to close it.
            dialog.setButtonsVisible(false);
            dialog.setCanceledOnTouchOutside(true);
        }
    }


    /**
     * Checks again that the caller is the creator and that the target is not the current user.
     * After a successful kick, each member who is online, not joined, of contact type 0, not the
     * current user and not the placeholder is notified with "2".
     */
    private void deleteMember(final EKMeetMember member) {

        if (meeting.isCreator() && member != null && !UserSession.getCurrentUserAccount().equals(member.getAccount())) {

            meeting.removeMember(member, new MeetingManager.KickListener() {
                @Override
                public void onKickSuccess() {

                    if (meeting.getMembers() != null && !meeting.getMembers().isEmpty()) {
                        for (EKMeetMember m : meeting.getMembers()) {

                            if (m.isOnline() && !m.isJoined() && m.getContactType() == 0 && !UserSession.getCurrentUserAccount().equals(m.getAccount()) && !addMemberItem.equals(m)) {
                                ChatMessageSender.getInstance().sendMeetingNotification(meeting.getConfId(), m.getAccount(), "2");
                            }
                        }
                    }
                }

                @Override
                public void onKickFailure(ECError error, String msg) {
                    ImErrorHelper.showError(ACT_MeetingVoice.this, msg, error);
                }
            });

        }
    }

    @Subscriber(tag = "MeetingNotify", mode = ThreadMode.MAIN)
    public void onEventMeetingNotify(MessageDispatcher.MeetingNotice notice) {
        String meetingId = notice.getMeetingNo();
        if (meetingId.equals(meeting.getConfId()) || meetingId.equals(meeting.getCallId())) {
            meeting.fetchServerMembers(null);
        }
    }

    /**
     * Used for picker invites. On success it shows a toast and notifies members under the same
     * filter as deleteMember, but with "1".
     */
    private MeetingInviter.InviteCallback inviteCallback = new MeetingInviter.InviteCallback() {
        @Override
        public void onSuccess(String params) {

            ToastHelper.getInstance().show(getString(R.string.meeting_invite_success));

            if (meeting.getMembers() != null && !meeting.getMembers().isEmpty()) {
                for (EKMeetMember mem : meeting.getMembers()) {
                    if (mem.isOnline() && !mem.isJoined() && mem.getContactType() == 0 && !UserSession.getCurrentUserAccount().equals(mem.getAccount()) && !addMemberItem.equals(mem)) {
                        ChatMessageSender.getInstance().sendMeetingNotification(meeting.getConfId(), mem.getAccount(), "1");
                    }
                }
            }

        }

        @Override
        public void onFailure(ECError error, String params) {
            ImErrorHelper.showError(ACT_MeetingVoice.this, params, error);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result with request code 49153 is handled. A null or empty pick does
        // nothing.
        if (resultCode == RESULT_OK
                && requestCode == 49153) {

            List<PickerIntents.PickerItem> relatedItems = PickerIntents.takePickedItems();
            if (relatedItems != null && !relatedItems.isEmpty()) {

                List<EKMeetMember> newMembers = toMeetMembers(relatedItems);
                meeting.inviteMembers(newMembers, true, inviteCallback);
            }
        }
    }

    /**
     * Converts each picked item into a member with a usable flag of 1 or 0 from isSelectableItem.
     * The local members list hides the inherited field, so the grid's list is not changed here.
     */
    private List<EKMeetMember> toMeetMembers(List<PickerIntents.PickerItem> items) {
        List<EKMeetMember> members = new ArrayList<>();
        for (PickerIntents.PickerItem item : items) {
            int usable = PickerIntents.isSelectableItem(item) ? 1 : 0;
            members.add(new EKMeetMember(item.getId(), item.getName(), usable));
        }
        return members;
    }

}
