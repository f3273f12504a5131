/*
 * A voice and video call screen built on ACT_CallBase and the ECSDK VoIP APIs, with one panel for
 * a ringing incoming call and another for an outgoing or connected call. onContentViewReady finds
 * the controls and, through initVideoView, inflates either a video or an audio call-out layout
 * into callOutLayout based on the session's call type. bindListeners then attaches the click
 * handlers. loadData resolves the peer's name and avatar and gives the remote and local video
 * views to the SDK setup manager once camera and microphone permissions are held. onCallState
 * changes panel and control visibility for each call state, and onCallUpdated copies the session's
 * status text into both status labels. State is shared through callSession and callService from
 * the base class, and through videoShown. onContentViewReady, bindListeners and loadData do
 * nothing when callSession is null.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.DensityUtil2;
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
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

import java.util.List;

/**
 * One class handles both caller and callee. In the ringing state, onCallState picks the panel from
 * callSession.isOutgoing().
 */
public class ACT_VideoCall extends ACT_CallBase {
    /**
     * Set only for VIDEO calls in initVideoView. For voice calls these stay null, and loadData
     * still passes them to setNewVideoView.
     */
    private SurfaceView remoteSurface;
    private ECCaptureTextureView localSurface;
    /**
     * Both buttons are null outside VIDEO calls, so the identity checks in onClick never match
     * them there.
     */
    private ImageView reverseCameraButton;
    private ImageView videoButton;

    /**
     * callInLayout holds the accept and reject controls shown while an incoming call rings.
     * callOutLayout hosts the inflated call-out content used while dialing and after answering.
     */
    protected View callInLayout;
    protected View callOutLayout;

    protected TextView callInNodeText;
    protected TextView callInInvitationName;
    protected ImageView callInHeadImage;
    protected View rejectButton;
    protected View acceptButton;
    protected TextView callInDurationText;

    protected TextView callOutInvitationName;
    protected ImageView callOutHeadImage;

    protected ImageView normalCallButton;

    protected ImageView handsFreeButton;
    protected ImageView hangUpButton;
    protected ImageView silenceButton;
    protected ImageView reduceButton;
    protected View handsFreeLayout;
    protected View videoLayout;
    protected View silenceLayout;
    protected View reverseLayout;
    /**
     * Some refresh paths null-check these before use, while onCallState passes them straight to
     * setViewVisible.
     */
    protected TextView callOutInvitationName2;
    protected TextView callOutStatusText;

    /**
     * Starts true. Only toggleVideo flips it, and the local preview's visibility and the video
     * button icon follow it.
     */
    protected boolean videoShown = true;
    /**
     * A draggable frame that holds the local camera preview. It is found only for VIDEO calls.
     */
    private FrameLayout smallWindowLayout;

    /**
     * Drags the small preview frame by changing its RelativeLayout top and right margins. It
     * consumes every touch and turns each release into a click.
     */
    protected class SmallWindowDragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the previous event. Each move applies only the change since
         * that event, then stores the new position.
         */
        int lastRawX;
        int lastRawY;
        private long lastClickTime = 0;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int)event.getRawX();
                    lastRawY = (int)event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveFloatingWindow(view,event);
                    lastRawX = (int)event.getRawX();
                    lastRawY = (int)event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // The time since the previous release is measured. Within 400 ms the stamp
                    // resets to 0, and otherwise it records the current time. performClick runs on
                    // every release either way, including one that ends a drag.
                    long currentTimeMillis = System.currentTimeMillis();
                    long timespace = currentTimeMillis - lastClickTime;
                    if (timespace < 400){
                        lastClickTime = 0;
                    }
                    else lastClickTime = System.currentTimeMillis();
                    view.performClick();
                    break;
            }
            // Returning true for ACTION_DOWN is what makes the view receive the following MOVE and
            // UP events.
            return true;
        }

        /**
         * The frame is anchored by its right margin, so moving the finger right shrinks
         * rightMargin. For example, a move of +30 px in x and +20 px in y gives topMargin += 20
         * and rightMargin -= 30. The compound assignments truncate the float deltas to int.
         */
        private void moveFloatingWindow(View view, MotionEvent event) {
            final float disX = event.getRawX() - lastRawX;
            final float disY = event.getRawY() - lastRawY;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            Rect rect = new Rect();
            // Only the rect's width and height are used. They give callOutLayout's size, which
            // acts as the drag bounds.
            callOutLayout.getDrawingRect(rect);
            lp.topMargin += disY;
            lp.rightMargin -= disX;
            // Clamps run in order: both margins are kept at zero or above, rightMargin may not
            // exceed the container width minus the frame width, and the bottom gap may not drop to
            // 5 px or below. For example, with a container 1000 px high, a 300 px frame and
            // topMargin 700, the gap is 0, so topMargin becomes 695.
            if (lp.topMargin <0){
                lp.topMargin = 0;
            }
            if (lp.rightMargin <0){
                lp.rightMargin = 0;
            }
            if (rect.right - rect.left - view.getWidth() < lp.rightMargin){
                lp.rightMargin = rect.right - rect.left - view.getWidth();
            }
            if (rect.bottom - rect.top - (lp.topMargin + view.getHeight()) <= 5){
                lp.topMargin = rect.bottom - rect.top - view.getHeight() - 5;
            }
            ((ViewGroup)view.getParent()).updateViewLayout(view,lp);
            view.bringToFront();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_chat_audio_call;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        // Returns before any lookup, so every view field stays null. bindListeners and loadData
        // have the same guard.
        if (callSession == null) {
            return;
        }
        setGestureEnabled(false);

        // callOutLayout must be found before initVideoView runs, because initVideoView adds its
        // inflated content into it.
        callOutLayout = findViewById(R.id.ui_chat_call_out);
        initVideoView();


        callInLayout = contentView.findViewById(R.id.ui_chat_call_in);
        callInNodeText = (TextView) contentView.findViewById(R.id.textview_call_in_node);
        callInInvitationName = (TextView) contentView.findViewById(R.id.textxiew_call_in_invitation_name);
        callInHeadImage = (ImageView) contentView.findViewById(R.id.image_call_in_head);
        rejectButton = contentView.findViewById(R.id.btn_call_reject);
        acceptButton = contentView.findViewById(R.id.btn_call_accept);
        callInDurationText = (TextView) contentView.findViewById(R.id.textview_call_in_duration);


        callOutInvitationName = (TextView) contentView.findViewById(R.id.textxiew_call_out_invitation_name);
        callOutHeadImage = (ImageView) contentView.findViewById(R.id.image_call_out_head);
        callOutInvitationName2 = (TextView) contentView.findViewById(R.id.textxiew_call_out_invitation_name2);
        callOutStatusText = (TextView) contentView.findViewById(R.id.textview_call_out_status);


        handsFreeButton = (ImageView) contentView.findViewById(R.id.btn_call_hf);
        hangUpButton = (ImageView) contentView.findViewById(R.id.btn_call_handleup);
        silenceButton = (ImageView) contentView.findViewById(R.id.btn_call_silence);
        handsFreeLayout = contentView.findViewById(R.id.layout_call_hf);
        videoLayout = contentView.findViewById(R.id.layout_call_video);
        silenceLayout = contentView.findViewById(R.id.layout_call_silence);
        reverseLayout = contentView.findViewById(R.id.layout_call_reverse);

        reduceButton = (ImageView) contentView.findViewById(R.id.image_call_reduce);
        normalCallButton = (ImageView) contentView.findViewById(R.id.iv_call_2_normal);

        // The session is non-null here because of the early return, so the VOICE default is always
        // replaced. DIRECT and VOICE both show the voice invitation text, and any other type,
        // including VIDEO, shows the video one.
        ECVoIPCallManager.CallType callType = ECVoIPCallManager.CallType.VOICE;
        if (callSession != null){
            callType = callSession.getCallType();
        }
        if (callType == ECVoIPCallManager.CallType.DIRECT) {
            callInNodeText.setText(R.string.call_invite_voice);
        } else if (callType == ECVoIPCallManager.CallType.VOICE) {
            //语音通话
            callInNodeText.setText(R.string.call_invite_voice);
        } else{
            callInNodeText.setText(R.string.call_invite_video);
        }
    }

    /**
     * For VIDEO calls, inflates the video call-out layout and keeps the remote and local surfaces,
     * the camera switch, the video toggle and the draggable preview frame. Otherwise it inflates
     * the audio layout and leaves those fields null. Because the layout is inflated with a null
     * parent, its root's XML layout attributes are dropped, and addView gives it the parent's
     * default params.
     */
    protected void initVideoView(){
        View callOutContentView;
        if (callSession != null && callSession.getCallType() == ECVoIPCallManager.CallType.VIDEO){
            callOutContentView = LayoutInflater.from(this).inflate(R.layout.ui_chat_video_call_out, null);
            remoteSurface = (SurfaceView) callOutContentView.findViewById(R.id.conversation_connected_video_remote_surface);
            reverseCameraButton = (ImageView) callOutContentView.findViewById(R.id.conversation_reverse_camera_button);
            videoButton = (ImageView) callOutContentView.findViewById(R.id.btn_call_video);

            smallWindowLayout = (FrameLayout) callOutContentView.findViewById(R.id.small_window_video_layout);
            localSurface = (ECCaptureTextureView) callOutContentView.findViewById(R.id.conversation_connected_video_local_surface);
            smallWindowLayout.setOnTouchListener(new SmallWindowDragListener());
            ((ViewGroup)callOutLayout).addView(callOutContentView);

            // The SDK's GL view crops the remote stream to fill its area. A plain SurfaceView
            // instead gets a fixed 240x320 buffer until onVideoRatioChanged resizes it.
            if (remoteSurface instanceof ECOpenGlView) {
                ((ECOpenGlView) remoteSurface).setAspectMode(ECOpenGlView.AspectMode.CROP);
                ((ECOpenGlView) remoteSurface).setGlType(ECOpenGlView.RenderType.RENDER_REMOTE);
            } else {
                remoteSurface.getHolder().setFixedSize(240, 320);
            }


            // These two handlers are bound only here, so they exist only for video calls.
            videoButton.setOnClickListener(this);
            reverseCameraButton.setOnClickListener(this);
        } else {
            callOutContentView = LayoutInflater.from(this).inflate(R.layout.ui_chat_audio_call_out, null);
            ((ViewGroup)callOutLayout).addView(callOutContentView);
        }
    }

    @Override
    public void onVideoRatioChanged() {
        VideoRatio videoRatio = callSession.getVideoRatio();

        // Applies only to a non-GL remote surface, since the GL view already crops. The video is
        // scaled to cover the screen minus the status bar, and any overflow is centered with
        // negative margins. For example, with a 1080 px width, 1860 px usable height and a 480x640
        // stream, the height at full width is 1440, which is not over 1860. So width =
        // 480*1860/640 = 1395, height = 1860, and each side margin = (1080-1395)/2 = -157.
        if (!(remoteSurface instanceof ECOpenGlView)) {
            if (remoteSurface != null && videoRatio != null) {
                int screenWidth = DensityUtil2.getScreenWidth(this);
                int screenHeight = DensityUtil2.getScreenHeight(this) - DensityUtil2.getStatusBarHeight(this);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) remoteSurface.getLayoutParams();
                // If the stream's height at full screen width is taller than the usable height,
                // the width is pinned and the height overflows. Otherwise the height is pinned and
                // the width overflows. All values use integer arithmetic.
                if (videoRatio.getHeight() * screenWidth / videoRatio.getWidth() > screenHeight) {
                    p.width = screenWidth;
                    p.height = screenWidth * videoRatio.getHeight() / videoRatio.getWidth();
                    p.leftMargin = 0;
                    p.rightMargin = 0;
                    p.topMargin = (screenHeight - p.height) / 2;
                    p.bottomMargin = (screenHeight - p.height) / 2;
                } else {
                    p.width = videoRatio.getWidth() * screenHeight / videoRatio.getHeight();
                    p.height = screenHeight;
                    p.topMargin = 0;
                    p.bottomMargin = 0;
                    p.leftMargin = (screenWidth - p.width) / 2;
                    p.rightMargin = (screenWidth - p.width) / 2;
                }
                remoteSurface.setLayoutParams(p);
            } else {
                // When no ratio is available, the buffer is fixed at 320x480 and the layout is
                // left unchanged.
                remoteSurface.getHolder().setFixedSize(320, 480);
            }
        }
    }

    @Override
    protected void bindListeners() {
        // The buttons come from onContentViewReady, which leaves them null when there is no
        // session, hence the same guard. videoButton and reverseCameraButton are bound in
        // initVideoView instead.
        if (callSession == null) {
            return;
        }
        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        silenceButton.setOnClickListener(this);
        normalCallButton.setOnClickListener(this);
        if (reduceButton != null){
            reduceButton.setOnClickListener(this);
        }

    }

    @Override
    protected void loadData() {
        if (callSession == null) {
            return;
        }

        // Runs before the base loadData. For phone contacts, the session's user name is updated
        // synchronously by then. For account contacts it is updated when the loader calls back.
        refreshCallerInfo();
        super.loadData();

        // CAMERA and RECORD_AUDIO must both be held. If they are, the views are bound at once. If
        // not, a runtime request is made, and the views are bound only in the grant callback, so a
        // denial leaves them unbound.
        boolean hasCameraPermission =
                AndPermission.hasPermissions(ACT_VideoCall.this,
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        if (hasCameraPermission) {
            ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
            if (null != setup) {
                // The camera info query runs before the surfaces are handed over, and its return
                // value is ignored.
                setup.getCameraInfos();
                setup.setNewVideoView(remoteSurface, localSurface);
            }
        } else {
            AndPermission.with(ACT_VideoCall.this)
                    .runtime()
                    .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .onGranted(new Action<List<String>>() {
                        @Override public void onAction(List<String> data) {
                            ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
                            if (null != setup) {
                                setup.getCameraInfos();
                                setup.setNewVideoView(remoteSurface, localSurface);
                            }
                        }
                    }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the local capture view only for VIDEO calls. Any exception it throws is
        // swallowed, so onResume still completes.
        if (callSession != null && callSession.getCallType() == ECVoIPCallManager.CallType.VIDEO) {
            try {
                if (localSurface != null)
                    localSurface.onResume();
            } catch (Exception e) {

            }
        }
    }

    /**
     * load the contact info
     */
    private void refreshCallerInfo() {
        // Contact type 0 means an account contact, resolved through AccountLoader. onPending shows
        // the raw account until onLoaded supplies the real name and avatar. Any other type is
        // looked up among local contacts by call number and display name.
        if (callSession.getContactType() == 0) {
            String account = callSession.getUserAccount();
            AccountLoader<String> loader = new AccountLoader<>(this, account, "");
            loader.load(new AccountLoader.LoadCallback<String>() {
                @Override
                public void onLoaded(ChatContact contact, View anchor, String extra) {
                    // Each resolution path stores the peer as a recent contact. It then writes the
                    // name into the session, the title and every name label, and fills both
                    // avatars when they exist.
                    LastChatContactDao.saveContact(new LastContact(contact));

                    callSession.setUserName(contact.getUserName());
                    titleText.setText(contact.getUserName());

                    callOutInvitationName.setText(contact.getUserName());
                    callInInvitationName.setText(contact.getUserName());

                    if (callOutInvitationName2 != null) {
                        callOutInvitationName2.setText(contact.getUserName());
                    }

                    ImageFillUtils.fillUrlWithName(ACT_VideoCall.this, callInHeadImage,
                        contact.getFaceUrl(), contact.getUserName());

                    if (callOutHeadImage != null) {
                        ImageFillUtils.fillUrlWithName(ACT_VideoCall.this, callOutHeadImage,
                            contact.getFaceUrl(), contact.getUserName());
                    }
                }

                @Override
                public void onPending(String account, View anchor, String extra) {
                    titleText.setText(account);
                    callSession.setUserName(account);

                    callOutInvitationName.setText(account);
                    callInInvitationName.setText(account);
                    if (callOutInvitationName2 != null) {
                        callOutInvitationName2.setText(account);
                    }
                }
            });
        } else {
            String displayName = callSession.getUserName();
            ContactItem person = ContactManager.getInstance().findContact(ACT_VideoCall.this, callSession.getCallNumber(), displayName);
            if (person != null) {
                LastChatContactDao.saveContact(new LastContact(callSession.getCallNumber(), person.getUserName()));

                callSession.setUserName(person.getUserName());
                titleText.setText(person.getUserName());

                callOutInvitationName.setText(person.getUserName());
                callInInvitationName.setText(person.getUserName());

                if (callOutInvitationName2 != null) {
                    callOutInvitationName2.setText(person.getUserName());
                }

                ImageFillUtils.fillUserAvatar(this, callInHeadImage, person);

                if (callOutHeadImage != null) {
                    ImageFillUtils.fillUserAvatar(this, callOutHeadImage, person);
                }
            } else {
                // With no local match, an empty display name falls back to the call number, and
                // the session account is overwritten with the number too.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = callSession.getCallNumber();
                }
                callSession.setUserAccount(callSession.getCallNumber());
                callSession.setUserName(displayName);

                titleText.setText(displayName);
                LastChatContactDao.saveContact(new LastContact(callSession.getCallNumber(), displayName));

                callOutInvitationName.setText(displayName);
                callInInvitationName.setText(displayName);

                if (callOutInvitationName2 != null) {
                    callOutInvitationName2.setText(displayName);
                }

                // A CompositionAvatarView shows the display name as text with its drawable
                // cleared. Any other ImageView gets the default contact head.
                if (callInHeadImage instanceof CompositionAvatarView) {
                    ((CompositionAvatarView) callInHeadImage).setText(displayName);
                    callInHeadImage.setImageDrawable(null);
                } else {
                    callInHeadImage.setImageResource(R.drawable.main_default_contact_head);
                }

                if (callOutHeadImage != null) {
                    if (callOutHeadImage instanceof CompositionAvatarView) {
                        ((CompositionAvatarView) callOutHeadImage).setText(displayName);
                        callOutHeadImage.setImageDrawable(null);
                    } else {
                        callOutHeadImage.setImageResource(R.drawable.main_default_contact_head);
                    }
                }
            }
        }
    }

    @Override
    public void onCallState(final ECVoIPCallManager.ECCallState state) {
        // The base class handles the state first. The view changes below are posted to the UI
        // thread, and the hang-up button is made visible for every state.
        super.onCallState(state);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        setViewVisible(hangUpButton, true);

        // While ringing, all video views stay hidden until the call is answered. The button that
        // falls back to an ordinary phone call is shown only to the caller.
        if (state == ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING) {
            //主叫呼叫中
            if (!callSession.isOutgoing()) {
                //被叫振铃中
                callInLayout.setVisibility(View.VISIBLE);
                callOutLayout.setVisibility(View.GONE);
            } else {
                //主叫振铃中
                callInLayout.setVisibility(View.GONE);
                callOutLayout.setVisibility(View.VISIBLE);
            }
            setViewVisible(smallWindowLayout, false);
            setViewVisible(localSurface, false);
            setViewVisible(remoteSurface, false);

            setViewVisible(callOutHeadImage, true);
            setViewVisible(normalCallButton, callSession.isOutgoing());

            // A ringing video call shows the second name label and the status text and hides the
            // control rows. A ringing voice call does the opposite.
            if (callSession.getCallType() == ECVoIPCallManager.CallType.VIDEO) {
                setViewVisible(callInDurationText, false);
                setViewVisible(callOutInvitationName, false);
                setViewVisible(handsFreeLayout, false);
                setViewVisible(silenceLayout, false);
                setViewVisible(videoLayout, false);
                setViewVisible(reverseLayout, false);

                setViewVisible(callOutInvitationName2, true);
                setViewVisible(callOutStatusText, true);
            } else {
                setViewVisible(callInDurationText, true);
                setViewVisible(callOutInvitationName, true);
                setViewVisible(handsFreeLayout, true);
                setViewVisible(silenceLayout, true);
                setViewVisible(videoLayout, true);
                setViewVisible(reverseLayout, true);

                setViewVisible(callOutInvitationName2, false);
                setViewVisible(callOutStatusText, false);
            }


        } else if (state == ECVoIPCallManager.ECCallState.ECCALL_ALERTING) {
            //被叫振铃中
        } else if (state == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED) {
            // Once answered, the call-out panel replaces the incoming one and all control rows
            // appear. For video, the avatar header gives way to the preview frame and both
            // surfaces. The ordinary-call button is hidden.
            callInLayout.setVisibility(View.GONE);
            callOutLayout.setVisibility(View.VISIBLE);

            setViewVisible(handsFreeLayout, true);
            setViewVisible(silenceLayout, true);
            setViewVisible(videoLayout, true);
            setViewVisible(reverseLayout, true);

            if (callSession.getCallType() == ECVoIPCallManager.CallType.VIDEO) {
                setViewVisible(callOutHeadImage, false);
                setViewVisible(callOutInvitationName2, false);
                setViewVisible(callOutStatusText, false);


                setViewVisible(smallWindowLayout, true);
                setViewVisible(localSurface, true);
                setViewVisible(remoteSurface, true);

                setViewVisible(callInDurationText, true);
                setViewVisible(callOutInvitationName, true);
            }

            setViewVisible(normalCallButton, false);

        } else if (state == ECVoIPCallManager.ECCallState.ECCALL_PAUSED) {

        } else if (state == ECVoIPCallManager.ECCallState.ECCALL_PAUSED_BY_REMOTE) {

        } else if (state == ECVoIPCallManager.ECCallState.ECCALL_RELEASED) {

        } else if (state == ECVoIPCallManager.ECCallState.ECCALL_FAILED) {
            // After a failure, the ordinary-call button is shown again for the caller only.
            setViewVisible(normalCallButton, callSession.isOutgoing());
        }

        // After every state, the status labels are refreshed on the main thread, posting again
        // only if this code is not already on it.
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

    /**
     * Dispatches by view identity, and each branch reports an analytics event with its own label.
     */
    @Override public void onClick(View v) {
        if (v == reduceButton) {
            onBackPressed();
            LifecycleTracker.reportEvent("点击缩小", "");
        } else if (v == hangUpButton) {
            callSession.hangUp();
            LifecycleTracker.reportEvent("点击挂断", "");
        } else if (v == handsFreeButton) {
            // Speaker and mute toggle only when the call service is bound, but the event is
            // reported either way.
            if (callService != null) {
                callService.toggleSpeaker();
            }
            LifecycleTracker.reportEvent("点击免提", "");
        } else if (v == silenceButton) {
            if (callService != null) {
                callService.toggleMute();
            }
            LifecycleTracker.reportEvent("点击静音", "");
        } else if (v == rejectButton) {
            // Rejecting ends the session through onCallFailed, the same path the accept dialog's
            // cancel uses.
            callSession.onCallFailed();
            LifecycleTracker.reportEvent("点击拒绝", "");
        } else if (v == acceptButton) {
            // Accepting goes through a confirmation dialog first. On confirm, the camera
            // permission is checked before audio, and a toast names the first one missing. The
            // call is accepted only when both are held.
            ACT_DoudouPhone.showConfirmDialog(ACT_VideoCall.this,
                    getResources().getString(R.string.doudouphone_call_p2p_net), true, new ACT_DoudouPhone.ConfirmCallback() {
                        @Override public void onConfirm() {
                            if (AndPermission.hasPermissions(ACT_VideoCall.this, Manifest.permission.CAMERA)) {
                                if (AndPermission.hasPermissions(ACT_VideoCall.this, Manifest.permission.RECORD_AUDIO)) {
                                    callSession.acceptCall();
                                    LifecycleTracker.reportEvent("点击接受", "");
                                } else {
                                    ToastHelper.getInstance().show(getString(R.string.permission_miss_audiopermisson));
                                }
                            } else {
                                ToastHelper.getInstance().show(getString(R.string.permission_miss_camarapermisson));
                            }
                        }

                        @Override public void onCancel() {
                            callSession.onCallFailed();
                            LifecycleTracker.reportEvent("点击拒绝", "");
                        }
                    });
        } else if (reverseCameraButton == v) {
            // Camera switching is a no-op for voice calls, where localSurface is null. The event
            // is still reported.
            if (localSurface != null)
                localSurface.switchCamera();
            LifecycleTracker.reportEvent("点击翻转", "");
        } else if (videoButton == v) {
            toggleVideo();
            LifecycleTracker.reportEvent("点击视频", "");
        } else if (v == normalCallButton) {
            // After confirmation and a CALL_PHONE grant, an ordinary phone call is placed instead
            // of the VoIP one. Account contacts are fetched first and dialed with callPhoneUser,
            // and others are dialed directly by name and number. The VoIP session is hung up only
            // when CallHelper reports it has finished. Cancelling leaves the current call
            // untouched.
            ACT_DoudouPhone.showConfirmDialog(ACT_VideoCall.this,
                getResources().getString(R.string.doudouphone_call_p2p_normal), false,
                new ACT_DoudouPhone.ConfirmCallback() {
                    @Override public void onConfirm() {
                        AndPermission.with(ACT_VideoCall.this)
                                .runtime()
                                .permission(Manifest.permission.CALL_PHONE)
                                .onGranted(new Action<List<String>>() {
                                    @Override public void onAction(List<String> data) {
                                        if (callSession.getContactType() == 0) {
                                            String account = callSession.getUserAccount();

                                            UserInfoLoader.getInstance().fetchUserInfo(ACT_VideoCall.this, account,
                                                    new UserInfoLoader.UserInfoListener() {
                                                        @Override
                                                        public void onUserInfoLoaded(ChatContact contact) {
                                                            CallHelper callHelper = new CallHelper();
                                                            callHelper.callPhoneUser(ACT_VideoCall.this, false, contact,
                                                                    new CallHelper.OnCallFinishedListener() {
                                                                        @Override
                                                                        public void onFinished() {
                                                                            callSession.hangUp();
                                                                            LifecycleTracker.reportEvent("点击拨打普通电话", "");
                                                                        }
                                                                    });
                                                        }
                                                    });
                                        } else {
                                            CallHelper callHelper = new CallHelper();
                                            callHelper.callDirectWithFlag(ACT_VideoCall.this, false, callSession.getUserName(),
                                                    callSession.getCallNumber(), new CallHelper.OnCallFinishedListener() {
                                                        @Override
                                                        public void onFinished() {
                                                            callSession.hangUp();
                                                            LifecycleTracker.reportEvent("点击拨打普通电话", "");
                                                        }
                                                    });
                                        }
                                    }
                                })
                                .start();
                    }

                    @Override public void onCancel() {
                        // do nothing
                    }
                });
        }
    }

    /**
     * Syncs the speaker and mute icons with the call service. Video and voice calls use different
     * speaker drawables, and without a service both icons show the off state.
     */
    @Override
    public void onCallResumed() {
        super.onCallResumed();
        if (callService != null) {
            if (callSession.getCallType() == ECVoIPCallManager.CallType.VIDEO) {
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

            if (!callService.isMuted()) {
                silenceButton.setImageResource(R.drawable.conf_voice_normal);
            } else {
                silenceButton.setImageResource(R.drawable.conf_voice_disable);
            }
        } else {
            if (callSession.getCallType() == ECVoIPCallManager.CallType.VIDEO) {
                handsFreeButton.setImageResource(R.drawable.call_handfree);
            } else {
                handsFreeButton.setImageResource(R.drawable.conf_hf_disable);
            }
            silenceButton.setImageResource(R.drawable.conf_voice_disable);
        }
    }

    /**
     * Changes only the local preview and the button icon. The remote surface is unaffected. When
     * the preview is shown again, the local capture view is resumed for VIDEO calls, and any
     * exception from it is swallowed.
     */
    protected void toggleVideo() {
        videoShown = !videoShown;

        if (videoShown) {
            videoButton.setImageResource(R.drawable.call_video);
            setViewVisible(smallWindowLayout, true);
            setViewVisible(localSurface, true);
            if (callSession.getCallType() == ECVoIPCallManager.CallType.VIDEO) {
                try {
                    if (localSurface != null) {
                        localSurface.onResume();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            videoButton.setImageResource(R.drawable.call_video_disable);
            setViewVisible(smallWindowLayout, false);
            setViewVisible(localSurface, false);
        }
    }

    @Override
    public void onCallUpdated() {
        // The session supplies the text, and it is copied into both the incoming and outgoing
        // status labels, each null-checked since either may be missing.
        String callTime = callSession.getStatusText(this);
        if (callInDurationText != null) {
            callInDurationText.setText(callTime);
        }
        if (callOutStatusText != null) {
            callOutStatusText.setText(callTime);
        }
    }
}
