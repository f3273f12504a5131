/*
 * Base for call screens bound to the latest VoIP session from CallMeetingManager; without a
 * session the screen finishes at once. onContentViewReady prepares the wake lock and keyguard,
 * registers with EventBus, and starts and binds CallService. The session's state history is
 * replayed into onCallState from loadData and again when the service connects, each time followed
 * by onCallResumed. Subclasses override these empty hooks, while release, failure and service
 * disconnect finish the screen. A pause longer than 500 ms moves the call to floating mode and
 * releases the screen locks after 1500 ms; resume cancels both.
 */
package com.evdalix.ekinglink.activity;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.service.CallService;
import com.im.dao.CallMeetingManager;
import com.evtavia.javabean.VoipCallSession;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.simple.eventbus.EventBus;

import java.util.List;

public abstract class ACT_CallBase extends ACT_Base implements View.OnClickListener, CallService.CallStateListener {

    /**
     * Read once when the content view is ready; a null value means the screen is finishing, and
     * hooks check it before use.
     */
    protected VoipCallSession callSession;
    protected CallService callService;
    protected Handler handler;


    private PowerManager.WakeLock wakeLock;

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.black);
    }

    @Override
    protected void onContentViewReady(View view) {

        // Runs before the early finish, so onResume and onDestroy always find the wake lock and
        // keyguard manager set.
        initWakeLock();
        setTitleBarVisible(false);

        handler = new Handler();
        EventBus.getDefault().register(this);

        callSession = CallMeetingManager.getInstance().getLatestCall();
        if (callSession == null) {
            finish();
            return;
        }

        Intent serviceIntent = new Intent(this, CallService.class);
        // Started before binding, so the service keeps running after this screen unbinds.
        startService(serviceIntent);

        bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);

    }

    @Override
    protected void loadData() {

        if (callSession == null) return;

        // Replays every state recorded before this screen existed so a subclass can rebuild its
        // UI.
        List<ECVoIPCallManager.ECCallState> stateList = callSession.getStateHistory();
        for (ECVoIPCallManager.ECCallState state : stateList) {
            onCallState(state);
        }

        onCallResumed();

    }


    protected void onServiceReady() {

        if (callService != null) {

            callService.setListener(this);

            callService.checkCallState();

            callService.exitFloatingMode();

            if (callSession != null) {

                // The history is replayed a second time here, so onCallState overrides must accept
                // repeated states.
                List<ECVoIPCallManager.ECCallState> stateList = callSession.getStateHistory();
                for (ECVoIPCallManager.ECCallState state : stateList) {
                    onCallState(state);
                }

            }

            onCallResumed();

        }

    }


    public void onCallStarted() {

    }

    @Override
    public void onCallAnswered() {

    }

    @Override
    public void onCallReleased() {
        finish();
    }

    @Override
    public void onCallStateChanged() {

        if (callSession != null) {
            // Only the current state is forwarded here, not the history.
            ECVoIPCallManager.ECCallState callState = callSession.getCallState();
            onCallState(callState);
        }

    }

    public void onAudioRouteChanged() {

    }

    @Override
    public void onError() {

    }


    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);

        // The delayed move is cancelled and done at once, before callService is cleared below,
        // since moveToFloatingWindow needs it.
        handler.removeCallbacks(floatingWindowRunnable);

        moveToFloatingWindow();

        if (callService != null) {
            callService.setListener(null);
            callService = null;
        }

        // Without a session the service was never bound, and unbindService then throws
        // IllegalArgumentException, which is ignored.
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {

        }

        releaseScreenLock();

        super.onDestroy();

    }


    @Override
    public void onBackPressed() {

        // With a session, back hangs up instead of leaving; the screen closes through
        // onCallReleased or onCallFailed.
        if (callSession != null) {
            hangUp();
        } else {
            super.onBackPressed();
        }

    }

    public void onCallState(ECVoIPCallManager.ECCallState callState) {

    }

    @Override
    public void onCallFailed() {
        finish();
    }

    @Override
    public void onCallResumed() {

    }

    @Override
    public void onCallUpdated() {

    }

    public void hangUp() {
        // Requires a non-null callSession; onBackPressed checks this before calling.
        callSession.hangUp();
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Assumes the service runs in this process and returns its LocalBinder.
            CallService.LocalBinder binder = (CallService.LocalBinder) iBinder;
            callService = binder.getService();
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            callService = null;
            // Losing the service is handled like a released call, which finishes the screen.
            onCallReleased();
        }
    };


    protected void moveToFloatingWindow() {

        // Finished sessions never reach enterFloatingMode.
        if (callSession != null && !callSession.isFinished()) {

            if (callService != null) {
                callService.enterFloatingMode();
            }

        }

    }

    protected Runnable floatingWindowRunnable = new Runnable() {
        @Override
        public void run() {
            moveToFloatingWindow();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        // A resume within 500 ms of a pause cancels the pending moveToFloatingWindow, so short pauses
        // never reach enterFloatingMode.
        handler.removeCallbacks(floatingWindowRunnable);

        if (callService != null) {
            callService.exitFloatingMode();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The move to floating mode waits 500 ms, so a quick pause and resume leaves the screen in
        // place.
        handler.postDelayed(floatingWindowRunnable, 500);

        // The screen locks are released 1500 ms after the pause unless keepScreenOn cancels it.
        scheduleScreenRelease();

    }


    /**
     * Hidden views use GONE, so they take no layout space; a null view is ignored.
     */
    public void setViewVisible(View v, boolean visible) {
        if (v != null) {
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 控制后台启动的activity可以点亮屏幕
     * 并在顶部显示
     */
    private KeyguardManager.KeyguardLock keyguardLock = null;

    private KeyguardManager keyguardManager = null;

    /**
     * 延时执行屏幕锁屏
     */
    private Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                releaseScreenLock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 保持唤醒屏幕
     */
    protected void keepScreenOn() {
        // Lets the screen show above the lock screen and stay on while the call is displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // At most one keyguard lock is held; releaseScreenLock nulls it, so the next call makes a
        // new one.
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("");
            keyguardLock.disableKeyguard();
        }

        // Not reference counted and timed out after 60 s. A lock that is still held is not
        // acquired again, so its original deadline stays.
        if (!wakeLock.isHeld()) {
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60 * 1000);
        }

        // Cancels a release queued by a recent pause.
        handler.removeCallbacks(releaseRunnable);

    }

    protected void initWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, "CALL_ACTIVITY#" + super.getClass().getName());

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    protected void scheduleScreenRelease() {
        handler.postDelayed(releaseRunnable, 1500);
    }

    protected void releaseScreenLock() {
        // A NullPointerException is printed instead of thrown, so onDestroy and the delayed
        // release carry on.
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
            }

            if (wakeLock.isHeld()) {
                // The lock is not reference counted, so a single release frees it however many
                // times it was acquired.
                wakeLock.release();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


}
