/*
 * Keeps a multi-party meeting in a service that a UI screen binds to through MeetingBinder, and
 * adds the audio handling inherited from MediaService. On each start command it picks up the
 * latest meeting from CallMeetingManager and registers as its member listener. It relays every
 * meeting event to one optional MeetingUiListener. While floating mode is on, each timer tick
 * refreshes a status-bar notice and an overlay widget, and the first entry asks for overlay
 * permission if needed. Ending or erroring meetings trigger exitCall or stopSelf, and onDestroy
 * detaches, cancels the notice and resets audio.
 */
package com.evdalix.ekinglink.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.meeting.widget.MeetingVideoWidget;
import com.evdalix.ekinglink.meeting.widget.MeetingVoiceWidget;
import com.evdalix.ekinglink.meeting.widget.MeetingWidget;
import com.evdalix.ekinglink.widget.FloatWindow;
import com.im.dao.CallMeetingManager;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.im.listener.MeetMemberListener;
import com.im.notify.CallNotifier;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.List;

public class MeetingService extends MediaService implements MeetMemberListener {

    private MeetingUiListener uiListener;
    private EKMeeting meeting;
    private MeetingWidget meetingNotifier;
    /**
     * started marks floating mode as on. overlayPermissionRequested stops the permission request
     * from being repeated. overlayAllowed caches the result of the draw-over-apps check.
     */
    private boolean started = false;
    private boolean overlayPermissionRequested = false;
    private boolean overlayAllowed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new MeetingBinder();
    }

    /**
     * Lets a bound client get this service instance directly, which only works for clients in the
     * same process.
     */
    public class MeetingBinder extends Binder {
        public MeetingService getService() {
            return MeetingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no current meeting, the service detaches and stops itself.
        if (CallMeetingManager.getInstance().getLatestMeeting() == null) {
            if (meeting != null) {
                meeting.removeListener(this);
            }
            meeting = null;
            stopSelf();
        } else if (meeting != CallMeetingManager.getInstance().getLatestMeeting()) {
            if (meeting != null) {
                meeting.removeListener(this);
            }
            meeting = CallMeetingManager.getInstance().getLatestMeeting();

            // The widget matches the meeting type: video for MEETING_MULTI_VIDEO and voice for any
            // other type.
            if(meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO){
                meetingNotifier = MeetingVideoWidget.getInstance();
            }else{
                meetingNotifier = MeetingVoiceWidget.getInstance();
            }

            // speakerEnabled is set before any routing, so with no headset connected
            // updateAudioRoute uses the loudspeaker.
            speakerEnabled = true; // 默认使用扬声器

            meeting.addListener((MeetMemberListener) this);

            // Restarting the monitors drops any receiver from an earlier meeting before a new one
            // is registered. Voice-only meetings skip this, so no monitoring or routing is started
            // here for them.
            if (!meeting.isVoiceOnly()) {
                stopHeadsetMonitor();
                startHeadsetMonitor();
                updateAudioRoute();
                unmuteIfMuted();
            }
        }
        // Returns START_STICKY from MediaService.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (meeting != null) {
            meeting.removeListener(this);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(overlayPermissionRunnable);
        }

        // exitFloatingMode cancels the notification. The audio route is set back to the earpiece only
        // after the headset and call monitoring stop.
        exitFloatingMode();
        stopHeadsetMonitor();
        switchToReceiver();
        super.onDestroy();
    }

    /**
     * This takes no arguments, so it implements the meeting listener's onStart, not
     * Service.onStart(Intent, int).
     */
    @Override
    public void onStart() {
        if (uiListener != null) {
            uiListener.onMeetingStateChanged();
        }
    }

    @Override
    public void onDismissFinished() {
        if (uiListener != null) {
            uiListener.onDismissFinished();
        }
    }

    /**
     * The meeting has ended, so the service stops itself, which leads to onDestroy and its
     * clean-up.
     */
    @Override
    public void onEnd() {
        if (uiListener != null) {
            uiListener.onEnd();
        }

        stopSelf();
    }

    @Override
    public void onCallFailed() {
        if (uiListener != null) {
            uiListener.onCallFailed();
        }
    }

    /**
     * Lets the bound UI show the new speaker or mute state after each change made in MediaService.
     */
    @Override
    protected void onAudioStateChanged() {
        super.onAudioStateChanged();
        if (uiListener != null) {
            uiListener.onAudioRouteChanged();
        }
    }

    /**
     * The notice is refreshed through the main handler so refreshNotification runs on the main
     * thread.
     */
    @Override
    public void onTick() {
        postNotifyUpdate();
        if (uiListener != null) {
            uiListener.onTick();
        }
    }

    /**
     * One shared instance, so onTimerStopped can remove refreshes that were posted but have not
     * yet run.
     */
    protected Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            refreshNotification();
        }
    };

    protected void postNotifyUpdate() {
        mainHandler.post(notifyRunnable);
    }

    /**
     * Pending refreshes are dropped so the notice stops updating once the meeting timer stops.
     */
    @Override
    public void onTimerStopped() {
        if (mainHandler != null && notifyRunnable != null) {
            mainHandler.removeCallbacks(notifyRunnable);
        }
        if (uiListener != null) {
            uiListener.onTimerStopped();
        }
    }

    /**
     * Does nothing to the notice or widget unless floating mode is on, but the UI is still told
     * about the refresh.
     */
    protected void refreshNotification() {
        if (started) {
            String title = getString(R.string.voice_meeting_title);
            if(meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO){
                title = getString(R.string.video_meeting_title);
            }

            // If the display title matches the meeting-type title it is left out. For example, a
            // display title of "Team" gives "Team：" followed by the formatted duration, while a
            // title equal to the type title gives only the duration.
            String notifyTitle = getString(R.string.app_name) + title;
            String content = meeting.getDisplayTitle();
            if (!title.equals(content)) {
                content += "：";
            } else {
                content = "";
            }
            content += DateUtils.formatDuration(meeting.getDuration());

            if(meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO){
                CallNotifier.getInstance().showVideoMeetingNotice(this, notifyTitle, content);
            }else{
                CallNotifier.getInstance().showVoiceMeetingNotice(this, notifyTitle, content);
            }

            if (meetingNotifier != null) {
                if (!overlayAllowed) {
                    // Overlay permission is rechecked on every refresh, so the widget is
                    // initialised as soon as the user grants it. Once true, overlayAllowed stays
                    // true until the next enterFloatingMode.
                    overlayAllowed = MeetingWidget.getInstance().canDrawOverlays(this);
                    if (overlayAllowed) {
                        meetingNotifier.initLayoutParams(this);
                    }
                }
                // content is reused: the widget shows the meeting's status text, not the notice
                // text.
                content = meeting.getStatusText((Context) this);
                meetingNotifier.setContent(content);
            }
        }

        if (uiListener != null) {
            uiListener.onNotificationRefresh();
        }
    }

    /**
     * Only the first call before exitFloatingMode does anything. With permission granted it shows
     * the widget and notice at once; without it, later ticks still post the notice.
     */
    public void enterFloatingMode() {
        if (!started) {
            started = true;
            overlayAllowed = MeetingWidget.getInstance().canDrawOverlays(this);
            if (overlayAllowed) {
                mainHandler.removeCallbacks(overlayPermissionRunnable);
                if (meetingNotifier != null) {
                    meetingNotifier.initLayoutParams(this);
                }
                refreshNotification();
            } else if (!overlayPermissionRequested){
                overlayPermissionRequested = true;
                mainHandler.removeCallbacks(overlayPermissionRunnable);
                mainHandler.postDelayed(overlayPermissionRunnable, 500);
            }
        }
    }

    /**
     * Refreshes the widget and cancels the notice, and only when floating mode is on.
     */
    public void exitFloatingMode() {
        // Clearing started lets a later enterFloatingMode show the notification again.
        if (started) {
            if (meetingNotifier != null) {
                meetingNotifier.refresh();
            }
            CallNotifier.getInstance().cancelCallNotice(this);
            started = false;
        }
    }

    private Runnable overlayPermissionRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // An exception from requesting the permission allows the request to be made again.
                MeetingWidget.getInstance().requestOverlayPermission(ActivityStack.getInstance().getTopActivity(),new FloatWindow.OnPermissionResultListener() {
                    @Override
                    public void onResult(Intent intent) {
                        // The settings intent is started from the service's own context, which
                        // needs FLAG_ACTIVITY_NEW_TASK because it is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }catch (Exception ex){
                overlayPermissionRequested = false;
            }
        }
    };

    /**
     * Holds one listener at a time: a new one replaces the old, and passing null detaches the UI
     * because every forward checks for null.
     */
    public void setUiListener(MeetingUiListener listener) {
        this.uiListener = listener;
    }

    @Override
    public void onSelfRemoved() {
        if (uiListener != null) {
            uiListener.onSelfRemoved();
        }
    }

    @Override
    public void onSponsorChanged() {
        if (uiListener != null) {
            uiListener.onSponsorChanged();
        }
    }

    @Override
    public void onSelfOnline() {
        if (uiListener != null) {
            uiListener.onSelfOnline();
        }
    }

    @Override
    public void onMembersAdded(List<EKMeetMember> list) {
        if (uiListener != null) {
            uiListener.onMembersAdded(list);
        }
    }

    @Override
    public void onMembersRemoved(List<EKMeetMember> list) {
        if (uiListener != null) {
            uiListener.onMembersRemoved(list);
        }
    }

    @Override
    public void onMembersDeleted(List<EKMeetMember> list) {
        if (uiListener != null) {
            uiListener.onMembersDeleted(list);
        }
    }

    /**
     * After telling the UI, the service leaves the call on the meeting itself.
     */
    @Override
    public void onError() {
        if (uiListener != null) {
            uiListener.onError();
        }

        meeting.exitCall();
    }

    @Override
    public void onMemberUpdated(EKMeetMember member) {
        if (uiListener != null) {
            uiListener.onMemberUpdated(member);
        }
    }

    @Override
    public void onMemberSpeakOptChanged(EKMeetMember member) {
        if (uiListener != null) {
            uiListener.onMemberSpeakOptChanged(member);
        }
    }

    @Override
    public void onMemberRejected(EKMeetMember member) {
        if (uiListener != null) {
            uiListener.onMemberRejected(member);
        }
    }

    @Override
    public void onMemberVideoRatioChanged(EKMeetMember member) {
        if (uiListener != null) {
            uiListener.onMemberVideoRatioChanged(member);
        }
    }

    /**
     * The UI is told first, then the meeting call is exited, as in onError and onMeetingDeleted.
     */
    @Override
    public void onSelfMemberAdded() {
        if (uiListener != null) {
            uiListener.onSelfMemberAdded();
        }

        meeting.exitCall();
    }

    @Override
    public void onRemoteHangUp() {
        if (uiListener != null) {
            uiListener.onRemoteHangUp();
        }
    }

    @Override
    public void onMeetingDeleted() {
        if (uiListener != null) {
            uiListener.onMeetingDeleted();
        }

        meeting.exitCall();
    }

    @Override
    public void onMeetingInfoLoaded() {
        if (uiListener != null) {
            uiListener.onMeetingInfoLoaded();
        }
    }

    /**
     * Implemented by the bound UI to get meeting events, timer ticks, notice refreshes and audio
     * route changes, all delivered by this service.
     */
    public interface MeetingUiListener {
        void onMeetingStateChanged();
        void onCallFailed();
        void onDismissFinished();
        void onSelfMemberAdded();
        void onEnd();
        void onError();
        void onTick();
        void onTimerStopped();
        void onSponsorChanged();
        void onSelfOnline();
        void onMemberRejected(EKMeetMember member);
        void onMembersAdded(List<EKMeetMember> members);
        void onMemberVideoRatioChanged(EKMeetMember member);
        void onMembersRemoved(List<EKMeetMember> members);
        void onMemberUpdated(EKMeetMember member);
        void onMembersDeleted(List<EKMeetMember> members);
        void onMemberSpeakOptChanged(EKMeetMember member);
        void onMeetingDeleted();
        void onRemoteHangUp();
        void onSelfRemoved();
        void onMeetingInfoLoaded();
        void onNotificationRefresh();
        void onAudioRouteChanged();
    }
}
