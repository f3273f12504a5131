/*
 * Runs the client side of conference meetings: it builds meeting objects, creates, edits, deletes
 * and queries them through named server requests, and enters them either through the server's
 * phone-join request or through the SDK's meeting manager. Creating a meeting passes through
 * createMeeting, createInstantMeeting, createMeetingInternal and createMeetingOnServer. On that
 * path members are copied and sorted, runtime permissions are requested, call and login state are
 * checked, the create request is sent, and an instant meeting is then entered through joinMeeting.
 * Server replies are parsed into an item whose id "0" means success and, for create and modify,
 * "2" means a phone conflict. Results go back through small callback types: CreateCallback,
 * EnterListener, KickListener, DeleteListener, QueryStateListener and InviteListener. A single
 * shared instance also holds the SDK meeting listener, which forwards video-ratio, voice and video
 * meeting events to CallMeetingManager.
 */
package com.im.message;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_MeetingVideo;
import com.evdalix.ekinglink.activity.ACT_MeetingVoice;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.AudioFocusManager;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.meeting.data.Account;
import com.evdalix.ekinglink.meeting.data.MeetingItem;
import com.evdalix.ekinglink.meeting.data.MemberNameResolver;
import com.evdalix.ekinglink.meeting.data.NamedItem;
import com.evdalix.ekinglink.meeting.parser.MeetingIdParser;
import com.evdalix.ekinglink.meeting.parser.MeetingResultParser;
import com.evdalix.ekinglink.meeting.parser.MeetingStateParser;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.im.cache.ImConfig;
import com.im.dao.CallMeetingManager;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECMeetingManager.ECMeetingType;
import com.yuntongxun.ecsdk.ECMeetingManager.OnCreateOrJoinMeetingListener;
import com.yuntongxun.ecsdk.ECMeetingManager.OnQueryMeetingMembersListener;
import com.yuntongxun.ecsdk.ECMeetingManager.OnRemoveMemberFromMeetingListener;
import com.yuntongxun.ecsdk.OnMeetingListener;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MeetingManager {

    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static MeetingManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MeetingManager getInstance() {
        if (instance == null) {
            instance = new MeetingManager();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private MeetingManager() {}

    /**
     * Forwards SDK meeting events to CallMeetingManager. Intercom messages are only logged, and
     * permission events are ignored.
     */
    private OnMeetingListener meetingListener = new OnMeetingListener() {
        @Override public void onVideoRatioChanged(VideoRatio videoRatio) {
            Logger2.debug(videoRatio + "");
            CallMeetingManager.getInstance().onEventVideoRatioChanged(videoRatio);
        }

        @Override public void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg interPhoneMeetingMsg) {
            Logger2.debug(interPhoneMeetingMsg + "");
        }

        @Override public void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg voiceMeetingMsg) {
            Logger2.debug(voiceMeetingMsg + "");
            CallMeetingManager.getInstance().onEventReceiveVoiceMeetingMsg(voiceMeetingMsg);
        }

        @Override public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg videoMeetingMsg) {
            Logger2.debug(videoMeetingMsg + "");
            CallMeetingManager.getInstance().onEventReceiveVideoMeetingMsg(videoMeetingMsg);
        }

        @Override public void onMeetingPermission(String account) {

        }
    };

    /**
     * Returns the same listener object on every call, so every caller sees one shared event
     * handler.
     */
    public OnMeetingListener getMeetingListener() {
        return meetingListener;
    }

    // 创建即时会议
    public void createMeeting(final Context context, String title, String desp, final ECMeetingType meetingType, final String externalXml, final List<EKMeetMember> memberList, CreateCallback callback) {
        // The empty group id is sent as MtGroupID.
        createInstantMeeting(context, title, desp, meetingType, "", externalXml, memberList, callback);
    }

    //创建即时会议
    public void createInstantMeeting(final Context context, String title, String desp, final ECMeetingType meetingType, String groupId, final String externalXml, final List<EKMeetMember> memberList, CreateCallback callback) {
        // An instant meeting uses the current time for both start and end. The two clock reads are
        // separate, so end can be a millisecond later than start but never earlier.
        createMeetingInternal(context, title, desp, meetingType, System.currentTimeMillis(), System.currentTimeMillis(), true, groupId, externalXml, memberList, callback);
    }

    /**
     * Builds an outgoing meeting from the arguments, then either creates it on the server directly
     * or first asks for the runtime permissions the meeting type needs. Results reach the caller
     * only through the callback.
     */
    private void createMeetingInternal(final Context context, String title, String desp, final ECMeetingType meetingType, long startTime, long endTime, boolean isInstant, String groupId, final String externalXml, final List<EKMeetMember> memberList, final CreateCallback callback) {
        // The type and the instant flag are fixed here. Later checks such as isInstant and
        // isVoiceOnly read them back from this object.
        final EKMeeting meeting = EKMeeting.createOutgoingMeeting(meetingType, isInstant);
        meeting.setTitle(title);
        meeting.setDescription(desp);
        meeting.setStartTime(startTime);
        meeting.setEndTime(endTime);
        meeting.setGroupId(groupId);
        // externalXml is sent as ExternalXml.
        meeting.setExternalXml(externalXml);
        // A null or empty list leaves the members that createOutgoingMeeting set up untouched.
        // Only a non-empty list replaces them.
        if (memberList != null && memberList.size() > 0) {
            meeting.getMembers().clear();
            for (EKMeetMember m : memberList) {
                // Each member is copied before reset is applied, so reset runs on the new object
                // and not on the element in the caller's list.
                EKMeetMember meetMember = new EKMeetMember(m);
                meetMember.reset();
                meeting.getMembers().add(meetMember);
            }
            // The current user is ensured as sponsor after the copies are added, so the sort below
            // also places that self member.
            meeting.ensureSelfMember(ECMeetingMember.Type.SPONSOR);
            Collections.sort(meeting.getMembers(), new MemberNameResolver.StatusComparator());
        }

        // Permission prompts need an Activity. With any other context the method returns here
        // without creating anything and without calling the callback.
        if (!(context instanceof Activity)) {
            return;
        }

        // An instant video meeting needs both camera and microphone, so both permissions are
        // requested before anything is sent to the server.
        if (meeting.isInstant() && meetingType == ECMeetingType.MEETING_MULTI_VIDEO) {
            AndPermission.with(context).runtime().permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissionList) {
                    // The grant callback checks each permission again and reports the camera
                    // first. With the camera missing the camera message is sent even if audio is
                    // also missing.
                    if (AndPermission.hasPermissions(context, Manifest.permission.CAMERA)) {
                        if (AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                            createMeetingOnServer(context, meeting, ImConfig.getAppContext().getString(R.string.conference_create_fail), callback);
                        } else {
                            if (callback != null) callback.onFailure(null, context.getString(R.string.permission_miss_audiopermisson));
                        }
                    } else {
                        if (callback != null) callback.onFailure(null, context.getString(R.string.permission_miss_camarapermisson));
                    }
                }
            }).onDenied(new Action<List<String>>() {
                // On denial, the camera is checked first and then audio. If both turn out to be
                // held, no callback method is invoked.
                @Override
                public void onAction(List<String> permissionList) {
                    if (AndPermission.hasPermissions(context, Manifest.permission.CAMERA)) {
                        if (!AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                            if (callback != null) callback.onFailure(null, context.getString(R.string.permission_miss_audiopermisson));
                        }
                    } else {
                        if (callback != null) callback.onFailure(null, context.getString(R.string.permission_miss_camarapermisson));
                    }
                }
            }).start();
        } else if (meeting.isInstant() && (meetingType == ECMeetingType.MEETING_MULTI_VIDEO || meetingType == ECMeetingType.MEETING_MULTI_VOICE && !meeting.isVoiceOnly())) {
            AndPermission.with(context).runtime().permission(Manifest.permission.RECORD_AUDIO).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissionList) {
                    // The create request is sent only once the microphone is actually held.
                    // Otherwise the audio-missing message is reported.
                    if (AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                        createMeetingOnServer(context, meeting, ImConfig.getAppContext().getString(R.string.conference_create_fail), callback);
                    } else {
                        if (callback != null) callback.onFailure(null, context.getString(R.string.permission_miss_audiopermisson));
                    }
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissionList) {
                    // A denial is reported only when the microphone is still not held.
                    if (!AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                        if (callback != null) callback.onFailure(null, context.getString(R.string.permission_miss_audiopermisson));
                    }
                }
            }).start();
        } else {
            // Scheduled meetings and instant voice-only meetings go straight to the server with no
            // permission prompt.
            createMeetingOnServer(context, meeting, ImConfig.getAppContext().getString(R.string.conference_create_fail), callback);
        }
    }

    /**
     * 校验通话与登录状态后在服务器创建会议，即时会议创建成功后直接加入
     */
    public void createMeetingOnServer(final Context context, final EKMeeting meeting, final String defaultError, final CreateCallback callback) {
        // Only instant meetings are blocked by a running system call or an in-app call, because
        // only they are entered right away. The system call is checked first, so it takes priority
        // in the message shown.
        if (meeting.isInstant()) {
            if (VoipCallManager.getInstance().isSystemCallActive()) {
                ToastHelper.getInstance().show(context.getString(R.string.lab_system_calling));
                if (callback != null)
                    callback.onFailure(null, context.getString(R.string.lab_system_calling));
                return;
            }
            if (VoipCallManager.getInstance().isInCall()) {
                ToastHelper.getInstance().show(context.getString(R.string.lab_calling));
                if (callback != null)
                    callback.onFailure(null, context.getString(R.string.lab_calling));
                return;
            }
        }
        // When the IM connection is down, only a toast is shown. The callback gets neither onStart
        // nor onFailure on this path.
        if (!LoginState.isImConnected()) {
            ToastHelper.getInstance().show(context.getString(R.string.common_loginstatu_error));
            return;
        }

        // A voice meeting needs the current user's mobile number, and an empty number stops
        // creation with both a toast and a failure callback.
        if (meeting.getMeetingType() == ECMeetingType.MEETING_MULTI_VOICE && TextUtils.isEmpty(UserSession.getUserDetail().getMobile())) {
            ToastHelper.getInstance().show(context.getString(R.string.meeting_cur_user_phone_null));
            if (callback != null) callback.onFailure(null, context.getString(R.string.meeting_cur_user_phone_null));
            return;
        }

        // 开始创建会议
        if (callback != null) {
            // onStart fires only after every precheck has passed, so a caller that sees onStart
            // will always get a later onSuccess or onFailure from the request below.
            callback.onStart();
        }

        // 调用服务端接口，获取会议ID
        StringBuilder sb = new StringBuilder();
        // Members are sent as one MemberList element built from each member's own XML, in the
        // sorted order set up in createMeetingInternal.
        sb.append("<MemberList>");
        for (EKMeetMember member : meeting.getMembers()) {
            sb.append(member.toXml());
        }
        sb.append("</MemberList>");

        String mtType;
        // The server type code is "1" for multi-voice. Every other SDK type, video included, is
        // sent as "2".
        if (meeting.getMeetingType() == ECMeetingType.MEETING_MULTI_VOICE) {
            mtType = "1";
        } else {
            mtType = "2";
        }

        // A new formatter is made on each call and uses the device's default time zone. Start and
        // end go out as text such as 2000-01-01 09:30:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // names and values are parallel arrays matched by position. For example, the eighth name
        // MemberXml pairs with the CDATA-wrapped member list, and the ninth, MtGroupID, pairs with
        // the unwrapped group id.
        String[] names = {"MtType", "MtCreator", "MtTitle", "MtDetail", "StartTime", "EndTime", "IsImmediate", "MemberXml", "MtGroupID", "ExternalXml"};
        String[] values = {
                mtType, UserSession.getCurrentUserAccount(), DeviceUtils.wrapCdata(meeting.getDisplayTitle()), DeviceUtils.wrapCdata(meeting.getDescription()),
                df.format(new Date(meeting.getStartTime())), df.format(new Date(meeting.getEndTime())),
                meeting.getInstantFlag(), DeviceUtils.wrapCdata(sb.toString()), meeting.getGroupId(),
                DeviceUtils.wrapCdata(meeting.getExternalXml())};
        NetRequest.create("CreateIncomingMeetingV11").addParams(names, values).execute(context, false, new MessageListener() {
            public void onMessage(String message) {
                // An empty reply is treated like an error reply and reports defaultError.
                if (!TextUtils.isEmpty(message)) {
                    MeetingIdParser idParser = new MeetingIdParser(context, new SoapRequest());
                    idParser.parse(message);
                    final Account account = idParser.current;
                    // Id "0" means the server created the meeting. The parsed value becomes the
                    // SDK conference id and the label becomes the server meeting id, which later
                    // requests such as joinMeeting compare and send.
                    if (account != null && account.getId().equals("0")) {
                        meeting.setConfId(account.getValue());
                        meeting.setMeetingId(account.getLabel());
                        if (meeting.isInstant()) {
                            // An instant meeting can only be entered with a conference id. If the
                            // server returns an empty one, creation is reported as failed even
                            // though id "0" was received.
                            if (TextUtils.isEmpty(meeting.getConfId())) {
                                if (callback != null) callback.onFailure(null, defaultError);
                            } else {
                                if (callback != null) callback.onProgress();
                                // isRefresh is false here, so joinMeeting takes its direct path. A
                                // voice-only meeting starts locally, and any other meeting joins
                                // through the SDK using the conference id set above.
                                joinMeeting(context, meeting, false, new EnterListener() {
                                    @Override
                                    public void onEnterSuccess(EKMeeting enteredMeeting, Intent intent) {
                                        // onSuccess is sent before audio focus is requested and
                                        // before navigation. handleIntent then lets the caller
                                        // take the intent; only if it returns false, or there is
                                        // no callback, does this code start the activity.
                                        if (callback != null) callback.onSuccess(meeting);
                                        AudioFocusManager.getInstance().requestFocus(ImConfig.getAppContext());
                                        if (callback == null || !callback.handleIntent(intent)) {
                                            if (intent != null)
                                                com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
                                        }
                                    }

                                    @Override
                                    public void onEnterFailure(ECError error, String errorMsg) {
                                        if (callback != null) callback.onFailure(error, errorMsg);
                                    }
                                });
                            }
                        } else {
                            if (callback != null) callback.onSuccess(meeting);
                        }
                    } else if (account != null && account.getId().equals("2")) {
                        if (callback != null) {
                            if (meeting.isInstant()) {
                                callback.onFailure(null, ImConfig.getAppContext().getString(R.string.mt_create_fail_samenphone, account.getTitle()));
                            } else {
                                callback.onFailure(null, ImConfig.getAppContext().getString(R.string.mt_schedule_fail_samenphone, account.getTitle()));
                            }
                        }
                    } else {
                        if (callback != null) callback.onFailure(null, defaultError);
                    }
                } else {
                    if (callback != null) callback.onFailure(null, defaultError);
                }
            }

            @Override
            public void onEvent(String status, String message, String errorMsg) {
                // A transport-level failure is reported with defaultError. The status and server
                // messages are not passed on.
                if (callback != null) callback.onFailure(null, defaultError);
            }
        });
    }

    /**
     * Call order is onStart, then for an instant meeting onProgress once the server has returned a
     * conference id, then onSuccess or onFailure. If handleIntent is not overridden it returns
     * false, and the manager then starts the meeting screen itself.
     */
    public abstract static class CreateCallback {
        public abstract void onStart();
        public abstract void onProgress();
        public abstract void onSuccess(EKMeeting meeting);
        public abstract void onFailure(ECError error, String errorMsg);
        public boolean handleIntent(Intent intent) { return false; }
    }

    /**
     * Sends the edited meeting to the server under its existing meeting id. Unlike creation there
     * are no call, login or permission checks, and onStart fires right away.
     */
    public void modifyMeeting(final Context context, final EKMeeting meeting, final CreateCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<MemberList>");
        for (EKMeetMember member : meeting.getMembers()) {
            sb.append(member.toXml());
        }
        sb.append("</MemberList>");

        String mtType;
        if (meeting.getMeetingType() == ECMeetingType.MEETING_MULTI_VOICE) {
            mtType = "1";
        } else {
            mtType = "2";
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Unlike creation this sends MtId and no creator, group id or external XML. The type, time
        // and member fields are encoded the same way as in createMeetingOnServer.
        String[] names = {"MtId", "MtType", "MtTitle", "MtDetail", "StartTime", "EndTime", "IsImmediate", "MemberXml"};
        String[] values = {
                meeting.getMeetingId(), mtType, DeviceUtils.wrapCdata(meeting.getDisplayTitle()), DeviceUtils.wrapCdata(meeting.getDescription()),
                df.format(new Date(meeting.getStartTime())), df.format(new Date(meeting.getEndTime())),
                meeting.getInstantFlag(), DeviceUtils.wrapCdata(sb.toString())};
        NetRequest.create("ModifyIncomingMeeting").addParams(names, values).execute(context, false, new MessageListener() {
            public void onMessage(String message) {
                if (!TextUtils.isEmpty(message)) {
                    MeetingResultParser idParser = new MeetingResultParser(context, new SoapRequest());
                    idParser.parse(message);
                    NamedItem item = idParser.current;
                    // Id "0" means the edit was saved. Id "2" is a phone conflict shown with the
                    // parsed title, and anything else, an empty reply included, gives the generic
                    // edit-failure message.
                    if (item != null && item.getId().equals("0")) {
                        if (callback != null) callback.onSuccess(meeting);
                    } else if (item != null && item.getId().equals("2")) {
                        if (callback != null) {
                            callback.onFailure(null, ImConfig.getAppContext().getString(R.string.mt_edit_fail_samenphone, item.getTitle()));
                        }
                    } else {

                        if (callback != null) {
                            callback.onFailure(null, ImConfig.getAppContext().getString(R.string.mt_edit_fail));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(null, ImConfig.getAppContext().getString(R.string.mt_edit_fail));
                    }
                }
            }

            @Override
            public void onEvent(String status, String message, String errorMsg) {
                if (callback != null) callback.onFailure(null, ImConfig.getAppContext().getString(R.string.mt_edit_fail));
            }
        });
    }

    /**
     * Result of joinMeeting. On success the intent is a ready-built meeting screen intent for the
     * caller to start.
     */
    public interface EnterListener {
        void onEnterSuccess(EKMeeting meeting, Intent intent);
        void onEnterFailure(ECError error, String errorMsg);
    }


    // 加入会议
    public void joinMeeting(final Context context, final EKMeeting meeting, boolean isRefresh, final EnterListener listener) {
        // If the latest meeting held by CallMeetingManager has the same server meeting id, nothing
        // is sent. The existing meeting screen is brought back instead.
        EKMeeting current = CallMeetingManager.getInstance().getLatestMeeting();
        if (current != null && current.getMeetingId().equals(meeting.getMeetingId())) {
            Intent intent = ActivityNavigator.buildMeetingIntent(context, meeting);
            // FLAG_ACTIVITY_REORDER_TO_FRONT is added only when the matching voice or video screen
            // is already on the activity stack, so the running screen is reused rather than
            // stacked again.
            if (current.getMeetingType() == ECMeetingType.MEETING_MULTI_VOICE && ActivityStack.getInstance().hasActivity(ACT_MeetingVoice.class)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            if (current.getMeetingType() == ECMeetingType.MEETING_MULTI_VIDEO && ActivityStack.getInstance().hasActivity(ACT_MeetingVideo.class)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            if (listener != null) {
                listener.onEnterSuccess(meeting, intent);
            }
            return;
        }

        // A voice-only meeting is entered as a phone-based meeting. It never calls the SDK join,
        // and only the in-app call check applies before the branch on isRefresh.
        if (meeting.isVoiceOnly()) {
            if (VoipCallManager.getInstance().isInCall()) {
                listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.meeting_lab_calling));
            } else {
                // With isRefresh, a mobile number is needed first. The creator then starts the
                // meeting locally, and anyone else must register with the server.
                if (isRefresh) {
                    if (TextUtils.isEmpty(UserSession.getUserDetail().getMobile())) {
                        ToastHelper.getInstance().show(MainApplication.getInstance().getString(R.string.meeting_cur_user_phone_null));
                        if (listener != null)
                            listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.meeting_cur_user_phone_null));
                        return;
                    }
                    // The creator only needs an IM connection. The meeting is started in
                    // CallMeetingManager before the listener gets the screen intent.
                    if (meeting.isCreator()) {
                        if (!LoginState.isImConnected()) {
                            listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.common_loginstatu_error));
                            return;
                        }
                        CallMeetingManager.getInstance().startMeeting(meeting);
                        if (listener != null)
                            listener.onEnterSuccess(meeting, ActivityNavigator.buildMeetingIntent(context, meeting));
                    } else {
                        // A non-creator is blocked by an active system call. The meeting is
                        // refreshed before the join request is built from the current user's
                        // account, phone and name.
                        if (VoipCallManager.getInstance().isSystemCallActive()) {
                            listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.meeting_lab_system_calling));
                            return;
                        }
                        meeting.refresh();
                        final String account = UserSession.getCurrentUserAccount();
                        final String phone = UserSession.getUserDetail().getMobile();
                        final String name = UserSession.getUserName();
                        String[] names = {"MtId", "MemberXml"};
                        // The member is sent with MemberType 1. Account, phone and name are joined
                        // into the XML as they are, and the whole list is CDATA-wrapped.
                        String[] values = {meeting.getMeetingId(), DeviceUtils.wrapCdata(
                                ("<MemberList><MemberInfo><MemberAccount>" + account + "</MemberAccount>"
                                        + "<MemberPhone>" + phone + "</MemberPhone>"
                                        + "<MemberType>" + 1 + "</MemberType>"
                                        + "<MemberName>" + name
                                        + "</MemberName></MemberInfo></MemberList>"))};

                        NetRequest.create("JoinInIncomingMeeting").addParams(names, values).execute(MainApplication.getInstance(), false, new MessageListener() {
                            public void onMessage(String message) {
                                if (!TextUtils.isEmpty(message)) {
                                    MeetingResultParser idParser = new MeetingResultParser(MainApplication.getInstance(), new SoapRequest());
                                    idParser.parse(message);
                                    final NamedItem item = idParser.current;
                                    // On id "0" the listener gets the meeting screen intent. This
                                    // path does not call startMeeting, unlike the other success
                                    // paths here. A failing reply with a non-empty title shows
                                    // that title as the error.
                                    if (item != null && item.getId().equals("0")) {
                                        if (listener != null)
                                            listener.onEnterSuccess(meeting, ActivityNavigator.buildMeetingIntent(context, meeting));
                                    } else if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                                        if (listener != null) listener.onEnterFailure(null, item.getTitle());
                                    } else {
                                        if (listener != null)
                                            listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.mt_join_fail));
                                    }
                                } else {
                                    if (listener != null)
                                        listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.mt_join_fail));
                                }
                            }

                            @Override
                            public void onEvent(String status, String message, String errorMsg) {
                                if (listener != null) listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.mt_join_fail));
                            }
                        });
                    }
                } else {
                    // Without isRefresh, a voice-only meeting just checks the IM connection and
                    // starts locally, with no server request.
                    if (!LoginState.isImConnected()) {
                        listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.common_loginstatu_error));
                        return;
                    }
                    CallMeetingManager.getInstance().startMeeting(meeting);
                    if (listener != null) listener.onEnterSuccess(meeting, ActivityNavigator.buildMeetingIntent(context, meeting));
                }
            }
        } else {
            // The SDK path checks, in order, for a system call, then an in-app call, then the IM
            // connection. Only the first check that fails is reported.
            if (VoipCallManager.getInstance().isSystemCallActive()) {
                listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.meeting_lab_system_calling));
                return;
            }
            if (VoipCallManager.getInstance().isInCall()) {
                listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.meeting_lab_calling));
                return;
            }
            if (!LoginState.isImConnected()) {
                listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.common_loginstatu_error));
                return;
            }
            final ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
            if (meetingManager != null) {
                // Joins by the SDK conference id and meeting type, with an empty string as the
                // second argument.
                meetingManager.joinMeetingByType(meeting.getConfId(), "", meeting.getMeetingType(), new OnCreateOrJoinMeetingListener() {
                    @Override
                    public void onCreateOrJoinMeeting(ECError error, String errorMsg) {
                        // Only error code 200 counts as joined. startMeeting runs before
                        // onEnterSuccess, so CallMeetingManager already holds the meeting when the
                        // caller starts the screen.
                        if (error.errorCode == 200) {
                            CallMeetingManager.getInstance().startMeeting(meeting);
                            if (listener != null) listener.onEnterSuccess(meeting, ActivityNavigator.buildMeetingIntent(context, meeting));
                        } else {
                            if (listener != null) listener.onEnterFailure(error, MainApplication.getInstance().getString(R.string.mt_join_fail));
                        }
                    }
                });
            } else {
                // With no SDK meeting manager available, entry is reported as a plain join
                // failure.
                if (listener != null) listener.onEnterFailure(null, MainApplication.getInstance().getString(R.string.mt_join_fail));
            }
        }
    }

    /**
     * Passes the query through to the SDK. If the SDK manager is not available, the listener is
     * never called.
     */
    public void queryMeetingMembers(String meetingId, ECMeetingType meetingType, final OnQueryMeetingMembersListener listener) {
        ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
        if (null != meetingManager) {
            meetingManager.queryMeetingMembersByType(meetingId, meetingType, new OnQueryMeetingMembersListener() {
                @Override
                public void onQueryMeetingMembers(ECError error, List members) {
                    if (listener != null) listener.onQueryMeetingMembers(error, members);
                }
            });
        }
    }

    /**
     * Publishes the local camera frame in the given video meeting. As with the other SDK helpers,
     * a missing manager means no callback.
     */
    public void publishSelfVideoFrame(String meetingId, final ECMeetingManager.OnSelfVideoFrameChangedListener listener) {
        ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
        if (null != meetingManager) {
            meetingManager.publishSelfVideoFrameInVideoMeeting(meetingId, new ECMeetingManager.OnSelfVideoFrameChangedListener() {
                public void onSelfVideoFrameChanged(boolean result, ECError error) {
                    if (listener != null) listener.onSelfVideoFrameChanged(result, error);
                }
            });
        }
    }

    /**
     * Asks the SDK to render a member's video into the given surface, with an empty string as the
     * second argument. Both the request and its result code are logged before the result is
     * forwarded.
     */
    public void requestMemberVideo(String meetingId, String voipAccount, SurfaceView surfaceView, String removeView, int mode, final ECMeetingManager.OnMemberVideoFrameChangedListener listener) {
        Logger2.error("requestMemberVideoInVideoMeeting begin" + voipAccount + "----" + surfaceView);
        ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
        if (null != meetingManager) {
            meetingManager.requestMemberVideoInVideoMeeting(meetingId, "", voipAccount, surfaceView, removeView, mode, new ECMeetingManager.OnMemberVideoFrameChangedListener() {
                public void onMemberVideoFrameChanged(boolean result, ECError error, String voipAccount, String currentUseSdkServer) {
                    Logger2.error("requestMemberVideoInVideoMeeting" + error.errorCode + "----" + currentUseSdkServer);
                    if (listener != null) listener.onMemberVideoFrameChanged(result, error, voipAccount, currentUseSdkServer);
                }
            });
        }
    }

    /**
     * Stops receiving a member's video. The result is only logged, and no caller is notified.
     */
    public void cancelMemberVideoRequest(String meetingId, String voipAccount) {
        Logger2.error("cancelRequestMemberVideoInVideoMeeting begin" + voipAccount);
        ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
        if (null != meetingManager) {
            meetingManager.cancelRequestMemberVideoInVideoMeeting(meetingId, "", voipAccount, new ECMeetingManager.OnMemberVideoFrameChangedListener() {
                public void onMemberVideoFrameChanged(boolean result, ECError error, String voipAccount, String currentUseSdkServer) {
                    Logger2.error("cancelRequestMemberVideoInVideoMeeting" + error.errorCode);
                }
            });
        }
    }

    /**
     * Removes a member through the server rather than the SDK, with IsQuit "0" and the current
     * user as operator. Only id "0" counts as success; every other outcome gives the generic
     * kick-out failure.
     */
    public void kickMember(String meetingId, final ECMeetingType meetingType, EKMeetMember member, final KickListener listener) {
        String memberXml = member.toXml();
        String[] names = {"MtId", "IsQuit", "MemberXml", "OpAccount"};
        String[] values = {meetingId, "0", DeviceUtils.wrapCdata("<MemberList>" + memberXml + "</MemberList>"), UserSession.getCurrentUserAccount()};
        NetRequest.create("KickMtMembersOut").addParams(names, values).execute(MainApplication.getInstance(), false, new MessageListener() {
            public void onMessage(String message) {
                if (!TextUtils.isEmpty(message)) {
                    MeetingResultParser idParser = new MeetingResultParser(MainApplication.getInstance(), new SoapRequest());
                    idParser.parse(message);
                    NamedItem item = idParser.current;
                    if (item != null && item.getId().equals("0")) {
                        if (listener != null) listener.onKickSuccess();
                    } else {
                        if (listener != null) listener.onKickFailure(null, MainApplication.getInstance().getString(R.string.mt_kickout_fail));
                    }
                } else {
                    if (listener != null) listener.onKickFailure(null, MainApplication.getInstance().getString(R.string.mt_kickout_fail));
                }
            }

            @Override
            public void onEvent(String status, String message, String errorMsg) {
                if (listener != null) listener.onKickFailure(null, MainApplication.getInstance().getString(R.string.mt_kickout_fail));
            }
        });
    }

    /**
     * Shared by kickMember and removeMember, so success and failure look the same to callers
     * whichever path was used.
     */
    public interface KickListener {
        void onKickSuccess();
        void onKickFailure(ECError error, String errorMsg);
    }

    public void removeMember(String meetingId, final ECMeetingType meetingType, boolean isRefresh, EKMeetMember member, final KickListener listener) {
        // A non-empty fact phone is kept as it is. When it is empty, getSdkAccount() is used, or
        // getUserPhone() when refreshing or when the member has already joined.
        String factPhone = member.getFactPhone();
        boolean isJoined = member.isJoined();
        if (TextUtils.isEmpty(factPhone)) {
            factPhone = member.getSdkAccount();
            if (isRefresh || member.isJoined()) {
                factPhone = member.getUserPhone();
            }
        }
        // When refreshing or joined, the chosen value is normalized and the member is treated as
        // joined. For example, with an empty fact phone, no refresh and not joined,
        // getSdkAccount() is sent unchanged with isJoined false. The same member with isRefresh
        // true sends the normalized getUserPhone() with isJoined true.
        if (isRefresh || member.isJoined()) {
            factPhone = VoipCallManager.normalizePhone(factPhone);
            isJoined = true;
        }
        // The SDK receives the chosen value and the joined flag worked out above. Only error code
        // 200 counts as removed, and a missing SDK manager fails at once with the same message.
        ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
        if (meetingManager != null) {
            meetingManager.removeMemberFromMultiMeetingByType(meetingType, meetingId, factPhone, isJoined, new OnRemoveMemberFromMeetingListener() {
                @Override
                public void onRemoveMemberFromMeeting(ECError error, String errorMsg) {
                    if (error.errorCode == 200) {
                        if (listener != null) listener.onKickSuccess();
                    } else {
                        if (listener != null) listener.onKickFailure(error, "移出成员失败");
                    }
                }
            });
        } else {
            if (listener != null) listener.onKickFailure(null, "移出成员失败");
        }
    }

    /**
     * Result of deleteMeeting. The failure text is always the message the caller passed in.
     */
    public interface DeleteListener {
        void onDeleteSuccess();
        void onDeleteFailure(ECError error, String errorMsg);

    }

    /**
     * Deletes the meeting on the server on behalf of the current account. Any outcome other than a
     * parsed id "0", an empty reply included, ends in onDeleteFailure with the caller's errorMsg.
     */
    public void deleteMeeting(Context context, String meetingId, final String errorMsg, final DeleteListener listener) {
        String[] names = {"MtId", "Account"};
        String[] values = {meetingId, UserSession.getCurrentUserAccount()};
        NetRequest.create("DelIncomingMeeting").addParams(names, values).execute(context, false, new MessageListener() {
            public void onMessage(String message) {
                if (!TextUtils.isEmpty(message)) {
                    MeetingResultParser idParser = new MeetingResultParser(MainApplication.getInstance(), new SoapRequest());
                    idParser.parse(message);
                    NamedItem item = idParser.current;
                    // The return keeps a success from also falling through to the failure call
                    // below.
                    if (item != null && item.getId().equals("0")) {
                        if (listener != null) listener.onDeleteSuccess();
                        return;
                    }
                }
                if (listener != null) listener.onDeleteFailure(null, errorMsg);
            }

            @Override
            public void onEvent(String status, String message, String errorMsg2) {
                if (listener != null) listener.onDeleteFailure(null, errorMsg);
            }
        });

    }

    public interface QueryStateListener {
        void onQuerySuccess(MeetingItem meetingItem);
        void onQueryFailure(ECError error, String errorMsg);

    }

    /**
     * Asks the server for a meeting's conference id and state. A parsed MeetingItem with id "0" is
     * handed to the listener as is; every other outcome reports the caller's errorMsg.
     */
    public void queryMeetingConfState(Context context, String meetingId, final String errorMsg, final QueryStateListener listener) {
        String[] names = {"MtId"};
        String[] values = {meetingId};
        NetRequest.create("GetMeetingConfIdState").addParams(names, values).execute(context, false, new MessageListener() {
            public void onMessage(String message) {
                if (!TextUtils.isEmpty(message)) {
                    MeetingStateParser idParser = new MeetingStateParser(MainApplication.getInstance(), new SoapRequest());
                    idParser.parse(message);
                    MeetingItem current = idParser.current;
                    if (current != null && current.getId().equals("0")) {
                        if (listener != null) listener.onQuerySuccess(current);
                    } else {
                        if (listener != null) listener.onQueryFailure(null, errorMsg);
                    }
                } else {
                    if (listener != null) listener.onQueryFailure(null, errorMsg);
                }
            }

            @Override
            public void onEvent(String status, String message, String errorMsg2) {
                if (listener != null) listener.onQueryFailure(null, errorMsg);
            }
        });
    }

    /**
     * Applies the same checks in the same order as an instant createMeetingOnServer plus the login
     * check: system call, in-app call, IM connection. It shows a toast for the first one that
     * fails and returns false.
     */
    public boolean canStartCall(Context context) {
        if (VoipCallManager.getInstance().isSystemCallActive()) {
            ToastHelper.getInstance().show(context.getString(R.string.lab_system_calling));
            return false;
        }
        if (VoipCallManager.getInstance().isInCall()) {
            ToastHelper.getInstance().show(context.getString(R.string.lab_calling));
            return false;
        }
        if (!LoginState.isImConnected()) {
            ToastHelper.getInstance().show(context.getString(R.string.common_loginstatu_error));
            return false;
        }
        return true;
    }

    /**
     * Sends a wakeup invite and turns each failure into a toast. A successful invite shows
     * nothing.
     */
    public void inviteMember(Context context, String meetingId, String memberId) {
        inviteMemberByWakeup(context, meetingId, memberId, new InviteListener() {
            @Override
            public void onInviteSuccess() {

            }

            @Override
            public void onInviteStatusError(String status) {
                // Status values not listed below fall through to the generic join-failure message.
                switch (status) {
                    case "1":// 会议未开始
                        ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail_nobegin));
                        break;
                    case "2":// 会议已经结束
                        ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail_end));
                        break;
                    case "3":// 会议被取消
                        ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail_cancle));
                        break;
                    case "4":// 参会人被移出
                        ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail_exclude));
                        break;
                    case "5":// 强制会议退出限制
                        ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail_forceexit));
                        break;
                    case "6":// 不属于参会人
                        ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail_include));
                        break;
                    case "7":// 会议不存在
                        ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail_notfound));
                        break;
                    default:
                        ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail));
                        break;
                }
            }

            @Override
            public void onInviteError() {
                ToastHelper.getInstance().show(context.getString(R.string.mt_join_fail));

            }
        });
    }

    public interface InviteListener {
        void onInviteSuccess();
        void onInviteStatusError(String status);
        void onInviteError();
    }

    /**
     * Asks the server to invite a member by wakeup. The reply is read by pulling the ErrorCode and
     * Status tag values out of the raw text instead of using a parser object.
     */
    public void inviteMemberByWakeup(Context context, String meetingId, String memberId, final InviteListener listener) {
        String[] names = {"mtId", "memberId"};
        String[] values = {meetingId, memberId};
        NetRequest.create("InviteMtMemberByWakeup").addParams(names, values).execute(context, false, new MessageListener() {
            @Override
            public void onMessage(String s) {
                // An empty reply invokes no listener method at all, unlike a transport failure,
                // which calls onInviteError.
                if (!TextUtils.isEmpty(s)) {
                    String errorCode = DeviceUtils.extractTag(s, "ErrorCode");
                    // Success needs both ErrorCode "0" and Status "0". For example, ErrorCode "0"
                    // with Status "3" calls onInviteStatusError("3"), ErrorCode "0" with an empty
                    // Status calls onInviteError, and any nonzero ErrorCode calls onInviteError
                    // whatever the status is.
                    if ("0".equals(errorCode)) {
                        String status = DeviceUtils.extractTag(s, "Status");
                        if ("0".equals(status)) {

                            if (listener != null) listener.onInviteSuccess();
                        } else {
                            if (!TextUtils.isEmpty(status)) {
                                if (listener != null) listener.onInviteStatusError(status);
                            } else {
                                if (listener != null) listener.onInviteError();
                            }

                        }
                    } else {
                        if (listener != null) listener.onInviteError();
                    }
                }
            }

            @Override
            public void onEvent(String status, String message, String errorMsg) {
                // A transport failure is treated like a bad error code and gives onInviteError.
                if (listener != null) listener.onInviteError();
            }
        });

    }
}
