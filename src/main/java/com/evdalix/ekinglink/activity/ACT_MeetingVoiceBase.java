/*
 * Base screen for a voice meeting. On creation it takes the latest meeting from
 * CallMeetingManager, then starts and binds MeetingService; once bound, it registers itself as the
 * service's UI listener, and the service drives it through callbacks such as members added or
 * deleted, remote hang-up, end and error. It keeps its own members list, merged against the
 * sponsor and existing entries, which subclasses render through the empty refresh hooks. Leaving
 * the foreground posts a delayed switch of the service into floating mode, which is cancelled if
 * the screen resumes in time. Wake and keyguard locks are taken on resume and released 1.5 s after
 * pause or on destroy.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.service.MeetingService;
import com.im.cache.UserInfoLoader;
import com.im.dao.CallMeetingManager;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.yanzhenjie.permission.AndPermission;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public abstract class ACT_MeetingVoiceBase extends ACT_Base implements View.OnClickListener, MeetingService.MeetingUiListener {
    /**
     * Set once in onContentViewReady; when it is null the activity finishes there and never binds
     * the service.
     */
    protected EKMeeting meeting;
    /**
     * Non-null only between onServiceConnected and disconnect or onDestroy, so callers check it
     * before use.
     */
    protected MeetingService meetingService;
    protected Handler handler;
    /**
     * Participants as tracked by this screen, never including the sponsor; changed only by
     * onMembersAdded and onMembersDeleted.
     */
    protected List<EKMeetMember> members = new ArrayList<>();
    protected EKMeetMember selfMember;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Losing the service is treated like the meeting ending, so the screen finishes
            // through onEnd.
            meetingService = null;
            onEnd();
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works because MeetingService hands out its local MeetingBinder.
            meetingService = ((MeetingService.MeetingBinder) iBinder).getService();
            onMeetingServiceConnected();
        }
    };
    /**
     * Posted with a delay from onPause, and removed again in onResume and onDestroy.
     */
    protected Runnable floatingWindowRunnable = new Runnable() {
        @Override
        public void run() {
            moveToFloatingWindow();
        }
    };

    @Override
    protected void onContentViewReady(View view) {
        setGestureEnabled(false);
        EventBus.getDefault().register(this);
        // acquireWakeLock, onPause and onDestroy use wakeLock and handler directly, so both must
        // be created here before those run.
        initWakeLock();
        handler = new Handler();
        meeting = CallMeetingManager.getInstance().getLatestMeeting();
        if (meeting == null) {
            finish();
        } else {
            Intent intent = new Intent(this, MeetingService.class);
            // Starting the service before binding keeps it running after onDestroy unbinds, so the
            // call can continue without this screen.
            startService(intent);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);


        }
    }


    @Override
    protected void loadData() {
        if (meeting != null) {
            onNotificationRefresh();
            refreshMeetingView();
            // Microphone permission is requested for incoming calls and for meetings that are not
            // voice-only; an outgoing voice-only meeting skips the request here.
            if (meeting.getCallDirection() == ECVoIPCallManager.ECCallDirect.EC_INCOMING || !meeting.isVoiceOnly()) {

                AndPermission.with(ACT_MeetingVoiceBase.this)
                        .runtime()
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Runs before meetingService is cleared below, so a meeting that is still live carries on
        // in floating mode once the screen is gone.
        moveToFloatingWindow();
        if (meetingService != null) {
            // Detaching the listener stops the service from calling back into a destroyed
            // activity.
            meetingService.setUiListener(null);
            meetingService = null;
        }
        try {
            // unbindService throws when nothing is bound, as when meeting was null and bindService
            // never ran, so the exception is swallowed.
            unbindService(connection);
        } catch (Exception e) {
        }
        // Removes a move still pending from onPause so it cannot fire after destroy.
        this.handler.removeCallbacks(this.floatingWindowRunnable);
        releaseLocks();
        super.onDestroy();
    }

    /**
     * Does nothing once the meeting is terminated or while the service is not bound.
     */
    protected void moveToFloatingWindow() {
        if (meeting != null && !meeting.isTerminated()) {
            if (meetingService != null) {
                meetingService.enterFloatingMode();
            }
        }
    }

    /**
     * The order matters: the listener is registered first, then the members are seeded from
     * meeting.getMembers(), floating mode is left because this screen is now showing, and last the
     * subclass hook updateMeetingState runs.
     */
    protected void onMeetingServiceConnected() {//bind成功回调
        if (meetingService != null) {
            meetingService.setUiListener(this);
            onMeetingStateChanged();


            onMembersAdded(meeting.getMembers());
            this.meetingService.exitFloatingMode();

            updateMeetingState();
        }
    }

    @Override
    public void onEnd() {
        onFinishing();
        finish();
    }

    /**
     * Hook run by onEnd and onError just before finish; empty here for subclasses to fill.
     */
    protected void onFinishing(){

    }

    @Override
    public void onError() {
        onFinishing();
        finish();
    }

    @Override
    public void onMeetingDeleted() {
        // Marks result 101 for the caller. A voice-only meeting created by this user gets the
        // "nobody" toast and every other meeting gets the delete toast. The screen is not finished
        // here.
        if (!isFinishing()) {
            setResult(101);
            if (meeting.isVoiceOnly() && meeting.isCreator()) {
                ToastHelper.getInstance().show(getString(R.string.meeting_nobody_toast));
            } else {
                ToastHelper.getInstance().show(getString(R.string.meeting_delete_toast));
            }
        }
    }

    @Override
    public void onMemberRejected(final EKMeetMember ekMeetMember) {

        if (ekMeetMember != null) {

            // Contact type 1 is named locally: the loaded contact's user name, otherwise the
            // display name, otherwise the account. An empty result shows no toast.
            if (ekMeetMember.getContactType() == 1) {
                ContactItem contactItem  =  ekMeetMember.loadContact(ACT_MeetingVoiceBase.this);
                String aliasName = "";
                if (contactItem == null) {
                    if (TextUtils.isEmpty(ekMeetMember.getDisplayName())) {
                        aliasName = ekMeetMember.getAccount();
                    } else {
                        aliasName = ekMeetMember.getDisplayName();
                    }
                } else {
                    aliasName = contactItem.getUserName();
                }
                if (!TextUtils.isEmpty(aliasName)) {
                    try {
                        ToastHelper.getInstance().show(getString(R.string.meeting_member_reject, aliasName));
                    } catch (Exception e) {
                    }
                }

            } else {
                // Other types are looked up asynchronously; the toast shows the fetched user name
                // or, if the user is not found, the raw account.
                UserInfoLoader.getInstance().fetchUserInfo(this, ekMeetMember.getAccount(), new UserInfoLoader.UserInfoListener() {
                    @Override
                    public void onUserInfoLoaded(ChatContact chatContact) {
                        try {
                            ToastHelper.getInstance().show(getString(R.string.meeting_member_reject, chatContact.getUserName()));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onUserNotFound(String userId) {
                        super.onUserNotFound(userId);
                        try {
                            ToastHelper.getInstance().show(getString(R.string.meeting_member_reject, ekMeetMember.getAccount()));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * These empty callbacks are defaults that subclasses override for the events they show.
     */
    @Override
    public void onMeetingStateChanged() {
    }

    @Override
    public void onTick() {
    }

    @Override
    public void onRemoteHangUp() {
        if (!isFinishing()) {
            // Unlike onEnd, a remote hang-up only sets result 101 and shows the pause toast; the
            // screen stays open.
            setResult(101);
            //暂停
            ToastHelper.getInstance().show(getString(R.string.meeting_pause_toast));
        }
    }

    @Override
    public void onSelfRemoved() {
        // Unlike the two handlers above, this runs even while finishing.
        setResult(101);
        ToastHelper.getInstance().show(getString(R.string.meeting_remove_toast));
    }

    @Override
    public void onCallFailed() {
    }

    @Override
    public void onMembersRemoved(List<EKMeetMember> ekMeetMembers) {

    }

    @Override
    public void onTimerStopped() {
    }

    @Override
    public void onNotificationRefresh() {
    }

    @Override
    public void onAudioRouteChanged() {
    }

    @Override
    public void onMembersAdded(List<EKMeetMember> ekMeetMembers) {
        // Merges incoming members. The sponsor is skipped; a member equal to an existing one
        // updates that object in place through copyFrom, so the list keeps the same instance;
        // anything unmatched is appended after the loop. Example: members [A, B] and incoming
        // [sponsor, B', C] give [A, B, C], with B holding B's new data.
        if (ekMeetMembers != null && !ekMeetMembers.isEmpty()) {
            List<EKMeetMember> newMembers = new ArrayList<>();
            EKMeetMember sponsor = meeting.getSponsor();
            for (EKMeetMember ekMeetMember : ekMeetMembers) {
                if (ekMeetMember.equals(sponsor)) {
                    continue;
                }
                if (members == null || members.isEmpty()) {
                    newMembers.add(ekMeetMember);
                } else {
                    int i = 0;
                    for (; i < members.size(); i++) {
                        EKMeetMember existing = members.get(i);
                        if (existing.equals(ekMeetMember)) {
                            if (existing != ekMeetMember) {
                                existing.copyFrom(ekMeetMember);
                            }
                            break;
                        }
                    }
                    // i reaches size only when the scan ended without a break, which means no
                    // existing entry matched.
                    if (i >= members.size()) {
                        newMembers.add(ekMeetMember);
                    }
                }
            }
            if (newMembers != null && !newMembers.isEmpty()) {
                members.addAll(newMembers);
            }
        }
    }

    @Override
    public void onMembersDeleted(List<EKMeetMember> ekMeetMembers) {//员工离开清除
        // Collects the stored instances equal to each departing member and removes them in one
        // removeAll; departing members not in the list are ignored. Example: members [A, B, C] and
        // incoming [B, D] leave [A, C].
        if (ekMeetMembers != null && !ekMeetMembers.isEmpty()) {

            List<EKMeetMember> leftMembers = new ArrayList<>();
            for (EKMeetMember ekMeetMember : ekMeetMembers) {
                if (members != null && !members.isEmpty()) {
                    for (EKMeetMember existing : members) {
                        if (existing.equals(ekMeetMember)) {
                            leftMembers.add(existing);
                            break;
                        }
                    }
                }
            }
            if (leftMembers != null && !leftMembers.isEmpty()) {
                members.removeAll(leftMembers);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // While the service is bound, back hangs up instead of leaving; only without a service
        // does the default back run.
        if (meetingService != null) {
            hangUp();
            return;
        } else {
            super.onBackPressed();
        }
    }

    public void refreshMeetingView() {

    }

    public void updateMeetingState() {

    }

    public void hangUp() {
        this.meeting.hangUp(false);
    }

    /**
     * 显示退出会议dialog
     */
    protected void showExitDialog(final boolean forceEnd) {

        // Cancel does nothing. Confirm reports an analytics event and passes forceEnd to
        // meeting.hangUp, while the plain hangUp above always passes false.
        new MaterialDialog.Builder(this)
                .title(R.string.common_makesure)
                .autoDismiss(true)
                .content(R.string.meeting_makesure_out)
                .negativeText(R.string.common_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .positiveText(R.string.common_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LifecycleTracker.reportEvent("退出会议", "");

                        meeting.hangUp(forceEnd);
                    }
                }).show();


    }




    @Override
    protected void onResume() {
        super.onResume();
        // Re-takes the locks and cancels any lock release still pending from onPause.
        acquireWakeLock();
        // Back in front, so the move to the floating window scheduled by onPause is dropped.
        handler.removeCallbacks(floatingWindowRunnable);
        // Leaves floating mode only when the service is already bound; otherwise
        // onMeetingServiceConnected does it later.
        if (this.meetingService != null)
            this.meetingService.exitFloatingMode();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // A 500 ms grace period lets a quick pause and resume pass without running
        // floatingWindowRunnable.
        this.handler.postDelayed(this.floatingWindowRunnable, 500);
        // Locks are freed 1.5 s after pause unless a resume in that window re-acquires them first.
        scheduleLockRelease();
    }



    //-------------------电源操作的一条龙操作-----------------------↓


    /**
     * 防止屏幕自动熄灭
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * 键盘管理器锁
     */
    private KeyguardManager.KeyguardLock keyguardLock = null;
    /**
     * 键盘管理器
     */
    private KeyguardManager keyguardManager = null;
    /**
     * Posted by scheduleLockRelease and cancelled by acquireWakeLock; errors are printed and
     * swallowed.
     */
    private Runnable releaseLocksRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                releaseLocks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 获取电源锁并解除键盘锁
     */
    protected void acquireWakeLock() {
        // The window flags keep the screen on and show it over the lock screen. The keyguard lock
        // is created once and reused until releaseLocks clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("");
            keyguardLock.disableKeyguard();
        }
        // With reference counting off, one release frees the lock no matter how often it was
        // acquired; the 60000 ms timeout lets it lapse after a minute even if it is never
        // released.
        if (!wakeLock.isHeld()) {
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60000);
        }
        handler.removeCallbacks(releaseLocksRunnable);
    }

    protected void initWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // super.getClass() still returns the runtime class, so the tag carries the subclass name.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "CALL_ACTIVITY#"
                + super.getClass().getName());
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    protected void scheduleLockRelease() {
        handler.postDelayed(releaseLocksRunnable, 1500);
    }

    /**
     * Undoes acquireWakeLock. It can run twice, from the delayed runnable and from onDestroy: the
     * second time the keyguard step is skipped because the field is null, and the wake lock is
     * released only while held.
     */
    protected void releaseLocks() {
        try {
            //防止出现异常
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //-------------------电源操作的一条龙操作结束-----------------------↑
}
