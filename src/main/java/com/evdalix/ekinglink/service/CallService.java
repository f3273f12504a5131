/*
 * Ties the latest VoIP call session to a bound service. Each start picks up the latest call from
 * CallMeetingManager, registers the service as that call's listener, and relays the call's events
 * to one CallStateListener set by the bound client. While floating mode is on (callActive), timer
 * ticks post refreshes that rewrite the call notice and the meeting overlay widget's text; the
 * overlay permission is requested after a delay when it is not yet granted. The service stops
 * itself when there is no latest call or when the call ends, and onDestroy detaches from the call,
 * leaves floating mode and calls switchToReceiver.
 */
package com.evdalix.ekinglink.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.meeting.widget.MeetingWidget;
import com.evdalix.ekinglink.widget.FloatWindow;
import com.im.cache.CallErrorMessages;
import com.im.dao.CallMeetingManager;
import com.evtavia.javabean.VoipCallSession;
import com.im.listener.OnChangeListener;
import com.im.notify.CallNotifier;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

public class CallService extends MediaService implements OnChangeListener {

    /**
     * Callbacks relayed to the single client: the session's onStart arrives as onCallAnswered,
     * onEnd as onCallReleased, and both audio-state changes and timer ticks arrive as
     * onCallResumed.
     */
    public interface CallStateListener {

        void onCallStateChanged();

        /** The video resolution changed. */
        void onVideoRatioChanged();

        void onCallAnswered();

        void onCallFailed();

        void onCallReleased();

        void onError();

        void onCallUpdated();

        void onCallResumed();
    }

    /**
     * True from enterFloatingMode until exitFloatingMode; updateNotification builds the notice and
     * widget text only while it is set.
     */
    private boolean callActive = false;
    /**
     * Set when the delayed permission request is scheduled and cleared only by the runnable's
     * catch block.
     */
    private boolean overlayPermissionRequested = false;
    private VoipCallSession currentCall;
    private MeetingWidget meetingWidget;
    /**
     * Cached canDrawOverlays result, used so initLayoutParams runs when permission first becomes
     * available.
     */
    private boolean overlayAllowed = false;
    /**
     * Only one client at a time; setListener replaces the previous one and null disables relaying.
     */
    private CallStateListener listener;

    /**
     * Posted by scheduleNotify on every tick and removed by onTimerStopped, so ticks refresh the
     * notice on the main thread.
     */
    protected Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            updateNotification();
        }
    };

    /**
     * Posted 500 ms after enterFloatingMode when overlays are not yet allowed. It asks for the
     * overlay permission over the top activity; an exception from that allows the request to be
     * made again.
     */
    private Runnable overlayPermissionRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                MeetingWidget meetingWidget = MeetingWidget.getInstance();
                meetingWidget.requestOverlayPermission(ActivityStack.getInstance().getTopActivity(), new FloatWindow.OnPermissionResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        // The activity is started from the service context, which Android accepts
                        // only with FLAG_ACTIVITY_NEW_TASK.
                        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(data);
                    }
                });
            } catch (Exception e) {
                overlayPermissionRequested = false;
            }
        }
    };

    /**
     * Same-process clients get the service instance itself through this binder, then call
     * setListener and enterFloatingMode on it.
     */
    public class LocalBinder extends Binder {

        public CallService getService() {
            return CallService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        meetingWidget = MeetingWidget.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No latest call means nothing to serve: the reference is dropped and the service stops
        // itself.
        if (CallMeetingManager.getInstance().getLatestCall() == null) {
            currentCall = null;
            stopSelf();
        } else if (currentCall != CallMeetingManager.getInstance().getLatestCall()) {
            VoipCallSession previousCall = currentCall;
            // Detaching the previous session keeps its later events from reaching the listener of
            // the new call.
            if (previousCall != null) {
                previousCall.removeListener(this);
            }
            currentCall = CallMeetingManager.getInstance().getLatestCall();
            // speakerEnabled, inherited from MediaService, starts on for video calls and off for
            // voice or direct calls.
            speakerEnabled = currentCall.getCallType() == ECVoIPCallManager.CallType.VIDEO;
            currentCall.addListener(this);
            // The headset monitor is started only for the first call of this service instance;
            // later call switches keep it running.
            if (previousCall == null) {
                startHeadsetMonitor();
            }
            if (currentCall.isOutgoing()) {
                // An outgoing call with an empty id has not been placed yet, so audio routing and
                // mute are prepared for it here.
                if (TextUtils.isEmpty(currentCall.getId())) {
                    updateAudioRoute();
                    unmuteIfMuted();
                }
            }
        } else {
            // The same session as before: nothing is rebound.
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    

    @Override
    public void onDestroy() {
        // Detach before teardown so the session no longer calls back into a destroyed service.
        // exitFloatingMode then clears the foreground flag and the notification.
        if (currentCall != null) {
            currentCall.removeListener(this);
        }
        if (mainHandler != null) {
            // Drops a pending permission request so it cannot run after the service is gone.
            mainHandler.removeCallbacks(overlayPermissionRunnable);
        }
        exitFloatingMode();
        stopHeadsetMonitor();
        switchToReceiver();
        super.onDestroy();
    }

    /**
     * Places an outgoing call that has no id yet; requires currentCall to be set by
     * onStartCommand. If startCall returns false, a toast built from CallErrorMessages with code
     * -1 and voipcall_callfail is shown and onEnd notifies the client and stops the service.
     */
    public void checkCallState() {
        if (currentCall.isOutgoing()) {
            if (TextUtils.isEmpty(currentCall.getId())) {
                if (!currentCall.startCall()) {
                    String msg = getString(CallErrorMessages.getResIdForCode(-1, R.string.voipcall_callfail));
                    ToastHelper.getInstance().show(msg);
                    onEnd();
                } else {
                    updateAudioRoute();
                    unmuteIfMuted();
                }
            }
        }
    }

    @Override
    public void onCallStateChanged() {
        if (listener != null) {
            listener.onCallStateChanged();
        }
    }

    @Override
    public void onVideoRatioChanged() {
        if (listener != null) {
            listener.onVideoRatioChanged();
        }
    }

    /**
     * The session's start event is what the client sees as the call being answered.
     */
    @Override
    public void onStart() {
        if (listener != null) {
            listener.onCallAnswered();
        }
    }

    @Override
    public void onCallFailed() {
        if (listener != null) {
            listener.onCallFailed();
        }
    }

    /**
     * Tells the client first, then stopSelf; the resulting onDestroy performs the teardown.
     */
    @Override
    public void onEnd() {
        if (listener != null) {
            listener.onCallReleased();
        }
        stopSelf();
    }

    @Override
    public void onError() {
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * After MediaService handles the audio change, the client is asked to refresh through
     * onCallResumed.
     */
    @Override
    protected void onAudioStateChanged() {
        super.onAudioStateChanged();
        if (listener != null) {
            listener.onCallResumed();
        }
    }

    @Override
    public void onTick() {
        // The refresh is posted to the main handler. onTimerStopped removes it if it has not run yet.
        scheduleNotify();
        if (listener != null) {
            listener.onCallResumed();
        }
    }

    /**
     * Needs mainHandler from MediaService; each tick adds one posted refresh.
     */
    protected void scheduleNotify() {
        mainHandler.post(notifyRunnable);
    }

    @Override
    public void onTimerStopped() {
        if (mainHandler != null && notifyRunnable != null) {
            mainHandler.removeCallbacks(notifyRunnable);
        }
        if (listener != null) {
            listener.onCallUpdated();
        }
    }

    /**
     * Title is the app name followed by the call type text: DIRECT gives call_network, VOICE gives
     * call_voice, any other type call_video. Content is the user name, a full-width colon and the
     * status text. The client's onCallUpdated runs even when not in floating mode.
     */
    protected void updateNotification() {
        if (callActive) {
            String callTypeText;
            if (currentCall.getCallType() == ECVoIPCallManager.CallType.DIRECT) {
                callTypeText = getString(R.string.call_network);
            } else if (currentCall.getCallType() == ECVoIPCallManager.CallType.VOICE) {
                callTypeText = getString(R.string.call_voice);
            } else {
                callTypeText = getString(R.string.call_video);
            }

            String statusText = currentCall.getStatusText(this);
            String title = getString(R.string.app_name) + callTypeText;
            String content = currentCall.getUserName() + "：" + statusText;

            CallNotifier.getInstance().showCallNotice(this, title, content);

            if (meetingWidget != null) {
                String meetingText = currentCall.getDeskStatusText(this);
                // overlayAllowed stays true once set, so initLayoutParams runs once each time
                // it turns true.
                if (!overlayAllowed) {
                    // Permission is re-checked on each refresh until granted, so the widget is set
                    // up once the user allows overlays.
                    overlayAllowed = MeetingWidget.getInstance().canDrawOverlays(this);
                    if (overlayAllowed) {
                        meetingWidget.initLayoutParams(this);
                    }
                }
                meetingWidget.setContent(meetingText);
            }
        }
        if (listener != null) {
            listener.onCallUpdated();
        }
    }

    /**
     * Does nothing while a call is already active. With overlays allowed it cancels any pending
     * permission request and updates at once. overlayPermissionRequested is cleared only when the
     * request fails, so the delayed request is otherwise scheduled at most once per service
     * instance.
     */
    public void enterFloatingMode() {
        if (!callActive) {
            callActive = true;
            currentCall.setForeground(true);
            overlayAllowed = MeetingWidget.getInstance().canDrawOverlays(this);
            //如果直接通话中，则直接显示悬浮窗
            if (overlayAllowed) {
                mainHandler.removeCallbacks(overlayPermissionRunnable);
                if (meetingWidget != null) {
                    meetingWidget.initLayoutParams(this);
                }
                updateNotification();
            } else {
                //延迟500毫秒打开悬浮窗
                if (!overlayPermissionRequested) {
                    overlayPermissionRequested = true;
                    mainHandler.removeCallbacks(overlayPermissionRunnable);
                    mainHandler.postDelayed(overlayPermissionRunnable, 500);
                }
            }
        }
    }

    /**
     * The call notice is cancelled even when floating mode was not on, so calling this at any time
     * clears a leftover notice.
     */
    public void exitFloatingMode() {
        if (callActive) {
            if (meetingWidget != null) {
                meetingWidget.refresh();
            }
            callActive = false;
            currentCall.setForeground(false);
        }
        CallNotifier.getInstance().cancelCallNotice(this);
    }

    public void setListener(CallStateListener listener) {
        this.listener = listener;
    }
}
