/*
 * Runs voice messages for a chat screen: it records into a per-chat file, shows a popup with a
 * live volume level and a countdown near the limit, reports finished clips and plays clips back
 * one at a time. One process-wide instance holds all state. Callers set the record button, anchor
 * view, listener and save directory before prepareRecording, then call beginRecording, then
 * stopRecording or cancelRecording. The recording flag links the UI thread to the volume sampling
 * thread. Playback runs on fresh threads that lock the instance and compare currentPlayView to
 * drop requests a newer call has replaced.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.widget.RecordButton;
import com.im.cache.ImFileManager;
import com.im.ui.view.AudioPlayView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorderManager {
    /**
     * Created by the first getInstance call; every caller after that shares its recorder, player
     * and popups.
     */
    private static AudioRecorderManager instance = null;
    /**
     * Replaced by a new player for each clip in resetPlayer; playback threads and stopAll touch it
     * under the instance lock.
     */
    private MediaPlayer mediaPlayer = null;
    private Context context;
    private View anchorView;
    private AudioRecorderManager.OnRecordFinishedListener recordListener;
    private AudioRecorderManager.PlaybackListener playbackListener;
    private RecordButton recordButton;
    private VoiceRecorder recorder;

    /**
     * Per-chat folder ending in a slash, set by setSaveDirectory; file names are appended straight
     * to it.
     */
    private String savePath;
    /**
     * Index into volumeIcons, written by the sampling thread and read later by the UI runnable it
     * posts.
     */
    private int volumeLevel;
    /**
     * True from beginRecording until stopRecording, cancelRecording or a failed start; the
     * sampling loop ends once it reads false.
     */
    private boolean recording;
    /**
     * Wall-clock milliseconds at onRecordStart, or 0 while the recorder has not yet confirmed a
     * start.
     */
    private long startTime;
    /**
     * Set true once a clip starts, and set back to false only by stopAll or startRecording, not on
     * completion.
     */
    private boolean playing;

    /**
     * Path of the clip being recorded, picked afresh by each prepareRecording call.
     */
    private String currentFilePath = "";
    private ImageView tipImage;
    private TextView tipText;
    private ProgressBar prepareProgress;
    private ImageView soundLevelImage;
    private PopupWindow recordPopup;
    private PopupWindow countdownPopup;
    private TextView countdownText;
    /**
     * Both handlers bind to the looper of the thread that builds the instance, so work posted to
     * them runs there.
     */
    private Handler volumeHandler = new Handler();
    private Handler timerHandler = new Handler();
    /**
     * The view whose clip was asked for most recently; playback threads and callbacks compare
     * against it to tell whether they are still current.
     */
    private AudioPlayView currentPlayView = null;
    /**
     * Eight level images; startVolumeMonitor maps the amplitude onto index 0 to 7.
     */
    private int[] volumeIcons = new int[]{R.drawable.record_sound_level1,
            R.drawable.record_sound_level2, R.drawable.record_sound_level3,
            R.drawable.record_sound_level4, R.drawable.record_sound_level5,
            R.drawable.record_sound_level6, R.drawable.record_sound_level7,
            R.drawable.record_sound_level8};
    /**
     * Run directly from onAutoSend: submits the clip as if the user had let go, calls release on
     * the record button, and 500 ms later calls attachTouchListener on it again.
     */
    private Runnable autoSendTask = new Runnable() {
        public void run() {
            Logger2.debug("自动发送任务执行");
            AudioRecorderManager.this.stopRecording(true);
            AudioRecorderManager.this.recordButton.release();
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    AudioRecorderManager.this.recordButton.attachTouchListener();
                }
            }, 500L);
        }
    };
    private Runnable countdownTask = new Runnable() {
        // Starting number of seconds handed to startCountdown.
        int remaining = 10;

        public void run() {
            // The popup sits 100 dp above the bottom of the anchor's window; 81 is Gravity.BOTTOM
            // | Gravity.CENTER_HORIZONTAL (80 | 1).
            int vpadding = DensityUtil2.dip2px(AudioRecorderManager.this.context, 100.0F);
            AudioRecorderManager.this.countdownText.setText(AudioRecorderManager.this.context.getString(R.string.chat_record_10left));
            AudioRecorderManager.this.countdownPopup.showAtLocation(AudioRecorderManager.this.anchorView, 81, 0, vpadding);
            // startCountdown(10) drops to 9 before showing anything, so after this text the popup
            // shows 9, 8 and so on down to 1, one second apart.
            AudioRecorderManager.this.startCountdown(this.remaining);
        }
    };

    private AudioRecorderManager() {
        this.currentFilePath = "";
        this.recording = false;
        this.startTime = 0L;
        this.mediaPlayer = null;
        this.playing = false;
        this.volumeLevel = 0;
        this.recorder = new VoiceRecorder();
    }

    /**
     * The first call creates the instance and keeps the application context rather than the
     * caller's; later calls ignore their argument.
     */
    public static AudioRecorderManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecorderManager();
            instance.context = context.getApplicationContext();
        }

        return instance;
    }

    public void setRecordButton(RecordButton recordButton) {
        this.recordButton = recordButton;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setRecordListener(OnRecordFinishedListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Must run before prepareRecording and before the countdown fires, because it sets savePath
     * and builds countdownPopup. Any failure is only printed, which leaves both fields as they
     * were.
     */
    public void setSaveDirectory(String chatId) {
        try {
            this.savePath = ImFileManager.getInstance().getVoiceDir() + "/" + chatId + "/";
            FileUtil2.ensureDirectory(this.savePath);
            this.initCountdownPopup();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins a random 1 to 10, the current minute, second and millisecond as mmssSSS, and a random
     * digit 0 to 9. Example: 3, 04:12.345 and 7 give "304123457". The largest form, "10" +
     * "5959999" + "9" = 1059599999, still fits in an int. If formatting threw, only the two random
     * parts remain.
     */
    private int generateFileId() {
        String sNowTime = "";

        try {
            Date myDate = new Date();
            SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("mmssSSS");
            sNowTime = mySimpleDateFormat.format(myDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Integer.parseInt((int)(Math.random() * (double)10.0F + (double)1.0F) + sNowTime + (int)(Math.random() * (double)10.0F));
    }

    /**
     * Stops any playback before recording starts. Errors from the recorder are not rethrown; they
     * clear recording and hide the record popup.
     */
    private void startRecording(String voiceFile, AudioRecorderManager.RecordStateListener recordStateListener) {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.setPlaying(false);
            }

            // beginRecording's listener sets startTime only when the recorder calls onRecordStart.
            this.recorder.startRecording(voiceFile, recordStateListener);
        } catch (Exception e) {
            this.recording = false;
            this.showRecordPopup(false);
        }

    }

    /**
     * Stops the recorder outside the lock, then stops the player under the same instance lock the
     * playback threads hold, so it waits for any clip being prepared. Every exception is
     * swallowed.
     */
    public void stopAll() {
        try {
            this.stopRecorder();
            synchronized (this) {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.stop();
                    this.mediaPlayer.reset();
                    this.setPlaying(false);
                }
            }
        } catch (Exception e) {
        }

    }

    private void stopRecorder() {
        try {
            this.recorder.stopRecording();
        } catch (Exception e) {
        }

    }

    /**
     * Acts only while a clip is flagged as playing: it stops everything, then blocks the calling
     * thread for 300 ms before a new clip is set up.
     */
    private void stopPlaybackIfNeeded() {
        if (this.isPlaying()) {
            this.stopAll();

            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Toggles playback for a view. Tapping the view that is already current stops it and returns;
     * any other view takes over. The clip is prepared and started on a new thread. If a later call
     * replaces currentPlayView before this thread gets the lock, the thread returns without
     * playing. On an IOException the failure is only logged.
     */
    public void playAudio(final String filePath, final AudioPlayView playView, final boolean startTimer, final int secs,
                          final MediaPlayer.OnCompletionListener listener) {
        this.stopPlaybackIfNeeded();
        if (this.currentPlayView != null) {
            this.currentPlayView.stop();
            if (this.currentPlayView == playView) {
                this.currentPlayView = null;
                return;
            }
        }

        this.currentPlayView = playView;
        (new Thread() {
            public void run() {
                synchronized (AudioRecorderManager.this) {
                try {
                    if (AudioRecorderManager.this.currentPlayView != playView) {
                        return;
                    }
                    AudioRecorderManager.this.resetPlayer();

                    try {
                        AudioRecorderManager.this.mediaPlayer.setDataSource(filePath);
                        // The wrapper clears currentPlayView on completion before passing the
                        // event on to the caller's listener.
                        AudioRecorderManager.this.mediaPlayer.setOnCompletionListener(AudioRecorderManager.this.clearOnCompletion(playView, listener));
                        AudioRecorderManager.this.mediaPlayer.prepare();
                        AudioRecorderManager.this.mediaPlayer.start();
                        AudioRecorderManager.this.setPlaying(true);
                        playView.setTimer(secs, startTimer);
                    } catch (IOException e) {
                        Logger2.debug("prepare() failed");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
        }).start();
    }

    /**
     * Same toggle as playAudio, plus playback callbacks. The stored listener of the view being
     * displaced gets onPlayStop, and tapping the current view again gives the new callback
     * onPlayCancel. Otherwise the new callback is stored and gets onPlayStart at once, before the
     * clip is prepared.
     */
    public void playAudioWithCallback(final String filePath, final AudioPlayView playView, final boolean startTimer,
                                      final int secs, final AudioRecorderManager.PlaybackListener recordCallback,
                                      final MediaPlayer.OnCompletionListener listener) {
        this.stopPlaybackIfNeeded();
        if (this.currentPlayView != null) {
            this.currentPlayView.stop();
            if (this.playbackListener != null) {
                this.playbackListener.onPlayStop();
            }

            if (this.currentPlayView == playView) {
                this.currentPlayView = null;
                recordCallback.onPlayCancel();
                return;
            }
        }

        this.currentPlayView = playView;
        this.playbackListener = recordCallback;
        this.playbackListener.onPlayStart();
        (new Thread() {
            public void run() {
                synchronized (AudioRecorderManager.this) {
                try {
                    if (AudioRecorderManager.this.currentPlayView != playView) {
                        return;
                    }
                    AudioRecorderManager.this.resetPlayer();

                    try {
                        AudioRecorderManager.this.mediaPlayer.setDataSource(filePath);
                        AudioRecorderManager.this.mediaPlayer.setOnCompletionListener(AudioRecorderManager.this.clearOnCompletion(playView, listener));
                        AudioRecorderManager.this.mediaPlayer.prepare();
                        AudioRecorderManager.this.mediaPlayer.start();
                        AudioRecorderManager.this.setPlaying(true);
                        playView.setTimer(secs, startTimer);
                    } catch (IOException e) {
                        Logger2.debug("prepare() failed");
                        // On failure the caller's listener is set directly. The main thread then
                        // resets the view and reports onPlayStop, but only if no newer request has
                        // taken over in the meantime.
                        AudioRecorderManager.this.mediaPlayer.setOnCompletionListener(listener);
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            public void run() {
                                if (AudioRecorderManager.this.currentPlayView == playView) {
                                    AudioRecorderManager.this.currentPlayView = null;
                                    playView.stop();
                                    recordCallback.onPlayStop();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
        }).start();
    }

    /**
     * A fresh player for each clip means setDataSource always starts from the idle state; the old
     * player is stopped if running, then released.
     */
    private void resetPlayer() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }

            this.mediaPlayer.release();
        }

        this.mediaPlayer = new MediaPlayer();
    }

    /**
     * Clears currentPlayView only while it still names the finished view, so a newer selection is
     * kept; the caller's listener may be null.
     */
    private MediaPlayer.OnCompletionListener clearOnCompletion(final AudioPlayView playView,
                                                               final MediaPlayer.OnCompletionListener listener) {
        return new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (AudioRecorderManager.this.currentPlayView == playView) {
                    AudioRecorderManager.this.currentPlayView = null;
                }
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        };
    }

    private void deleteFile(String path) {
        deleteFiles(path);
    }

    /**
     * A file is deleted; for a directory only its direct files go, not its subfolders; a missing
     * path does nothing. Errors are printed.
     */
    private static void deleteFiles(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }

            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();

                for(int i = 0; i < files.length; ++i) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isPlaying() {
        return this.playing;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Builds the 100 by 30 dp popup that countdownTask shows.
     */
    private void initCountdownPopup() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_record_countdown_tip, (ViewGroup)null);
        this.countdownText = (TextView)view.findViewById(R.id.text_record_countdown);
        int h = DensityUtil2.dip2px(this.context, 30.0F);
        int w = DensityUtil2.dip2px(this.context, 100.0F);
        this.countdownPopup = new PopupWindow(view, w, h);
    }

    /**
     * Square 180 dp popup holding the tip icon, level image, spinner and text. prepareRecording
     * creates it on first use, and until then the popup methods do nothing.
     */
    private void initRecordPopup() {
        int side = DensityUtil2.dip2px(this.context, 180.0F);
        View recordView = LayoutInflater.from(this.context).inflate(R.layout.view_audio_recorder, (ViewGroup)null);
        this.tipImage = (ImageView)recordView.findViewById(R.id.img_record_tip);
        this.soundLevelImage = (ImageView)recordView.findViewById(R.id.img_sound_level);
        this.prepareProgress = (ProgressBar)recordView.findViewById(R.id.progress_prepare);
        this.tipText = (TextView)recordView.findViewById(R.id.text_record_tip);
        this.recordPopup = new PopupWindow(recordView, side, side);
    }

    private void showRecordPopup(boolean show) {
        if (this.recordPopup != null) {
            if (show) {
                // Checking isShowing keeps a second showAtLocation off a popup that is already up.
                if (!this.recordPopup.isShowing()) {
                    // Gravity.CENTER centres the popup over the anchor's window.
                    this.recordPopup.showAtLocation(this.anchorView, Gravity.CENTER, 0, 0);
                }
            } else {
                this.recordPopup.dismiss();
            }
        }

    }

    /**
     * Does nothing before the record popup exists. The record button stays disabled for 1500 ms
     * while the tip shows, then it is enabled and the popup hidden; the Handler binds to the
     * calling thread's looper.
     */
    public void showTooShortTip() {
        try {
            if (this.recordPopup != null) {
                this.tipImage.setVisibility(View.VISIBLE);
                this.tipImage.setBackgroundResource(R.drawable.record_tooshort);
                this.soundLevelImage.setVisibility(View.GONE);
                this.prepareProgress.setVisibility(View.GONE);
                this.tipText.setText(this.context.getString(R.string.chat_record_too_short));
                this.recordButton.setEnabled(false);
                this.showRecordPopup(true);
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        try {
                            AudioRecorderManager.this.recordButton.setEnabled(true);
                            AudioRecorderManager.this.showRecordPopup(false);
                        } catch (Exception e) {
                        }

                    }
                }, 1500L);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Setting recording to false ends the volume loop. The countdown is removed here; the recorder
     * is stopped and the partial file deleted on a background thread.
     */
    public void cancelRecording() {
        this.recording = false;// 停掉音量采样
        // Keeps the popup up with the cancel icon; this needs the views that prepareRecording
        // created.
        this.showRecordPopup(true);
        this.tipImage.setBackgroundResource(R.drawable.record_cancel);
        this.soundLevelImage.setVisibility(View.GONE);
        this.tipText.setText(this.context.getString(R.string.chat_cancel_record_release));
        this.recordButton.setText(this.context.getString(R.string.chat_send_record));
        this.recordButton.setBackgroundResource(R.drawable.rect_e3_round_corner);
        this.cancelCountdown();
        (new Thread() {
            public void run() {
                try {
                    AudioRecorderManager.this.stopRecorder();
                    // The recorder is stopped first so that the partial file is closed before it
                    // is deleted.
                    AudioRecorderManager.this.deleteFile(AudioRecorderManager.this.currentFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Shows the preparing spinner and picks the next file name, e.g. savePath + 304123457 +
     * ".amr". The recorder is given that path, and its errors are swallowed.
     */
    public void prepareRecording() {
        if (this.recordPopup == null) {
            this.initRecordPopup();
        }

        this.prepareProgress.setVisibility(View.VISIBLE);
        this.soundLevelImage.setVisibility(View.GONE);
        this.tipImage.setVisibility(View.GONE);
        this.tipText.setText(this.context.getString(R.string.chat_record_prepare));
        this.currentFilePath = this.savePath + this.generateFileId() + ".amr";

        try {
            this.recorder.setVoiceFile(this.currentFilePath);
        } catch (Exception e) {
        }

    }

    /**
     * Must follow prepareRecording, which set currentFilePath and created the popup views.
     */
    public void beginRecording() {
        this.recording = true;
        // Zeroed so that a stop arriving before onRecordStart counts as length 0.
        this.startTime = 0L;
        this.showRecordPopup(true);
        this.startRecording(this.currentFilePath, new RecordStateListener() {
            public void onRecordStart() {
                AudioRecorderManager.this.showRecordingUi();
                AudioRecorderManager.this.startTime = System.currentTimeMillis();
            }

            // Shows the cancel tip, then stopRecording(false) hides the popup. startTime is still 0
            // here, so the duration counts as too short and the file is not reported.
            public void onRecordStop() {
                AudioRecorderManager.this.cancelRecording();
                AudioRecorderManager.this.stopRecording(false);
                AudioRecorderManager.this.stopRecorder();
            }

            public void onAutoSend() {
                // Runs the task on the thread that delivered this callback, not through a handler.
                AudioRecorderManager.this.autoSendTask.run();
            }
        });
        // startRecording clears recording when the recorder threw, so in that case no sampling or
        // countdown is started.
        if (!this.recording) {
            return;
        }
        this.startVolumeMonitor();
        // After 50 000 ms (50 s) countdownTask shows the countdown popup.
        this.timerHandler.postDelayed(this.countdownTask, 50000L);
    }

    /**
     * With submit true, or when the recorder never confirmed a start, the recorder is stopped and
     * the clip is judged. More than 1000 ms and an existing file go to the listener, with the
     * duration in milliseconds as text; anything else shows the too-short tip. Example: a start at
     * t and a stop at t + 2500 pass "2500", while a stop at t + 800 shows the tip. With submit
     * false after a confirmed start, only a log line is written. The countdown is cancelled even
     * when a step throws.
     */
    public void stopRecording(boolean submit) {
        this.recording = false;

        try {
            this.showRecordPopup(false);
            this.recordButton.setText(this.context.getString(R.string.chat_add_record));
            // -1 is the colour int 0xFFFFFFFF, opaque white.
            this.recordButton.setBackgroundColor(-1);
            // startTime is reset to 0 by beginRecording and set by onRecordStart.
            if (!submit && this.startTime != 0L) {
                Logger2.debug("取消发送语音");
            } else {
                Logger2.debug("发送录音");
                this.stopRecorder();
                long duration = this.startTime == 0L ? 0L : System.currentTimeMillis() - this.startTime;
                Logger2.debug("录音时间" + duration);
                File file = new File(this.currentFilePath);
                if (duration > 1000L && file.exists()) {
                    if (this.recordListener != null) {
                        this.recordListener.onRecordFinished(this.currentFilePath, "" + duration);
                    }
                } else {
                    Logger2.debug("录音时间过短");
                    this.showTooShortTip();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.cancelCountdown();
    }

    /**
     * Removes a countdownTask that has not started yet and hides the countdown popup.
     */
    private void cancelCountdown() {
        Logger2.debug("定时发送取消");
        this.timerHandler.removeCallbacks(this.countdownTask);
        if (this.countdownPopup != null) {
            this.countdownPopup.dismiss();
        }

    }

    /**
     * Switches the popup from the preparing spinner to the recording icon and level image, and
     * gives the button its recording look.
     */
    private void showRecordingUi() {
        this.tipImage.setVisibility(View.VISIBLE);
        this.soundLevelImage.setVisibility(View.VISIBLE);
        this.tipImage.setBackgroundResource(R.drawable.record_icon);
        this.prepareProgress.setVisibility(View.GONE);
        this.tipText.setText(this.context.getString(R.string.chat_cancel_record));
        this.recordButton.setText(this.context.getString(R.string.chat_send_record));
        this.recordButton.setBackgroundResource(R.drawable.rect_e3_round_corner);
    }

    /**
     * Samples every 200 ms for as long as recording is true; the flag is checked before each
     * sleep, so one more sample can follow a stop.
     */
    private void startVolumeMonitor() {
        (new Thread() {
            public void run() {
                try {
                    while(AudioRecorderManager.this.recording) {
                        Thread.sleep(200L);
                        // Example: an amplitude of 0.5 gives 8 × 0.5 = 4, the fifth image; 1.0
                        // gives 8, which is clamped to 7.
                        AudioRecorderManager.this.volumeLevel = (int)((double)AudioRecorderManager.this.volumeIcons.length * AudioRecorderManager.this.recorder.getAmplitude());
                        if (AudioRecorderManager.this.volumeLevel >= AudioRecorderManager.this.volumeIcons.length) {
                            AudioRecorderManager.this.volumeLevel = AudioRecorderManager.this.volumeIcons.length - 1;
                        }

                        Logger2.debug("当前录音最大振幅级别" + AudioRecorderManager.this.volumeLevel);
                        // Posted 100 ms later, the runnable reads volumeLevel when it runs, so it
                        // shows the newest sample.
                        AudioRecorderManager.this.volumeHandler.postDelayed(new Runnable() {
                            public void run() {
                                Logger2.debug("设置音量级别" + AudioRecorderManager.this.volumeLevel);
                                AudioRecorderManager.this.soundLevelImage.setImageResource(AudioRecorderManager.this.volumeIcons[AudioRecorderManager.this.volumeLevel]);
                            }
                        }, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Decrements first and stops at 0; otherwise it shows the new count after one second and
     * recurses. Starting from 10 it shows 9 down to 1, and stops when 1 becomes 0. Each tick uses
     * a new Handler on the calling thread's looper.
     */
    private void startCountdown(int remaining) {
        --remaining;
        if (remaining == 0) {
            return;
        }

        final int remainingS = remaining;
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                AudioRecorderManager.this.countdownText.setText("录音还剩" + remainingS + "秒");
                AudioRecorderManager.this.startCountdown(remainingS);
            }
        }, 1000L);
    }

    /**
     * onPlayStart comes before the clip is prepared, onPlayCancel when the current view is tapped
     * again, and onPlayStop when a view is displaced or preparing fails.
     */
    public interface PlaybackListener {
        void onPlayStart();

        void onPlayCancel();

        void onPlayStop();
    }

    /**
     * Handed to the recorder with each start: onRecordStart sets the start time, onRecordStop
     * cancels and hides the popup, and onAutoSend submits the clip.
     */
    public interface RecordStateListener {
        void onRecordStart();

        void onRecordStop();

        void onAutoSend();
    }

    /**
     * Receives the clip path and its length in milliseconds as a decimal string.
     */
    public interface OnRecordFinishedListener {
        void onRecordFinished(String  fileName, String secs);
    }
}
