/*
 * Base screen for a live meeting call. When the view is ready it registers for events, prepares
 * the wake lock and keyguard, and loads the latest meeting; if there is none it finishes without
 * starting MeetingService. Otherwise it starts and binds MeetingService, registers itself as the
 * service's UI listener, and keeps `members` in step through the add and delete callbacks. Pausing
 * schedules floating mode after 500 ms and lock release after 1500 ms, and resuming cancels both.
 * Destroy detaches the listener, unbinds the service and releases the locks.
 */
package com.evdalix.ekinglink.activity;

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
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.meeting.data.MemberNameResolver;
import com.evdalix.ekinglink.service.MeetingService;
import com.im.cache.UserInfoLoader;
import com.im.dao.CallMeetingManager;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;

public abstract class ACT_MeetingBase extends ACT_Base implements
        View.OnClickListener,MeetingService.MeetingUiListener
{

    /**
     * Created in onContentViewReady. It carries the delayed floating-window and lock-release
     * runnables, so both are posted to and removed from the same queue.
     */
    protected Handler mHandler;

    /**
     * Local copy of the meeting's members. Entries are matched with equals and updated in place
     * with copyFrom, and the list is re-sorted with StatusComparator only when new members are
     * appended.
     */
    protected List<EKMeetMember> members = new ArrayList<>();

    private PowerManager.WakeLock wakeLock;

    protected EKMeeting meeting;

    /**
     * Non-null only from onServiceConnected until a disconnect or onDestroy. Several methods use
     * null to mean "not bound".
     */
    protected MeetingService meetingService;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            meetingService = ((MeetingService.MeetingBinder) service).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // A lost service connection is treated as the end of the meeting, so the screen
            // finishes.
            meetingService = null;
            onEnd();
        }

    };

    /**
     * Posted 500 ms after onPause and cancelled in onResume, so a pause and resume within that
     * time never reaches moveToFloatingWindow.
     */
    protected Runnable floatingWindowRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            moveToFloatingWindow();
        }
    };

    @Override
    protected void onContentViewReady(View contentView)
    {
        setGestureEnabled(false);
        EventBus.getDefault().register(this);
        initLocks();
        mHandler = new Handler();
        // The meeting is read before any binding. A null meeting closes the screen, and the early
        // return means the service is never started or bound.
        meeting = CallMeetingManager.getInstance().getLatestMeeting();
        if(meeting == null){
            finish();
            return;
        }
        Intent intent = new Intent(this, MeetingService.class);
        // Starting the service before binding keeps it running after this screen unbinds in
        // onDestroy, so the call can continue in floating mode.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void loadData()
    {
        // The refresh runs only when a meeting was found, because a null meeting has already
        // started finish.
        if (meeting != null)
        {
            onNotificationRefresh();
        }
    }

    @Override
    public void onMeetingStateChanged()
    {

    }

    @Override
    public void onCallFailed()
    {

    }

    @Override
    public void onTick()
    {

    }

    @Override
    public void onTimerStopped()
    {

    }

    @Override
    public void onEnd()
    {
        // Subclasses get their hook before finish on both the end path and the error path.
        onFinishPlaceholder();
        finish();
    }

    @Override
    public void onError()
    {
        onFinishPlaceholder();
        finish();
    }

    @Override
    public void onMeetingDeleted()
    {
        // Result code 101 and the toast are set only while the screen is not already finishing.
        // onSelfRemoved below skips this check.
        if (!isFinishing())
        {
            setResult(101);
            ToastHelper.getInstance().showToast(getString(R.string.meeting_delete_toast));
        }
    }

    @Override
    public void onRemoteHangUp()
    {
        if (!isFinishing())
        {
            setResult(101);
            ToastHelper.getInstance().showToast(getString(R.string.meeting_pause_toast));
        }
    }

    @Override
    public void onNotificationRefresh()
    {

    }

    @Override
    public void onSelfRemoved()
    {
        setResult(101);
        ToastHelper.getInstance().showToast(getString(R.string.meeting_remove_toast));
    }

    @Override
    public void onMemberRejected(EKMeetMember member)
    {
        if (member == null)
            return;
        // For contact type 1 the name comes from the local contact first, then the display name,
        // then the account. For example, no contact and an empty display name give the account. An
        // empty result shows no toast, and exceptions from formatting or the toast are swallowed.
        if (member.getContactType() == 1)
        {
            ContactItem contactItem = member.loadContact(ACT_MeetingBase.this);
            String name = "";
            if (contactItem == null)
            {
                if (TextUtils.isEmpty(member.getDisplayName()))
                {
                    name = member.getAccount();
                } else
                {
                    name = member.getDisplayName();
                }
            } else
            {
                name = contactItem.getUserName();
            }
            if (!TextUtils.isEmpty(name))
            {
                try
                {
                    ToastHelper.getInstance().showToast(getString(R.string.meeting_member_reject, name));
                } catch (Exception ex)
                {
                }
            }
        } else
        {
            // Other contact types look the name up asynchronously. The toast uses the fetched user
            // name, or falls back to the account when the user is not found.
            UserInfoLoader.getInstance().fetchUserInfo(ACT_MeetingBase.this,
                    member.getAccount(), new UserInfoLoader.UserInfoListener()
                    {
                        @Override
                        public void onUserInfoLoaded(ChatContact contact)
                        {
                            try
                            {
                                ToastHelper.getInstance().showToast(getString(R.string.meeting_member_reject,
                                        contact.getUserName()));
                            } catch (Exception ex)
                            {
                            }

                        }

                        @Override
                        public void onUserNotFound(String userId)
                        {
                            super.onUserNotFound(userId);
                            try
                            {
                                ToastHelper.getInstance().showToast(getString(R.string.meeting_member_reject,
                                        member.getAccount()));
                            } catch (Exception ex)
                            {
                            }
                        }
                    });
        }
    }

    @Override
    public void onMembersAdded(List<EKMeetMember> addedMembers)
    {
        if (addedMembers != null && !addedMembers.isEmpty())
        {
            List<EKMeetMember> createdMember = new ArrayList<>();
            // Example: members [A, B] and added [B2, C], where B2 equals B. B takes B2's data, C
            // is collected, members becomes [A, B, C] and is then sorted.
            for (EKMeetMember meetMember : addedMembers)
            {
                if (members != null && !members.isEmpty())
                {
                    boolean found = false;
                    for (int j = 0; j < members.size(); j++)
                    {
                        EKMeetMember curMember = members.get(j);
                        if (curMember.equals(meetMember))
                        {
                            // The identity check skips copying an object onto itself when the
                            // service passes the same instance.
                            if (curMember != meetMember)
                                curMember.copyFrom(meetMember);
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        createdMember.add(meetMember);
                    }
                } else
                {
                    createdMember.add(meetMember);
                }
            }
            if (createdMember != null && !createdMember.isEmpty())
            {
                members.addAll(createdMember);
            } else
            {
                // When every added member was already present, the method returns here and leaves
                // the order unchanged.
                return;
            }
            Collections.sort(members, new MemberNameResolver.StatusComparator());
        }
    }

    @Override
    public void onMembersDeleted(List<EKMeetMember> updatedMembers)
    {
        if (updatedMembers == null || updatedMembers.isEmpty())
            return;
        List<EKMeetMember> tempMembers = new ArrayList<>();
        for (EKMeetMember updatedMember : updatedMembers)
        {
            if (members != null && !members.isEmpty())
            {
                for (EKMeetMember member : members)
                {
                    // The list's own instances that equal each incoming member are collected.
                    // removeAll then also matches by equals. For example, [A, B, C] minus [B2]
                    // gives [A, C], and no re-sort is needed.
                    if (member.equals(updatedMember))
                    {
                        tempMembers.add(member);
                        break;
                    }
                }
            }
        }
        if (tempMembers != null && !tempMembers.isEmpty())
        {
            members.removeAll(tempMembers);
        }
    }

    @Override
    public void onMembersRemoved(List<EKMeetMember> removedMembers)
    {

    }

    @Override
    public void onBackPressed()
    {
        // While bound, back does not close the screen. It asks the meeting to exit instead.
        if (meetingService != null)
        {
            leaveMeeting();
            return;
        }
        super.onBackPressed();
    }

    public void leaveMeeting()
    {
        // Callers reach this only while bound, and binding happens only after a non-null meeting
        // was loaded.
        meeting.exitCall();
    }

    /**
     * Runs 500 ms after pause and again on destroy. With a bound service and a meeting that is not
     * terminated, it calls enterFloatingMode. onResume and onServiceBound do the reverse with
     * exitFloatingMode.
     */
    protected void moveToFloatingWindow()
    {
        if (meeting == null)
        {
            return;
        }
        if (meeting.isTerminated() && meetingService != null)
        {
            return;
        } else if (meetingService != null)
        {
            meetingService.enterFloatingMode();
        }
    }

    /**
     * Empty hook that subclasses override. It runs just before finish in onEnd and onError.
     */
    protected void onFinishPlaceholder()
    {
    }

    protected void onServiceBound()
    {
        if (meetingService != null)
        {
            // The listener is registered first so later service callbacks reach this screen. The
            // member list is then seeded from the meeting, and exitFloatingMode runs because the screen
            // is visible.
            meetingService.setUiListener(ACT_MeetingBase.this);
            onMeetingStateChanged();
            onMembersAdded(meeting.getMembers());
            meetingService.exitFloatingMode();
            // Run once at bind time so the screen can show the current audio route.
            onAudioRouteChanged();
        }
    }

    @Override
    public void onAudioRouteChanged()
    {

    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        // The pending runnable is cancelled and the move is made at once. This happens while the
        // service is still referenced, so a live meeting continues in floating mode after the
        // screen closes.
        mHandler.removeCallbacks(floatingWindowRunnable);
        moveToFloatingWindow();
        if (meetingService != null)
        {
            // The listener is cleared before the reference is dropped, so no service callbacks
            // reach a destroyed screen.
            meetingService.setUiListener(null);
            meetingService = null;
        }
        // Unbinding is wrapped because the screen may never have bound, for example when no
        // meeting was found.
        try
        {
            unbindService(serviceConnection);
        } catch (Exception e)
        {
        }
        releaseLocks();
        super.onDestroy();
    }

    protected void showLeaveConfirmDialog()
    {
        // Confirm dialog: the positive button exits the call, cancel does nothing, and autoDismiss
        // closes it either way.
        new MaterialDialog.Builder(this)
                .title(R.string.common_makesure)
                .autoDismiss(true)
                .content(R.string.meeting_makesure_out)
                .negativeText(R.string.common_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                    }
                }).positiveText(R.string.common_sure).onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which)
            {
                meeting.exitCall();
            }
        }).show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        acquireScreenLock();
        // A quick pause and resume cancels the pending moveToFloatingWindow.
        mHandler.removeCallbacks(floatingWindowRunnable);
        if (meetingService != null)
        {
            meetingService.exitFloatingMode();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Floating mode waits 500 ms and lock release waits 1500 ms. A resume inside these windows
        // cancels them in onResume and acquireScreenLock.
        mHandler.postDelayed(floatingWindowRunnable, 500L);
        scheduleLockRelease();
    }

    /**
     * Non-null only while this screen has disabled the keyguard. releaseLocks re-enables it and
     * clears the field.
     */
    private KeyguardManager.KeyguardLock keyguardLock = null;

    private KeyguardManager keyguardManager = null;

    protected void acquireScreenLock()
    {
        // These flags let the window appear over the lock screen and keep the screen on during the
        // call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A keyguard lock is made only when the device is locked and none is held yet, so repeated
        // resumes do not stack locks.
        if (keyguardLock == null && keyguardManager.inKeyguardRestrictedInputMode())
        {
            keyguardLock = keyguardManager.newKeyguardLock("CALL_ACTIVITY#"
                    + super.getClass().getName());
            keyguardLock.disableKeyguard();
        }
        if (!wakeLock.isHeld())
        {
            // Without reference counting, one release frees the lock however many times it was
            // acquired. The timeout is 60 * 1000 = 60,000 ms, so the hold ends after 60 s even if
            // it is never released, and a later resume acquires it again.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60 * 1000L /* timeout */);
        }
        // Cancels a release that a recent pause had scheduled.
        mHandler.removeCallbacks(releaseLocksRunnable);
    }

    protected void initLocks()
    {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The tag uses the
        // runtime class, since super.getClass() returns the same value as getClass().
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "CALL_ACTIVITY#" + super.getClass().getName());
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    protected void scheduleLockRelease()
    {
        mHandler.postDelayed(releaseLocksRunnable, 1500L);
    }

    private Runnable releaseLocksRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                releaseLocks();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Undoes acquireScreenLock: it clears the window flags, re-enables the keyguard only if this
     * screen disabled it, and releases the wake lock if it is held. Failures are printed, not
     * thrown.
     */
    protected void releaseLocks()
    {
        try
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (keyguardLock != null)
            {
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
            }
            if (wakeLock.isHeld())
            {
                wakeLock.release();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
