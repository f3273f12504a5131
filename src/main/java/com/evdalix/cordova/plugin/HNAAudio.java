/*
 * Exposes named audio actions to the JavaScript side, each keyed by a caller-chosen id that maps
 * to one AudioPlayer in the players map. execute dispatches on the action string. The per-id
 * helpers look up the player and return an empty string on success or an error message; execute
 * sends that message as an error, or else falls through to an OK result carrying an empty string.
 * Starting playback or recording first stops other active players. Recording goes through a
 * permission check that may take one or two system permission requests before the stored callback
 * is answered. Lifecycle and telephone events stop or release every player.
 */
package com.evdalix.cordova.plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;

import com.evdalix.cordova.plugin.AudioPlayer.PlayerState;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.apache.cordova.media.FileHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class HNAAudio extends CordovaPlugin {
    public static int WRITE_EXTERNAL_STORAGE = 1;
    public static int RECORD_AUDIO = 0;
    /**
     * Index 0 is the microphone permission and index 1 the storage one, matching RECORD_AUDIO and
     * WRITE_EXTERNAL_STORAGE. Those two values also serve as request codes, so the array order and
     * the two constants must stay in step.
     */
    public static String[] permissions = { Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static final String NOT_SUPPORT_FOR_STATUS = "当前音频状态不支持此操作";
    public static final String NOT_FOUNT_ID = "未找到对应资源，请确认参数是否正确";
    public static final String NOT_PERMISSON = "没有录音权限";
    public static String TAG = "HNAAudio";
    /**
     * Id and callback of the recording request in progress. They are kept here because the
     * permission result arrives in a separate callback that must resume the same request. A second
     * startRecordingAudio before the first resolves overwrites both.
     */
    private String recordId = "";
    private CallbackContext messageChannel;
    /**
     * Keyed by the id passed from JavaScript. create and createFromStream add entries, and release
     * and releaseAll remove them. The per-id actions look players up here and answer NOT_FOUNT_ID,
     * -1 or an empty string when the id is absent.
     */
    HashMap<String, AudioPlayer> players; // Audio player object

    /**
     * Constructor.
     */
    public HNAAudio() {
        this.players = new HashMap<String, AudioPlayer>();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        PluginResult.Status status = PluginResult.Status.OK;
        String result = "";

        if (action.equals("create")) {
            String id = args.getString(0);
            // The file protocol prefix is stripped so the player gets a plain path. The stream
            // variant below passes its argument unchanged and sets the last constructor flag to
            // true.
            String src = FileHelper.stripFileProtocol(args.getString(1));
            AudioPlayer audio = new AudioPlayer(this, id, src, false);
            this.players.put(id, audio);
        } else if (action.equals("createFromStream")) {
            String id = args.getString(0);
            String stream = args.getString(1);
            AudioPlayer audio = new AudioPlayer(this, id, stream, true);
            this.players.put(id, audio);
        } else if (action.equals("startPlayingAudio")) {
            // 播放
            result = this.startPlayingAudio(args.getString(0));
            if (!TextUtils.isEmpty(result)) {
                callbackContext.error(result);
                return true;
            }
        } else if (action.equals("pausePlayingAudio")) {
            // 暂停播放
            result = this.pausePlayingAudio(args.getString(0));
            if (!TextUtils.isEmpty(result)) {
                callbackContext.error(result);
                return true;
            }
        } else if (action.equals("stopPlayingAudio")) {
            // 停止播放
            result = this.stopPlayingAudio(args.getString(0));
            if (!TextUtils.isEmpty(result)) {
                callbackContext.error(result);
                return true;
            }
        } else if (action.equals("startRecordingAudio")) {
            // 开始录音
            recordId = args.getString(0);
            messageChannel = callbackContext;
            // 检查和申请录音权限
            promptForRecord(recordId);
            // No result is sent here. promptForRecord answers messageChannel later, either at once
            // when both permissions are held or after the permission dialog returns.
            return true;
        } else if (action.equals("stopRecordingAudio")) {
            // 停止录音
            result = this.stopRecordingAudio(args.getString(0));
            if (!TextUtils.isEmpty(result)) {
                callbackContext.error(result);
                return true;
            }
        } else if (action.equals("seekToAudio")) {
            // The second argument is the target position in milliseconds, handed to
            // AudioPlayer.seekTo unchanged.
            result = this.seekToAudio(args.getString(0), args.getInt(1));
            if (!TextUtils.isEmpty(result)) {
                callbackContext.error(result);
                return true;
            }
        } else if (action.equals("setVolume")) {
            // A value that does not parse as a float leaves the volume unchanged, and the action
            // still falls through to the OK result below.
            try {
                this.setVolume(args.getString(0), Float.parseFloat(args.getString(1)));
            } catch (NumberFormatException nfe) {
                // no-op
            }
        } else if (action.equals("getCurrentPositionAudio")) {
            // The position comes back in seconds, or -1 for an unknown id. It is sent as a numeric
            // OK result, not through the error path.
            float f = this.getCurrentPositionAudio(args.getString(0));
            PluginResult pluginResult = new PluginResult(status, f);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if (action.equals("getDurationAudio")) {
            float f = this.getDurationAudio(args.getString(0));
            PluginResult pluginResult = new PluginResult(status, f);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if (action.equals("getAudioStream")) {
            String streamId = this.getAudioStream(args.getString(0));
            PluginResult pluginResult = new PluginResult(status, streamId);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if (action.equals("release")) {
            boolean b = this.release(args.getString(0));
            PluginResult pluginResult = new PluginResult(status, b);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if (action.equals("releaseAll")) {
            boolean b = releaseAll();
            PluginResult pluginResult = new PluginResult(status, b);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if (action.equals("pauseAll")) {
            // Passing null excludes no player, so every playing or starting player is paused and
            // every recording one is stopped.
            pauseAllPlayer(null);
        } else if (action.equals("stopAll")) {
            // The true flag stops paused players too, unlike the stops done before starting
            // playback or recording.
            stopAllPlayer(null, true);
        } else {
            return false;
        }

        // Reached by actions that have no result of their own, or whose helper returned an empty
        // string.
        callbackContext.sendPluginResult(new PluginResult(status, ""));
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    this.messageChannel.error(NOT_PERMISSON);
                    return;
                }
            }
            this.promptForRecord(recordId);
        } catch (Exception e) {
        }
    }

    /**
     * 检查并申请录音权限
     *
     * @param id
     */
    private void promptForRecord(String id) {
        try {
            String writePerm = permissions[WRITE_EXTERNAL_STORAGE];
            String audioPerm = permissions[RECORD_AUDIO];
            // There are three cases. If both permissions are held, recording starts and the stored
            // callback is answered. If only the microphone is held, storage is requested.
            // Otherwise the microphone is requested first. Each grant leads back here through
            // onRequestPermissionResult.
            if (PermissionHelper.hasPermission(this, writePerm) && PermissionHelper.hasPermission(this, audioPerm)) {
                String result = this.startRecordingAudio(id);
                if (!TextUtils.isEmpty(result)) {
                    this.messageChannel.error(result);
                } else {
                    this.messageChannel.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                }
            } else if (PermissionHelper.hasPermission(this, audioPerm)) {
                this.getWritePermission(WRITE_EXTERNAL_STORAGE);
            } else {
                this.getMicPermission(RECORD_AUDIO);
            }
        } catch (Exception e) {
        }
    }

    protected void getWritePermission(int requestCode) {
        PermissionHelper.requestPermission(this, requestCode, permissions[WRITE_EXTERNAL_STORAGE]);
    }

    protected void getMicPermission(int requestCode) {
        PermissionHelper.requestPermission(this, requestCode, permissions[RECORD_AUDIO]);
    }

    /**
     * Stop all audio players and recorders.
     */
    @Override
    public void onDestroy() {
        // Every player is released with release(false) before the map is cleared, so no entry is
        // left holding a released player.
        for (AudioPlayer audio : this.players.values()) {
            audio.release(false);
        }
        this.players.clear();
    }

    /**
     * Stop all audio players and recorders on navigate.
     */
    @Override
    public void onReset() {
        // Navigation within the webview is handled like teardown: every player is released and the
        // map emptied, so ids created earlier must be created again.
        this.onDestroy();
    }

    @Override
    public Object onMessage(String id, Object data) {
        // If phone message
        if (id.equals("telephone")) {
            if ("ringing".equals(data) || "offhook".equals(data)) {
                for (AudioPlayer audio : this.players.values()) {
                    stopOnePlayer(audio, false);
                }
            } else if ("idle".equals(data)) {
                // noop
            }
        }
        return null;
    }

    private void stopAllPlayer(AudioPlayer exceptPlayer, boolean stopPausedStatus) {
        if (players != null && players.size() > 0) {
            for (Map.Entry<String, AudioPlayer> entry : players.entrySet()) {
                // The comparison is by reference, so only the exact instance about to start is
                // skipped.
                if (exceptPlayer != null && entry.getValue() == exceptPlayer) {
                    continue;
                }
                stopOnePlayer(entry.getValue(), stopPausedStatus);
            }
        }
    }

    private void stopOnePlayer(AudioPlayer audio, boolean stopPausedStatus) {
        // && binds tighter than ||, so a paused player is stopped only when stopPausedStatus is
        // true. Running and starting players are stopped regardless, and players in any other
        // state are left alone.
        if (audio.getState() == PlayerState.MEDIA_PLAY_RUNNING.getValue()
                || audio.getState() == PlayerState.MEDIA_PLAY_STARTING.getValue()
                || stopPausedStatus && audio.getState() == PlayerState.MEDIA_PLAY_PAUSED.getValue()) {
            audio.stopPlaying();
        } else if (audio.getState() == PlayerState.MEDIA_RECORD_RUNNING.getValue()
                || audio.getState() == PlayerState.MEDIA_RECORD_STARTING.getValue()) {
            // 处于录音时，停止录音
            audio.stopRecording();
        }

    }

    private void pauseAllPlayer(AudioPlayer exceptPlayer) {
        if (players != null && players.size() > 0) {
            for (Map.Entry<String, AudioPlayer> entry : players.entrySet()) {
                if (exceptPlayer != null && entry.getValue() == exceptPlayer) {
                    continue;
                }
                pauseOnePlayer(entry.getValue());
            }
        }
    }

    private void pauseOnePlayer(AudioPlayer audio) {
        // Recording has no pause here: a recording player is stopped instead, so pauseAll ends
        // recordings.
        if (audio.getState() == PlayerState.MEDIA_PLAY_RUNNING.getValue()
                || audio.getState() == PlayerState.MEDIA_PLAY_STARTING.getValue()) {
            audio.pausePlaying();
        } else if (audio.getState() == PlayerState.MEDIA_RECORD_RUNNING.getValue()
                || audio.getState() == PlayerState.MEDIA_RECORD_STARTING.getValue()) {
            // 处于录音时，停止录音
            audio.stopRecording();
        }
    }

    /**
     * 删除对应音频id的播放器
     *
     * @param id
     */
    private boolean release(String id) {
        // An unknown id returns false rather than an error. The entry is removed from the map
        // before its player is released.
        if (!players.containsKey(id)) {
            return false;
        }
        AudioPlayer audio = players.get(id);
        players.remove(id);
        audio.release(false);
        return true;
    }

    /**
     * 删除所有的音频播放器
     */
    private boolean releaseAll() {
        // Returns true even when there was nothing to release.
        if (players != null && !players.isEmpty()) {
            for (Map.Entry<String, AudioPlayer> entry : players.entrySet()) {
                entry.getValue().release(false);
            }
            players.clear();
        }
        return true;
    }

    /**
     * Start recording.
     *
     * @param id
     *            identify for this file
     */
    public String startRecordingAudio(String id) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            // 先暂停其他音频的播放或者录音，再进行录音
            this.stopAllPlayer(audio, false);
            return audio.startRecording();
        }
        return NOT_FOUNT_ID;
    }

    /**
     * Stop recording.
     *
     * @param id
     *            identify for this file
     */
    public String stopRecordingAudio(String id) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            return audio.stopRecording();
        }
        return NOT_FOUNT_ID;
    }

    /**
     * Start or resume playing audio file.
     *
     * @param id
     *            The id of the audio player
     */
    public String startPlayingAudio(String id) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            // 先暂停其他音频的播放或者录音，再播放
            this.stopAllPlayer(audio, false);
            return audio.startPlaying();
        }
        return NOT_FOUNT_ID;
    }

    /**
     * Seek or jump to a new time in the track.
     *
     * @param id
     *            audio id
     * @param seekInMilliseconds
     */
    public String seekToAudio(String id, int seekInMilliseconds) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            // seekTo returns nothing, so a known id always reports success.
            audio.seekTo(seekInMilliseconds);
            return "";
        }
        return NOT_FOUNT_ID;
    }

    /**
     * Pause playing.
     *
     * @param id
     */
    public String pausePlayingAudio(String id) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            return audio.pausePlaying();
        }
        return NOT_FOUNT_ID;
    }

    /**
     * Stop playing the audio file.
     *
     * @param id
     */
    public String stopPlayingAudio(String id) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            return audio.stopPlaying();
        }
        return NOT_FOUNT_ID;
    }

    /**
     * Get current position of playback.
     *
     * @param id
     * @return position in seconds or -1 if no player found
     */
    public float getCurrentPositionAudio(String id) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            // AudioPlayer gives milliseconds, and dividing by 1000f yields seconds with a
            // fraction. For example, 2500 becomes 2.5.
            float curAud = audio.getCurrentPosition() / 1000f;
            return curAud;
        }
        return -1;
    }

    /**
     * Get duration of an audio file.
     *
     * @param id
     *            audio id
     * @return duration or -1 if no player found
     */
    public float getDurationAudio(String id) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            // Returned as AudioPlayer reports it, without the millisecond-to-second conversion
            // used for the position.
            return audio.getDuration();
        }
        return -1;
    }

    /**
     * Get the stream url of an audio file.
     *
     * @param id
     *            audio id
     * @return stream url
     */
    public String getAudioStream(String id) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            return audio.getStreamUrl();
        }
        // An unknown id yields an empty string, not an error.
        return "";
    }

    /**
     * Set the audio device to be used for playback.
     *
     * @param output
     *            1=earpiece, 2=speaker
     */
    @SuppressWarnings("deprecation")
    public void setAudioOutputDevice(int output) {
        AudioManager audiMgr = (AudioManager) this.cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Routing is set for normal mode only. Any value other than 1 or 2 just prints a message
        // and changes nothing.
        if (output == 2) {
            audiMgr.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
        } else if (output == 1) {
            audiMgr.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
        } else {
            System.out.println("HNAAudio.setAudioOutputDevice() Error: Unknown output device.");
        }
    }

    /**
     * Get the audio device to be used for playback.
     *
     * @return 1=earpiece, 2=speaker
     */
    @SuppressWarnings("deprecation")
    public int getAudioOutputDevice() {
        AudioManager audiMgr = (AudioManager) this.cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Returns -1 when the normal-mode routing equals neither the earpiece nor the speaker
        // constant exactly.
        if (audiMgr.getRouting(AudioManager.MODE_NORMAL) == AudioManager.ROUTE_EARPIECE) {
            return 1;
        } else if (audiMgr.getRouting(AudioManager.MODE_NORMAL) == AudioManager.ROUTE_SPEAKER) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Set the volume for an audio device
     *
     * @param id
     *            The id of the audio player
     * @param volume
     *            Volume to adjust to
     */
    public void setVolume(String id, float volume) {
        AudioPlayer audio = this.players.get(id);
        if (audio != null) {
            audio.setVolume(volume);
        } else {
            // An unknown id is only printed; execute still answers OK.
            System.out.println("HNAAudio.setVolume() Error: Unknown Audio Player " + id);
        }
    }
}
