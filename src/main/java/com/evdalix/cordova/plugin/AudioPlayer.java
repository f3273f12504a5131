package com.evdalix.cordova.plugin;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import com.evdalix.cordova.util.FileUtils;

/**
 * One audio of HNAAudio: plays a file or URL (or Base64 audio data given as a stream) with
 * MediaPlayer, or records into its file with MediaRecorder. Each action answers "" when done, or
 * the reason why not.
 */
public class AudioPlayer {

    public enum PlayerState {
        MEDIA_NONE(0),
        MEDIA_PLAY_STARTING(1),
        MEDIA_PLAY_RUNNING(2),
        MEDIA_PLAY_PAUSED(3),
        MEDIA_PLAY_STOPPED(4),
        MEDIA_RECORD_STARTING(5),
        MEDIA_RECORD_RUNNING(6),
        MEDIA_RECORD_STOPPED(7);

        private final int value;

        PlayerState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final HNAAudio handler;
    private final String id;
    /** File path or URL of the audio; for a stream, the Base64 data until it is written out. */
    private String audioFile;
    private final boolean isStream;
    private PlayerState state = PlayerState.MEDIA_NONE;
    private MediaPlayer player;
    private MediaRecorder recorder;
    private float volume = 1f;

    public AudioPlayer(HNAAudio handler, String id, String file, boolean isStream) {
        this.handler = handler;
        this.id = id;
        this.audioFile = file;
        this.isStream = isStream;
    }

    public int getState() {
        return state.getValue();
    }

    private File cacheFile(String ext) {
        return new File(handler.cordova.getActivity().getCacheDir(), "HNAAudio_" + id + ext);
    }

    private String playablePath() throws Exception {
        if (isStream && !new File(audioFile).exists()) {
            File file = cacheFile(".audio");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(Base64.decode(audioFile, Base64.DEFAULT));
            } finally {
                out.close();
            }
            audioFile = file.getAbsolutePath();
        }
        return audioFile;
    }

    public String startRecording() {
        if (state == PlayerState.MEDIA_PLAY_RUNNING || state == PlayerState.MEDIA_PLAY_STARTING
                || state == PlayerState.MEDIA_RECORD_RUNNING || state == PlayerState.MEDIA_RECORD_STARTING) {
            return HNAAudio.NOT_SUPPORT_FOR_STATUS;
        }
        try {
            if (audioFile == null || audioFile.length() == 0 || isStream) {
                audioFile = cacheFile(".aac").getAbsolutePath();
            }
            state = PlayerState.MEDIA_RECORD_STARTING;
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile);
            recorder.prepare();
            recorder.start();
            state = PlayerState.MEDIA_RECORD_RUNNING;
            return "";
        } catch (Exception e) {
            releaseRecorder();
            state = PlayerState.MEDIA_NONE;
            return String.valueOf(e.getMessage());
        }
    }

    public String stopRecording() {
        if (state != PlayerState.MEDIA_RECORD_RUNNING && state != PlayerState.MEDIA_RECORD_STARTING) {
            return HNAAudio.NOT_SUPPORT_FOR_STATUS;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            new File(audioFile).delete();
            state = PlayerState.MEDIA_NONE;
            return String.valueOf(e.getMessage());
        }
        releaseRecorder();
        state = PlayerState.MEDIA_RECORD_STOPPED;
        return "";
    }

    public String startPlaying() {
        if (state == PlayerState.MEDIA_RECORD_RUNNING || state == PlayerState.MEDIA_RECORD_STARTING
                || state == PlayerState.MEDIA_PLAY_RUNNING) {
            return HNAAudio.NOT_SUPPORT_FOR_STATUS;
        }
        try {
            if (state == PlayerState.MEDIA_PLAY_PAUSED && player != null) {
                player.start();
            } else {
                releasePlayer();
                state = PlayerState.MEDIA_PLAY_STARTING;
                player = new MediaPlayer();
                player.setDataSource(playablePath());
                player.setVolume(volume, volume);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        state = PlayerState.MEDIA_PLAY_STOPPED;
                    }
                });
                player.prepare();
                player.start();
            }
            state = PlayerState.MEDIA_PLAY_RUNNING;
            return "";
        } catch (Exception e) {
            releasePlayer();
            state = PlayerState.MEDIA_NONE;
            return String.valueOf(e.getMessage());
        }
    }

    public String pausePlaying() {
        if (state != PlayerState.MEDIA_PLAY_RUNNING || player == null) {
            return HNAAudio.NOT_SUPPORT_FOR_STATUS;
        }
        player.pause();
        state = PlayerState.MEDIA_PLAY_PAUSED;
        return "";
    }

    public String stopPlaying() {
        if ((state != PlayerState.MEDIA_PLAY_RUNNING && state != PlayerState.MEDIA_PLAY_PAUSED
                && state != PlayerState.MEDIA_PLAY_STARTING) || player == null) {
            return HNAAudio.NOT_SUPPORT_FOR_STATUS;
        }
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releasePlayer();
        state = PlayerState.MEDIA_PLAY_STOPPED;
        return "";
    }

    public void seekTo(int milliseconds) {
        if (player != null) {
            player.seekTo(milliseconds);
        }
    }

    /** Position in milliseconds, -1 when nothing is playing. */
    public long getCurrentPosition() {
        if (player != null && (state == PlayerState.MEDIA_PLAY_RUNNING || state == PlayerState.MEDIA_PLAY_PAUSED)) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    /** Duration in seconds, -1 when unknown. */
    public float getDuration() {
        if (player != null) {
            return player.getDuration() / 1000f;
        }
        try {
            MediaPlayer probe = new MediaPlayer();
            try {
                probe.setDataSource(playablePath());
                probe.prepare();
                return probe.getDuration() / 1000f;
            } finally {
                probe.release();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /** The recorded (or given) audio as Base64 data, "" when there is none. */
    public String getStreamUrl() {
        try {
            String path = playablePath();
            if (FileUtils.exists(path)) {
                return FileUtils.readBase64(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** Stops and frees the player and the recorder; with deleteFile the audio file goes too. */
    public void release(boolean deleteFile) {
        if (state == PlayerState.MEDIA_RECORD_RUNNING || state == PlayerState.MEDIA_RECORD_STARTING) {
            stopRecording();
        }
        releasePlayer();
        releaseRecorder();
        state = PlayerState.MEDIA_NONE;
        if (deleteFile && audioFile != null) {
            new File(audioFile).delete();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
