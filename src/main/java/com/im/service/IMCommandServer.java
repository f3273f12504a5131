/*
 * Android service that receives commands as start intents, each tagged with a service_opt_code
 * extra, and runs most of them on a shared thread pool. Static helpers build those intents for
 * callers. Message and incoming-call intents pass through a login gate. When the user is online
 * they are dispatched at once; otherwise they are queued in two lists guarded by lock while a
 * relogin runs through the session check, gesture login and IM login. The login callbacks then
 * replay the queues as successful, or flush them as failed, which suppresses message notifications
 * and discards calls.
 */
package com.im.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.evdalix.ekinglink.activity.ACT_MeetingVideo;
import com.evdalix.ekinglink.activity.ACT_MeetingVoice;
import com.evdalix.ekinglink.activity.ACT_VideoCall;
import com.evdalix.ekinglink.activity.ACT_VoiceCall;
import com.evdalix.ekinglink.activity.ACT_Welcome;
import com.evdalix.ekinglink.base.AudioFocusManager;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.ekinglink.session.ImLoginManager;
import com.evdalix.ekinglink.session.InitHelper;
import com.evdalix.ekinglink.session.LoginManager;
import com.evdalix.ekinglink.session.LoginState;
import com.im.cache.ImConfig;
import com.im.dao.CallMeetingManager;
import com.evtavia.javabean.VoipCallSession;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.im.message.MessageDispatcher;
import com.im.message.MessageUtils;
import com.im.message.VoipCallManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.ArrayList;
import java.util.List;

public class IMCommandServer extends Service implements ImLoginManager.LoginCallback, LoginManager.LoginListener {
    /**
     * Message intents held while a login is in progress or being retried. They are replayed by
     * onSuccess or flushed by onFailed, both under lock.
     */
    private List<Intent> pendingMessageIntents = new ArrayList<>();
    /**
     * Incoming-call intents held the same way. On failure they are discarded rather than shown.
     */
    private List<Intent> pendingCallIntents = new ArrayList<>();
    /**
     * Monitor for both pending lists, separate from the instance monitor that dispatchCall holds.
     */
    private Object lock = new Object();

    /**
     * Every command intent targets this service and carries its command in the service_opt_code
     * extra, which dispatchCommand switches on.
     */
    public static Intent createServiceIntent(Context context, int opCode) {
        Intent intent = new Intent(context, IMCommandServer.class);
        intent.putExtra("service_opt_code", opCode);
        return intent;
    }

    /**
     * Adds the message_type extra that handleMessageIntent and dispatchMessage read; an intent
     * without it is ignored there.
     */
    public static Intent createMessageIntent(Context context, int messageType) {
        Intent intent = createServiceIntent(context, OptCode.MESSAGE);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static void postMessage(Context context, ECMessage message) {
        postMessage(context, message, true);
    }

    /**
     * fresh is stored as sdk_im_message_notify. The dispatcher receives it ANDed with the login
     * outcome, so fresh true after a failed login still arrives as false.
     */
    public static void postMessage(Context context, ECMessage message, boolean fresh) {
        Intent intent = createMessageIntent(context, IMCommandServer.MessageType.DISPATCH_MESSAGE);
        intent.putExtra("sdk_im_message", message);
        intent.putExtra("sdk_im_message_notify", fresh);
        context.startService(intent);
    }

    public static void postMessageList(Context context, ArrayList<ECMessage> messages, boolean fresh) {
        Intent intent = createMessageIntent(context, IMCommandServer.MessageType.DISPATCH_MESSAGE_LIST);
        intent.putParcelableArrayListExtra("sdk_im_message_list", messages);
        intent.putExtra("sdk_im_message_notify", fresh);
        context.startService(intent);
    }

    /**
     * putExtras runs after the opt code is set, so a service_opt_code key inside actualIntent
     * would replace FORWARD_MESSAGE. The call extras copied here are what dispatchCall reads.
     */
    public static void forwardIntent(Context context, Intent actualIntent) {
        Intent intent = new Intent(context, IMCommandServer.class);
        intent.putExtra("service_opt_code", OptCode.FORWARD_MESSAGE);
        intent.putExtras(actualIntent);
        context.startService(intent);
    }

    public static void startConnection(Context context) {
        Intent intent = new Intent(context, IMCommandServer.class);
        intent.putExtra("service_opt_code", OptCode.START_CONNECTION);
        context.startService(intent);
    }

    public static void reloadLocalGroups(Context context) {
        Intent intent = new Intent(context, IMCommandServer.class);
        intent.putExtra("service_opt_code", OptCode.RELOAD_LOCAL_GROUPS);
        context.startService(intent);
    }

    /**
     * The relogin itself is delayed by five seconds inside dispatchCommand.
     */
    public static void scheduleRelogin(Context context) {
        Intent intent = new Intent(context, IMCommandServer.class);
        intent.putExtra("service_opt_code", OptCode.SCHEDULE_RELOGIN);
        context.startService(intent);
    }

    public static void postGroupNotice(Context context, ECGroupNoticeMessage notice) {
        Intent intent = createMessageIntent(context, MessageType.GROUP_NOTICE);
        intent.putExtra("sdk_im_message", notice);
        context.startService(intent);
    }

    public static void updateGroupMembers(Context context, String groupId, ArrayList<ECGroupMember> members) {
        Intent intent = createServiceIntent(context, OptCode.GROUP_MEMBER_SYNC);
        intent.putExtra("EXTRA_GROUPID", groupId);
        intent.putParcelableArrayListExtra("EXTRA_GROUPMEMLIST", members);
        context.startService(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. SINGLE_TOP
     * together with CLEAR_TOP reuses a running welcome screen and removes the activities above it,
     * instead of stacking a new one.
     */
    public static void launchWelcome(Context context, int requestCode, String sessionId) {
        Intent welcomeIntent = new Intent(context, ACT_Welcome.class);
        welcomeIntent.putExtra("Main_Session", sessionId);
        welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(welcomeIntent);
    }

    public static void postMessageNotify(Context context, ECMessageNotify notify) {
        Intent intent = createMessageIntent(context, MessageType.NOTIFY);
        intent.putExtra("sdk_im_message", notify);
        context.startService(intent);
    }


    /**
     * Called from the service start callbacks on the main thread, so message, call and group work
     * is handed to the shared executor. An absent or zero opt code is ignored. The runnables
     * capture the intent, so their work finishes after this method returns.
     */
    private void dispatchCommand(final Intent intent) {
        if (intent == null) {
            return;
        }
        int opt = intent.getIntExtra("service_opt_code", OptCode.DEFAULT_OPT);
        if (opt == OptCode.DEFAULT_OPT) {
            return;
        }

        switch (opt) {
            // FORWARD_MESSAGE carries call extras, so it goes to handleCallIntent, not to the
            // message path.
            case OptCode.FORWARD_MESSAGE:
                ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        handleCallIntent(intent);
                    }
                });
                break;
            case OptCode.MESSAGE:
                ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        handleMessageIntent(intent);
                    }
                });
                break;
            case OptCode.START_CONNECTION:
                // Starts the watchdog service before syncing. The group sync runs only once the
                // connection manager reports it is initialized, and is skipped otherwise.
                startService(new Intent(this, IMDemonServer.class));
                ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (ConnectionManager.isInitialized()) {
                            GroupManager.getInstance().syncAll();
                        }
                    }
                });
                break;
            case OptCode.RELOAD_LOCAL_GROUPS:
                ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (ConnectionManager.isInitialized()) {
                            GroupManager.getInstance().reloadLocalGroups();
                        }
                    }
                });
                break;
            case OptCode.SCHEDULE_RELOGIN:
                // new Handler() binds to the looper of the calling thread, which here is the main
                // thread, so the reconnect runs there 5000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImLoginManager.connectIm(IMCommandServer.this, false, false);
                    }
                }, 5000);
                break;
            case OptCode.GROUP_MEMBER_SYNC:
                ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String groupId = intent.getStringExtra("EXTRA_GROUPID");
                        // The extras are read on the pool thread and passed as given to
                        // syncGroupMembers.
                        ArrayList<ECGroupMember> members = intent.getParcelableArrayListExtra("EXTRA_GROUPMEMLIST");
                        GroupManager.getInstance().syncGroupMembers(groupId, members);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The default onStartCommand calls onStart. Dispatching here only below ECLAIR, where
     * onStartCommand does not exist, keeps each intent from being dispatched twice.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            dispatchCommand(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatchCommand(intent);
        // super.onStartCommand invokes onStart, which skips dispatch on ECLAIR and later, and
        // returns the default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Decides for each intent whether to dispatch it now, queue it behind a login already in
     * progress, or queue it and start a login. An intent without message_type is dropped.
     */
    private void handleMessageIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("message_type", -1);
        if (type == -1) {
            return;
        }
        if (LoginState.isOnlineReady()) {
            dispatchMessage(intent, true);
        } else if (LoginManager.getInstance().isLoggingIn()) {
            // Held so the add cannot race with onSuccess or onFailed iterating the list.
            synchronized (lock) {
                pendingMessageIntents.add(intent);
            }
        } else {
            // Runs under lock so that the queue entry and the login start happen together. Without
            // auto-login the intent is still queued, so onFailed flushes it with notifications
            // off. onFailed takes lock again, which Java monitors allow on the same thread.
            synchronized (lock) {
                if (LoginManager.getInstance().canAutoLogin()) {
                    pendingMessageIntents.add(intent);
                    relogin();
                } else {
                    pendingMessageIntents.add(intent);
                    onFailed("");
                }
            }
        }
    }

    /**
     * Uses the same gate as handleMessageIntent, except that when auto-login is impossible the
     * call is not queued. onFailed then drops any queued calls, so this call is never shown.
     */
    private void handleCallIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (LoginState.isOnlineReady()) {
            dispatchCall(intent, true);
        } else if (LoginManager.getInstance().isLoggingIn()) {
            synchronized (lock) {
                pendingCallIntents.add(intent);
            }
        } else {
            synchronized (lock) {
                if (LoginManager.getInstance().canAutoLogin()) {
                    pendingCallIntents.add(intent);
                    relogin();
                } else {
                    onFailed("");
                }
            }
        }
    }

    /**
     * Login chain: the session check passes, gesture login runs, and onLoginSuccess registers the
     * IM callback. Then onSuccess replays the queue. A session error or reject flushes the queue
     * as failed instead.
     */
    private void relogin() {
        // Registered before the session check so that the gesture login result reaches
        // onLoginSuccess or onLoginFailure. Both session failure paths remove it again.
        LoginManager.getInstance().addListener(this);
        Logger2.error("-----后台重新登录");
        InitHelper.getInstance().addCallback(new InitHelper.SessionCallback() {
            @Override
            public void onError(String errorMsg) {
                LoginManager.getInstance().removeListener(IMCommandServer.this);
                onFailed("");
            }

            @Override
            public void onReject(String errorMsg) {
                LoginManager.getInstance().removeListener(IMCommandServer.this);
                onFailed("");
            }

            @Override
            public void onPass() {
                LoginManager.getInstance().loginWithGesture();
            }
        });
    }

    @Override
    public void onSuccess() {
        synchronized (lock) {
            if (pendingMessageIntents != null && !pendingMessageIntents.isEmpty()) {
                for (Intent intent : pendingMessageIntents) {
                    dispatchMessage(intent, true);
                }
            }
            if (pendingCallIntents != null && !pendingCallIntents.isEmpty()) {
                for (Intent intent : pendingCallIntents) {
                    dispatchCall(intent, true);
                }
            }
            pendingMessageIntents.clear();
            pendingCallIntents.clear();
        }
        ImLoginManager.getInstance().removeCallback(this);
    }

    /**
     * The IM callback is registered before this listener is removed, so the IM outcome still
     * reaches onSuccess or onFailed.
     */
    @Override
    public void onLoginSuccess() {
        ImLoginManager.getInstance().setLoginMode(ECInitParams.LoginMode.AUTO);
        ImLoginManager.getInstance().addCallback(this);
        LoginManager.getInstance().removeListener(this);
        LoginManager.getInstance().onSignedIn();
    }

    @Override
    public void onLoginFailure(LoginUserInfo userInfo, String code, String msg) {
        LoginManager.getInstance().removeListener(this);
        onFailed("");
    }

    /**
     * Queued messages are still dispatched, with notifications suppressed through networkReady
     * false, and queued calls are discarded. Then, if the IM layer reports ready, it is logged
     * out, and the IM callback is detached.
     */
    @Override
    public void onFailed(String code) {
        synchronized (lock) {
            if (pendingMessageIntents != null && !pendingMessageIntents.isEmpty()) {
                for (Intent intent : pendingMessageIntents) {
                    dispatchMessage(intent, false);
                }
                pendingMessageIntents.clear();
            }
            if (pendingCallIntents != null && !pendingCallIntents.isEmpty()) {
                // dispatchCall clears the pending list, so iterate over a copy
                for (Intent intent : new ArrayList<>(pendingCallIntents)) {
                    dispatchCall(intent, false);
                }
            }
        }

        if (LoginState.isImReady()) {
            ConnectionManager.getInstance().logout();
        }

        ImLoginManager.getInstance().removeCallback(this);
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized on the service instance, separate from lock. onSuccess and onFailed call it
     * while holding lock, so this lock is always taken second. With success false, it only clears
     * the pending calls.
     */
    private synchronized void dispatchCall(Intent intent, boolean success) {
        // Every value below is read from the call extras. caller is decoded with
        // MessageUtils.decodeKey; an empty result marks the call as anonymous, in which case the
        // raw caller string is shown.
        if (success) {
            boolean alreadyInCall = VoipCallManager.getInstance().hasActiveCall();
            String callId = intent.getStringExtra("com.ccp.phone.callId");
            String caller = intent.getStringExtra("com.ccp.phone.caller");
            String decodedCaller = MessageUtils.decodeKey(caller);
            ECVoIPCallManager.CallType callType = (ECVoIPCallManager.CallType) intent.getSerializableExtra("com.ccp.phone.call_type");

            boolean anonymous = TextUtils.isEmpty(decodedCaller);
            String shownCaller = anonymous ? caller : decodedCaller;
            String confId = "";
            String callPhone = "";
            String title = "";
            // Each remote entry is matched by its prefix: confid fills confId, tel or dpname fill
            // callPhone, and nickname fills title, each through DateUtils.lastSplitPart with "=".
            // A later matching entry overwrites an earlier one; for example, tel followed by
            // dpname leaves callPhone taken from the dpname entry.
            String[] remotes = intent.getExtras().getStringArray("com.ccp.phone.remote");
            if (remotes != null && remotes.length > 0) {
                for (String remote : remotes) {
                    if (remote.startsWith("confid")) {
                        confId = DateUtils.lastSplitPart(remote, "=");
                    } else if (remote.startsWith("tel") || remote.startsWith("dpname")) {
                        callPhone = DateUtils.lastSplitPart(remote, "=");
                    } else if (remote.startsWith("nickname")) {
                        title = DateUtils.lastSplitPart(remote, "=");
                    }
                }
            } else {
                callPhone = "";
                title = "";
                confId = "";
            }
            // A non-empty confId turns the call into a meeting invitation. It is rejected only
            // when a call is already active and callId is non-empty. Otherwise audio focus is
            // taken, the meeting is recorded and its screen is opened.
            if (!TextUtils.isEmpty(confId)) {
                if (alreadyInCall && !TextUtils.isEmpty(callId)) {
                    VoipCallManager.getInstance().rejectCall(callId);
                } else {
                    AudioFocusManager.getInstance().requestFocus(ImConfig.getAppContext());
                    // Video is the default. Any call type other than VIDEO, including null,
                    // switches to the voice meeting screen.
                    ECMeetingManager.ECMeetingType meetingType = ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO;
                    Intent meetingIntent = new Intent(IMCommandServer.this, ACT_MeetingVideo.class);
                    if (callType != ECVoIPCallManager.CallType.VIDEO) {
                        meetingType = ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE;
                        meetingIntent = new Intent(IMCommandServer.this, ACT_MeetingVoice.class);
                    }

                    CallMeetingManager.getInstance().createMeeting(
                            meetingType,
                            callId,
                            confId,
                            callPhone,
                            title);
                    // The meeting screen receives all the original call extras.
                    meetingIntent.putExtras(intent.getExtras());
                    meetingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(meetingIntent);
                }
            } else {
                // Anonymous calls are flagged with 1 and others with 0. The raw caller is always
                // passed as the last argument.
                VoipCallSession call = VoipCallSession.createIncoming(
                        callType,
                        callId,
                        shownCaller,
                        "",
                        anonymous ? 1 : 0,
                        caller);
                // While another call is active, the new session is started and at once marked
                // failed, and no call screen opens.
                if (alreadyInCall) {
                    call.startCall();
                    call.onCallFailed();
                } else {
                    AudioFocusManager.getInstance().requestFocus(ImConfig.getAppContext());
                    CallMeetingManager.getInstance().addCall(call);
                    Intent callIntent = new Intent(IMCommandServer.this, ACT_VoiceCall.class);
                    // Voice is the default screen; only CallType VIDEO opens the video screen.
                    // This is the reverse of the meeting branch's default.
                    if (callType == ECVoIPCallManager.CallType.VIDEO) {
                        callIntent = new Intent(IMCommandServer.this, ACT_VideoCall.class);
                    }
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.putExtras(intent);
                    startActivity(callIntent);
                }
            }
        } else {
            // With success false the intent is ignored and the entire call queue is emptied on the
            // first call.
            pendingCallIntents.clear();
        }
    }

    /**
     * networkReady is true when the login succeeded or the user was already online, and false when
     * the queue is flushed after a failure. For single messages and lists it is ANDed with the
     * stored notify flag, so notify true with networkReady false passes false. Group notices and
     * notifies receive networkReady directly. An intent without message_type is dropped.
     */
    private void dispatchMessage(Intent intent, boolean networkReady) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("message_type", -1);
        if (type == -1) {
            return;
        }
        switch (type) {
            case MessageType.DISPATCH_MESSAGE:
                ECMessage msg = intent.getParcelableExtra("sdk_im_message");
                boolean notify = intent.getBooleanExtra("sdk_im_message_notify", true);
                MessageDispatcher.getInstance().dispatchMessage(msg, notify && networkReady);
                break;
            case MessageType.DISPATCH_MESSAGE_LIST:
                ArrayList<ECMessage> list = intent.getParcelableArrayListExtra("sdk_im_message_list");
                boolean listNotify = intent.getBooleanExtra("sdk_im_message_notify", true);
                MessageDispatcher.getInstance().dispatchMessages(list, listNotify && networkReady);
                break;
            case MessageType.GROUP_NOTICE:
                ECGroupNoticeMessage notice = intent.getParcelableExtra("sdk_im_message");
                MessageDispatcher.getInstance().handleGroupNotice(notice, networkReady);
                break;
            case MessageType.NOTIFY:
                ECMessageNotify messageNotify = intent.getParcelableExtra("sdk_im_message");
                MessageDispatcher.getInstance().handleMessageNotify(messageNotify, networkReady);
                break;
            default:
                break;
        }
    }

    /**
     * Values for the service_opt_code extra. DEFAULT_OPT is also the fallback when the extra is
     * absent, and dispatchCommand ignores it.
     */
    public static final class OptCode {
        public static final int MESSAGE = 0x00000002;
        public static final int DEFAULT_OPT = 0x00000000;
        public static final int START_CONNECTION = 0x00000003;
        public static final int RELOAD_LOCAL_GROUPS = 0x00000004;
        public static final int FORWARD_MESSAGE = 0x00000001;
        public static final int SCHEDULE_RELOGIN = 0x00000006;
        public static final int GROUP_MEMBER_SYNC = 0x00000007;
    }

    /**
     * Values for the message_type extra. dispatchMessage switches on them and uses -1, which is
     * none of these, as its missing-value marker.
     */
    public static final class MessageType {
        public static final int GROUP_NOTICE = 0x00000013;
        public static final int DISPATCH_MESSAGE = 0x00000011;
        public static final int DISPATCH_MESSAGE_LIST = 0x00000015;
        public static final int NOTIFY = 0x00000014;
    }
}
