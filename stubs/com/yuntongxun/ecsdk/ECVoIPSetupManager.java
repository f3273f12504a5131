// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// call media settings (a device stand-in: codecs, sounds, mute, speaker, video views are kept as state;
// no audio or video runs here) and the id of the call in progress.
package com.yuntongxun.ecsdk;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;

import java.util.EnumMap;
import java.util.Map;

public class ECVoIPSetupManager {
    public enum Codec { Codec_iLBC, Codec_G729, Codec_PCMU, Codec_PCMA, Codec_VP8, Codec_H264, Codec_SILK8K, Codec_AMR }

    private final Map<Codec, Boolean> codecs = new EnumMap<>(Codec.class);
    private boolean incomingSound = true, outgoingSound = true, disconnectSound = true, mute, loudSpeaker;
    private VoIPCallUserInfo userInfo;
    private ECCaptureTextureView captureView;
    private SurfaceView remoteView;

    ECVoIPSetupManager() {
    }

    public void setCodecEnabled(Codec codec, boolean enabled) { codecs.put(codec, enabled); }

    public void setVoIPCallUserInfo(VoIPCallUserInfo info) { userInfo = info; }

    public void setIncomingSoundEnabled(boolean b) { incomingSound = b; }

    public void setOutgoingSoundEnabled(boolean b) { outgoingSound = b; }

    public void setDisconnectSoundEnabled(boolean b) { disconnectSound = b; }

    public boolean getMuteStatus() { return mute; }

    public void setMute(boolean b) { mute = b; }

    public boolean getLoudSpeakerStatus() { return loudSpeaker; }

    public void enableLoudSpeaker(boolean b) { loudSpeaker = b; }

    /** The call in progress, or null when idle. */
    public String getCurrentCall() {
        ECVoIPCallManager cm = ECDevice.getECVoIPCallManager();
        return cm == null ? null : cm.currentCall();
    }

    /** The device's cameras (front and back). */
    public Camera.CameraInfo[] getCameraInfos() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        return new Camera.CameraInfo[]{back, front};
    }

    public void setCaptureView(ECCaptureTextureView view) { captureView = view; }

    public void setNewVideoView(SurfaceView remote, ECCaptureTextureView local) {
        remoteView = remote;
        captureView = local;
    }

    VoIPCallUserInfo userInfo() { return userInfo; }
}
