/*
 * Records a voice message into a file through the chat SDK's ECChatManager and reports progress to
 * a RecordStateListener. startRecording wraps the path in an ECVoiceMessageBody and starts
 * recording. It then calls onRecordStart, or onRecordStop if starting throws, and the SDK's
 * timeout calls onAutoSend. Amplitude reports are kept in a field that getAmplitude scales down.
 * stopRecording stops the SDK recording without notifying the listener.
 */
package com.evdalix.ekinglink.util;

import android.util.Log;

import com.evdalix.ekinglink.base.Logger2;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;

public class VoiceRecorder {
    /**
     * Latest amplitude reported by the SDK. It is 0 until the first report and is not reset
     * between recordings.
     */
    private double amplitude = 0;
    private ECVoiceMessageBody voiceBody;

    public void setVoiceFile(String path) {
        // The body is created with 0 as its second argument; startRecording replaces it on every
        // call.
        this.voiceBody = new ECVoiceMessageBody(new File(path), 0);
    }

    public void startRecording(final String file, final AudioRecorderManager.RecordStateListener listener) {
        setVoiceFile(file);
        try {
            ECDevice.getECChatManager().startVoiceRecording(voiceBody, new ECChatManager.OnRecordTimeoutListener() {
                @Override
                public void onRecordingTimeOut(long duration) {
                    // When the SDK ends a recording on timeout, the listener is asked to send it.
                    listener.onAutoSend();
                }

                @Override
                public void onRecordingAmplitude(double amplitude) {
                    Log.d("YTXRecorderAdapter", "onRecordingAmplitude:" + amplitude);
                    VoiceRecorder.this.amplitude = amplitude;
                }
            });
            listener.onRecordStart();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("record fail file=" + file);
            listener.onRecordStop();
        }
    }

    public void stopRecording() {
        try {
            ECDevice.getECChatManager().stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                @Override
                public void onRecordingComplete() {
                    Log.d("YTXRecorderAdapter", "onRecordingComplete");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public double getAmplitude() {
        // Divides the raw SDK value by 100: a reported 50 gives 0.5.
        return this.amplitude / 100;
    }

}
