/*
 * Runs the screen for a one-to-one voice call, built on ACT_CallBase, whose callSession,
 * callService and titleText it uses. Setup goes in order: onContentViewReady finds the views and
 * attaches the outgoing-call layout, bindListeners sends every button to onClick, and loadData
 * resolves the peer's name and avatar and asks for the microphone. Then onCallState switches
 * between the incoming and outgoing layouts as states arrive and refreshes the status text through
 * onCallUpdated. onCallResumed redraws the speaker and mute icons from callService. All three
 * setup steps return early when callSession is null.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.ContactManager;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.im.cache.UserInfoLoader;
import com.im.dao.LastChatContactDao;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.LastContact;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallType;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;

import java.util.List;

public class ACT_VoiceCall extends ACT_CallBase {

    /**
     * Only one of these two containers is visible once a call is proceeding or answered.
     * callOutLayout receives the inflated outgoing layout, and callInLayout holds the accept and
     * reject controls.
     */
    protected View callOutLayout;
    protected View callInLayout;

    protected TextView callInNodeText;
    protected TextView callInNameText;

    protected ImageView callInHeadImage;
    protected View rejectButton;
    protected View acceptButton;
    protected TextView callInDurationText;
    protected TextView callOutNameText;

    /**
     * callOutHeadImage is checked for null before each use in this class, while callInHeadImage is
     * used directly.
     */
    protected ImageView callOutHeadImage;
    protected ImageView normalCallButton;


    protected ImageView handsFreeButton;
    protected ImageView hangUpButton;
    protected ImageView silenceButton;

    /**
     * reduceButton is the only button that bindListeners checks for null before use.
     */
    protected ImageView reduceButton;
    protected View handsFreeLayout;
    protected View silenceLayout;

    @Override
    protected void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        // When the base class leaves callSession null, every view field stays null. bindListeners
        // and loadData check callSession the same way, so they never reach those fields.
        if (callSession == null) {
            return;
        }
        callOutLayout = findViewById(R.id.ui_chat_call_out);
        // The outgoing layout is attached before the view lookups that follow.
        addCallOutLayout();
        callInLayout = contentView.findViewById(R.id.ui_chat_call_in);
        callInNodeText = (TextView) contentView.findViewById(R.id.textview_call_in_node);
        callInNameText = (TextView) contentView.findViewById(R.id.textxiew_call_in_invitation_name);
        callInHeadImage = (ImageView) contentView.findViewById(R.id.image_call_in_head);
        rejectButton = contentView.findViewById(R.id.btn_call_reject);
        acceptButton = contentView.findViewById(R.id.btn_call_accept);
        callInDurationText = (TextView) contentView.findViewById(R.id.textview_call_in_duration);
        callOutNameText = (TextView) contentView.findViewById(R.id.textxiew_call_out_invitation_name);
        callOutHeadImage = (ImageView) contentView.findViewById(R.id.image_call_out_head);
        handsFreeButton = (ImageView) contentView.findViewById(R.id.btn_call_hf);
        hangUpButton = (ImageView) contentView.findViewById(R.id.btn_call_handleup);
        silenceButton = (ImageView) contentView.findViewById(R.id.btn_call_silence);
        handsFreeLayout = contentView.findViewById(R.id.layout_call_hf);
        silenceLayout = contentView.findViewById(R.id.layout_call_silence);
        reduceButton = (ImageView) contentView.findViewById(R.id.image_call_reduce);
        normalCallButton = (ImageView) contentView.findViewById(R.id.iv_call_2_normal);

        // VOICE is the default type. DIRECT and VOICE both show the voice invite text, and every
        // other type shows the video invite text.
        CallType type = CallType.VOICE;
        if(null != this.callSession) {
            type = callSession.getCallType();
        }
        if (type == CallType.DIRECT) {
            callInNodeText.setText(R.string.call_invite_voice);
        } else if (type == CallType.VOICE) {
            callInNodeText.setText(R.string.call_invite_voice);
        } else {
            callInNodeText.setText(R.string.call_invite_video);
        }
    }

    /**
     * The layout is inflated with no parent, so its root layout params are not applied. The cast
     * below requires callOutLayout to be a ViewGroup, or it throws ClassCastException.
     */
    protected void addCallOutLayout() {
        View layout = LayoutInflater.from(this).inflate(R.layout.ui_chat_audio_call_out, null);
        ((ViewGroup)callOutLayout).addView(layout);
    }

    @Override
    protected void bindListeners() {
        if (callSession == null) {
            return;
        }
        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        silenceButton.setOnClickListener(this);
        normalCallButton.setOnClickListener(this);
        // Every other button is bound without a null check, so those views must exist in the
        // layout.
        if (null != reduceButton) {
            reduceButton.setOnClickListener(this);
        }
    }

    @Override
    protected void loadData() {
        if (callSession == null) {
            return;
        }
       // The contact lookup runs before the base class loads its data.
       loadContactInfo();
        super.loadData();
        // The microphone is requested only when it is missing, and the grant callback does
        // nothing. The accept path in onClick checks the permission again before it answers.
        if (!AndPermission.hasPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
            AndPermission.with(this).runtime().permission(Manifest.permission.RECORD_AUDIO).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                }
            }).start();
        }
    }

    // Resolves the peer either by its account or by its phone number
    private void loadContactInfo(){

        // A contact type of 0 resolves the peer by account through AccountLoader. Any other value
        // resolves it by phone number against the local contacts.
        if (callSession.getContactType()==0) {

            final String account = callSession.getUserAccount();
            AccountLoader<String> loader = new AccountLoader<>(this, account, "");
            // onLoaded fills in the contact's name and face URL. onPending uses the bare account
            // as the name for the title, both name labels and the session, and sets no avatar.
            loader.load(new AccountLoader.LoadCallback<String>() {

                @Override
                public void onLoaded(ChatContact contact, View linkedView, String userData) {
                    String userName = contact.getUserName();
                    // Every time onLoaded runs, the loaded contact is written to the
                    // recent-contacts store.
                    LastChatContactDao.saveContact(new LastContact(contact));
                    callSession.setUserName(contact.getUserName());
                    titleText.setText(userName);
                    callOutNameText.setText(userName);
                    callInNameText.setText(userName);
                    ImageFillUtils.fillUrlWithName(ACT_VoiceCall.this, ACT_VoiceCall.this.callInHeadImage, contact.getFaceUrl(), contact.getUserName());
                    if (callOutHeadImage != null) {
                        ImageFillUtils.fillUrlWithName(ACT_VoiceCall.this, ACT_VoiceCall.this.callOutHeadImage, contact.getFaceUrl(), contact.getUserName());
                    }
                }

                @Override
                public void onPending(String account, View linkedView, String userData) {
                    titleText.setText(account);
                    callSession.setUserName(account);
                    callOutNameText.setText(account);
                    callInNameText.setText(account);
                }
            });
        }else{

            final String userName = callSession.getUserName();

            // The local contact is matched using both the call number and the session's name.
            ContactItem contactItem = ContactManager.getInstance().findContact(ACT_VoiceCall.this, callSession.getCallNumber(), userName);

            if(null != contactItem){
                // The recent entry is keyed by the call number and carries the name from the
                // matched local contact.
                LastChatContactDao.saveContact(new LastContact(callSession.getCallNumber(), contactItem.getUserName()));
                callSession.setUserName(contactItem.getUserName());
                titleText.setText(contactItem.getUserName());
                callOutNameText.setText(contactItem.getUserName());
                callInNameText.setText(contactItem.getUserName());
                ImageFillUtils.fillUserAvatar(this, callInHeadImage, contactItem);
                if (callOutHeadImage != null) {
                    ImageFillUtils.fillUserAvatar(this, callOutHeadImage, contactItem);
                }

            }else{
                // With userName null or empty and a call number of 5550100, the displayName is
                // 5550100. With a userName of X, it stays X.
                String displayName = TextUtils.isEmpty(userName)? callSession.getCallNumber():userName;

                // With no local contact, the number doubles as the account, so later code that
                // reads getUserAccount gets a value.
                callSession.setUserAccount(callSession.getCallNumber());

                callSession.setUserName(displayName);
                titleText.setText(displayName);
                LastChatContactDao.saveContact(new LastContact(callSession.getCallNumber(), displayName));

                callOutNameText.setText(displayName);
                callInNameText.setText(displayName);

                // A CompositionAvatarView shows displayName as its text, and its drawable is
                // cleared. Any other ImageView gets the default contact head.
                if(callInHeadImage instanceof CompositionAvatarView){
                    ((CompositionAvatarView)ACT_VoiceCall.this.callInHeadImage).setText(displayName);
                    callInHeadImage.setImageDrawable(null);
                }else{
                    callInHeadImage.setImageResource(R.drawable.main_default_contact_head);
                }

                if (callOutHeadImage != null) {

                    if(callOutHeadImage instanceof CompositionAvatarView){
                        ((CompositionAvatarView)ACT_VoiceCall.this.callOutHeadImage).setText(displayName);
                        callOutHeadImage.setImageDrawable(null);
                    }else{
                        callOutHeadImage.setImageResource(R.drawable.main_default_contact_head);
                    }

                }

            }

        }
    }


    @Override
    public void onCallState(final ECCallState state) {
        // The base class handles the state first. runOnUiThread runs the UI block at once on the
        // main thread and otherwise posts it there.
        super.onCallState(state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // The hang-up button is shown in every state.
        setViewVisible(hangUpButton, true );
        // In PROCEEDING, an incoming call shows the accept/reject layout and an outgoing call
        // shows the outgoing layout. The normal-call button appears only for outgoing calls.
        if (state == ECCallState.ECCALL_PROCEEDING) {
            if (!callSession.isOutgoing()) {
                callInLayout.setVisibility(View.VISIBLE);
                callOutLayout.setVisibility(View.GONE);
            } else {
                callInLayout.setVisibility(View.GONE);
                callOutLayout.setVisibility(View.VISIBLE);
            }
            setViewVisible(callOutHeadImage, true);
            setViewVisible(callInDurationText, true);
            setViewVisible(callOutNameText, true);
            setViewVisible(handsFreeLayout, true);
            setViewVisible(silenceLayout, true);
            setViewVisible(normalCallButton, callSession.isOutgoing());

        } else if (state == ECCallState.ECCALL_ALERTING) {
        } else if (state == ECCallState.ECCALL_ANSWERED) {
            // Once the call is answered, both directions switch to the outgoing layout with
            // speaker and mute controls, and the normal-call button is hidden.
            callInLayout.setVisibility(View.GONE);
            callOutLayout.setVisibility(View.VISIBLE);
            setViewVisible(handsFreeLayout, true);
            setViewVisible(silenceLayout, true);
            setViewVisible(normalCallButton, false);
        } else if (state == ECCallState.ECCALL_RELEASED) {

        } else if (state == ECCallState.ECCALL_PAUSED) {

        } else if (state == ECCallState.ECCALL_PAUSED_BY_REMOTE) {

        } else if (state == ECCallState.ECCALL_FAILED) {
            // On failure, an outgoing call shows the normal-call button again. For an incoming
            // call it is hidden.
            setViewVisible(normalCallButton, callSession.isOutgoing());
        }
        // onCallUpdated writes to a TextView, so it is always run on the main thread.
        if (AppSettings.isMainThread()) {
            onCallUpdated();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallUpdated();
                }
            });
        }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Each branch performs its action and then reports a fixed event string through
        // LifecycleTracker.
        if (view == reduceButton) {
            onBackPressed();
            LifecycleTracker.reportEvent("\u70b9\u51fb\u7f29\u5c0f", "");
        } else if (view == hangUpButton) {
            callSession.hangUp();
            LifecycleTracker.reportEvent("\u70b9\u51fb\u6302\u65ad", "");
        } else if (view == handsFreeButton) {
            // When callService is null, the speaker and mute toggles are skipped, but the event is
            // still reported.
            if (callService != null) {
                callService.toggleSpeaker();
            }
            LifecycleTracker.reportEvent("\u70b9\u51fb\u514d\u63d0", "");
        } else if (view == silenceButton) {
            if (callService != null) {
                callService.toggleMute();
            }
            LifecycleTracker.reportEvent("\u70b9\u51fb\u9759\u97f3", "");
        } else if (view == rejectButton) {
            // Rejecting ends the call through onCallFailed rather than hangUp, and the cancel
            // branch of the accept dialog does the same.
            callSession.onCallFailed();
            LifecycleTracker.reportEvent("\u70b9\u51fb\u62d2\u7edd", "");
        } else if (view == acceptButton) {
            // Accepting first asks for confirmation. On confirm, the call is answered only if the
            // microphone permission is granted; otherwise a toast is shown and the call is left as
            // it is. On cancel, the call is rejected.
            ACT_DoudouPhone.showConfirmDialog(ACT_VoiceCall.this, getResources().getString(R.string.doudouphone_call_p2p_net), true, new ACT_DoudouPhone.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (AndPermission.hasPermissions(ACT_VoiceCall.this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                        callSession.acceptCall();
                        LifecycleTracker.reportEvent("\u70b9\u51fb\u63a5\u53d7", "");
                    } else {
                        ToastHelper.getInstance().show(getString(R.string.permission_miss_audiopermisson));
                    }
                }

                @Override
                public void onCancel() {
                    callSession.onCallFailed();
                    LifecycleTracker.reportEvent("\u70b9\u51fb\u62d2\u7edd", "");
                }
            });
        } else if (view == normalCallButton) {

            // After the dialog is confirmed and CALL_PHONE is granted, an account contact is
            // fetched through UserInfoLoader and dialed with callPhoneUser. A number contact is
            // dialed with callDirectWithFlag, using the stored name and number. When CallHelper
            // reports that it has finished, this call is hung up. Cancelling the dialog does
            // nothing.
            ACT_DoudouPhone.showConfirmDialog(ACT_VoiceCall.this, getResources().getString(R.string.doudouphone_call_p2p_normal), false, new ACT_DoudouPhone.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    AndPermission.with(ACT_VoiceCall.this).runtime().permission(Manifest.permission.CALL_PHONE).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {

                            if (callSession.getContactType()==0) {

                                final String account = callSession.getUserAccount();

                                UserInfoLoader.getInstance().fetchUserInfo(ACT_VoiceCall.this, account, new UserInfoLoader.UserInfoListener() {
                                    @Override
                                    public void onUserInfoLoaded(ChatContact contact) {

                                        new CallHelper().callPhoneUser(ACT_VoiceCall.this, false, contact, new CallHelper.OnCallFinishedListener() {
                                            @Override
                                            public void onFinished() {
                                                callSession.hangUp();
                                                LifecycleTracker.reportEvent("\u70b9\u51fb\u62e8\u6253\u666e\u901a\u7535\u8bdd", "");
                                            }
                                        });
                                    }
                                });
                            }else {
                                new CallHelper().callDirectWithFlag(ACT_VoiceCall.this, false, callSession.getUserName(), callSession.getCallNumber(), new CallHelper.OnCallFinishedListener() {
                                    @Override
                                    public void onFinished() {
                                        callSession.hangUp();
                                        LifecycleTracker.reportEvent("\u70b9\u51fb\u62e8\u6253\u666e\u901a\u7535\u8bdd", "");
                                    }
                                });
                            }
                        }
                    }).start();
                }

                @Override
                public void onCancel() {
                }
            });

        }

    }

    /**
     * The speaker icons come from the call_handfree set for video calls and from the conf_hf set
     * for all other types. Without callService, the off or disabled icons are shown.
     */
    @Override
    public void onCallResumed() {
        super.onCallResumed();
        if (callService != null) {
            if (callSession.getCallType() == CallType.VIDEO) {
                if (callService.isSpeakerOn()) {
                    handsFreeButton.setImageResource(R.drawable.call_handfree_selected);
                } else {
                    handsFreeButton.setImageResource(R.drawable.call_handfree);
                }
            } else {
                if (callService.isSpeakerOn()) {
                    handsFreeButton.setImageResource(R.drawable.conf_hf_normal);
                } else {
                    handsFreeButton.setImageResource(R.drawable.conf_hf_disable);
                }
            }
            // A muted service selects conf_voice_normal, and an unmuted one selects
            // conf_voice_disable.
            if (callService.isMuted()) {
                silenceButton.setImageResource(R.drawable.conf_voice_normal);
            } else {
                silenceButton.setImageResource(R.drawable.conf_voice_disable);
            }
        } else {
            if (callSession.getCallType() == CallType.VIDEO) {
                handsFreeButton.setImageResource(R.drawable.call_handfree);
            } else {
                handsFreeButton.setImageResource(R.drawable.conf_hf_disable);
            }
            silenceButton.setImageResource(R.drawable.conf_voice_disable);
        }
    }

    @Override
    public void onCallUpdated() {
        // The status text comes from callSession. It is written only when the duration view
        // exists.
        String callTime = callSession.getStatusText(this);
        if (callInDurationText != null) {
            callInDurationText.setText(callTime);
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_chat_audio_call;
    }

    /**
     * The voice screen shows no video, so a ratio change has nothing to update.
     */
    @Override
    public void onVideoRatioChanged() {
    }



}
