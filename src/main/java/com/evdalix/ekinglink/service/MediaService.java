/*
 * Keeps the call audio route and the mute state in line with headsets and phone calls, and is
 * meant to be subclassed. startHeadsetMonitor sets up the AudioManager and listens for wired and
 * Bluetooth headset broadcasts and for telephony call state. Each of these events ends in
 * updateAudioRoute or in a save or restore of speaker and mute state. Speaker and mute are read
 * and set through the VoipCallManager singleton. Every route or mute change calls the
 * onAudioStateChanged hook so a subclass can notify its UI. stopHeadsetMonitor undoes the
 * registrations.
 */
package com.evdalix.ekinglink.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evdalix.ekinglink.base.Logger2;
import com.im.message.VoipCallManager;

/**
 * 音频处理
 */
public class MediaService extends Service {

    protected AudioManager audioManager;

    /**
     * The speaker choice updateAudioRoute applies when neither a wired nor a Bluetooth headset is
     * connected; subclasses set it.
     */
    protected boolean speakerEnabled = false;

    protected Handler mainHandler;

    /**
     * Set from the adapter's HEADSET profile when monitoring starts, then kept current by
     * HeadsetReceiver.
     */
    protected boolean bluetoothConnected;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BroadcastReceiver headsetReceiver = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Until this runs, audioManager is null and the routing methods do nothing. Each call
     * registers a new receiver and drops the old reference, so callers run stopHeadsetMonitor
     * first.
     */
    protected void startHeadsetMonitor() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // 蓝牙耳机连接状态
        if (bluetoothAdapter!= null
                && BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
            bluetoothConnected = true;
        }

        // 注册广播监听
        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, intentFilter);

        // 电话监听
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes go to phoneStateListener, which hands them to callHandler.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Safe to call before startHeadsetMonitor or twice: the receiver is unregistered only when
     * held, and LISTEN_NONE removes the telephony listener.
     */
    protected void stopHeadsetMonitor() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    // 扬声器
    public boolean isSpeakerOn() {
        return VoipCallManager.getInstance().isLoudSpeakerOn();
    }

    /**
     * Toggles between routeToEarpiece and routeToSpeaker, which both clear stateSaved, so any
     * speaker state saved for a ringing phone call is dropped.
     */
    public void toggleSpeaker() {
        if (isSpeakerOn()) {
            routeToEarpiece();
        } else {
            routeToSpeaker();
        }
    }

    /**
     * stateSaved means a phone call is ringing and the speaker state before it is held in
     * savedSpeakerOn for restoreSpeakerState.
     */
    private boolean stateSaved = false;
    private boolean savedSpeakerOn = true;
    /**
     * Saves only the first time, so a second ringing event before the state is restored cannot
     * overwrite the state from before the call.
     */
    public void saveSpeakerState() {
        if (!stateSaved) {
            savedSpeakerOn = VoipCallManager.getInstance().isLoudSpeakerOn();
            stateSaved = true;
        }
    }

    /**
     * Clears the flag before routing, because routing clears it too and updateAudioRoute is
     * blocked while it is set.
     */
    public void restoreSpeakerState() {
        if (stateSaved) {
            stateSaved = false;
            if (savedSpeakerOn) {
                routeToSpeaker();
            } else {
                routeToEarpiece();
            }
        }
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public void setStateSaved(boolean stateSaved) {
        this.stateSaved = stateSaved;
    }

    // 音频路由
    public void updateAudioRoute() {
        try {
            // While a phone call's save is pending, headset events don't change the route, so the
            // state restored at call end is not overridden.
            if (audioManager != null && !isStateSaved()) {
                // Priority: a wired headset wins, then a Bluetooth headset over SCO, then
                // speakerEnabled. For example, with no wired headset, Bluetooth connected and
                // speakerEnabled true, the loudspeaker is turned off and audio goes to the
                // Bluetooth headset.
                if (audioManager.isWiredHeadsetOn()) {
                    VoipCallManager.getInstance().setLoudSpeaker(false);
                } else {
                    if (bluetoothConnected) {
                        VoipCallManager.getInstance().setLoudSpeaker(false);
                        audioManager.startBluetoothSco();
                        audioManager.setBluetoothScoOn(true);
                    } else {
                        VoipCallManager.getInstance().setLoudSpeaker(speakerEnabled);
                    }
                }
                onAudioStateChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook run after each route or mute change; it does nothing here and subclasses override it.
     */
    protected void onAudioStateChanged() {

    }

    public void switchToReceiver() {
        routeToEarpiece();
    }

    public void routeToSpeaker() {
        try {
            if (audioManager != null) {
                // Bluetooth SCO is stopped only when A2DP is not active, so audio moves from the
                // headset to the loudspeaker.
                if (bluetoothConnected && !audioManager.isBluetoothA2dpOn()) {
                    audioManager.stopBluetoothSco(); // 将通话由蓝牙耳机切换到扬声器播放
                    audioManager.setBluetoothScoOn(false);
                }
                VoipCallManager.getInstance().setLoudSpeaker(true);
                onAudioStateChanged();
                setStateSaved(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a Bluetooth headset connected and A2DP off, this sends audio to the headset over SCO
     * rather than the earpiece.
     */
    public void routeToEarpiece() {
        try {
            if (audioManager != null) {
                VoipCallManager.getInstance().setLoudSpeaker(false);
                if (bluetoothConnected && !audioManager.isBluetoothA2dpOn()) {
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                }
                onAudioStateChanged();
                setStateSaved(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 麦克风
    private boolean savedMicOn = true;
    /**
     * Like saveSpeakerState, this saves only once until restoreMicState or a manual toggle clears
     * micStateSaved.
     */
    public void saveMicState() {
        if (!micStateSaved) {
            savedMicOn = VoipCallManager.getInstance().isMuted();
            micStateSaved = true;
        }
    }

    /**
     * Puts back the mute flag saved when a phone call rang, so the meeting microphone returns to
     * its state before the call.
     */
    public void restoreMicState() {
        if (micStateSaved) {
            micStateSaved = false;
            VoipCallManager.getInstance().setMute(savedMicOn);
            onAudioStateChanged();
        }
    }

    private boolean micStateSaved = false;
    public void setMicStateSaved(boolean micStateSaved) {
        this.micStateSaved = micStateSaved;
    }

    public void unmuteIfMuted() {
        if (isMuted()) {
            toggleMute();
        }
    }

    public boolean isMuted() {
        return VoipCallManager.getInstance().isMuted();
    }

    /**
     * Clearing micStateSaved means a mute change made by the user during a phone call is kept when
     * the call ends.
     */
    public void toggleMute() {
        VoipCallManager.getInstance().setMute(!isMuted());
        onAudioStateChanged();
        setMicStateSaved(false);
    }

    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 耳机连接断开状态
            if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                // State 1 means plugged and 0 means unplugged; both re-route, since
                // updateAudioRoute reads isWiredHeadsetOn itself.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                         updateAudioRoute();
                    } else if (state == 0) {
                        updateAudioRoute();
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The -1 default and the connecting or disconnecting states match neither branch,
                // so they are ignored.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                     bluetoothConnected = true;
                     updateAudioRoute();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                     bluetoothConnected = false;
                     updateAudioRoute();
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that created
     * the service, and msg.what carries the TelephonyManager call state.
     */
    private Handler callHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // IDLE restores the speaker and mute state saved on RINGING. OFFHOOK changes nothing,
            // so the meeting stays muted during an answered call.
            if (msg.what == TelephonyManager.CALL_STATE_IDLE) {
                restoreSpeakerState();
                restoreMicState();
            } else if (msg.what == TelephonyManager.CALL_STATE_OFFHOOK) {

            } else if (msg.what == TelephonyManager.CALL_STATE_RINGING) {
                // State is saved before the forced mute, so restoreMicState brings back the mute
                // flag from before the call, not the forced one.
                saveSpeakerState();
                saveMicState();
                VoipCallManager.getInstance().setMute(true);
                onAudioStateChanged();
            }
        }
    };

    /**
     * Forwards each known call state to callHandler as an empty message whose what is the state.
     * Exceptions are caught so a listener failure does not escape the callback.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:// 挂断电话
                        Logger2.error("挂断电话");
                        callHandler.sendEmptyMessage(state);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:// 响铃
                        Logger2.error("响铃:来电号码" + incomingNumber);
                        callHandler.sendEmptyMessage(state);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 接听电话
                        Logger2.error("接听电话");
                        callHandler.sendEmptyMessage(state);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

}
