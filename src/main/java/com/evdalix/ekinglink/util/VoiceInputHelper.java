/*
 * Turns speech into text either through a recognizer dialog or through a hold-to-talk panel shown
 * over a blur layout. attach and attachLayout choose the mode: with no blur layout a
 * RecognizerDialog is built, otherwise a SpeechRecognizer plus an inflated panel whose
 * SquareWaveRecordView drives recording through the RecordListener callbacks. Recognizer callbacks
 * update the panel labels, collect partial text in resultBuilder and pass the final text to the
 * RecognitionListener. With audio saving on, the recorded wav is first converted to mp3 on the
 * thread pool.
 */
package com.evdalix.ekinglink.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdalix.coder.AudioConverter;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.widget.SquareWaveRecordView;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.im.cache.ImFileManager;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class VoiceInputHelper implements SquareWaveRecordView.RecordListener, RecognizerListener {
    /**
     * Initializes the speech SDK for the process from the given context, using an appid key=value
     * parameter string.
     */
    public static void initSpeechUtility(Context context){
        SpeechUtility.createUtility(context, SpeechConstant.APPID+"=YOUR_IFLYTEK_APP_ID");
    }

    private RecognizerDialog dialog;
    /**
     * When true, each recording is written to a timestamped wav in the voice directory and later
     * converted to mp3.
     */
    private boolean saveAudio = false;
    /**
     * Path of the wav for the current recording. It stays empty until saveAudio causes one to be
     * chosen.
     */
    private String audioPath = "";
    public interface RecognitionListener{
        void onRecognized(String result);
        void onError();
    }
    /**
     * When audio is saved, listeners of this type get the two-argument onRecognized with the mp3
     * path instead of the one-argument form.
     */
    public interface RecognitionResultListener extends RecognitionListener{
        void onRecognized(String recognized, String wavePath);
    }

    private SpeechRecognizer recognizer;

    private RecognitionListener listener;

    private Activity activity;

    public VoiceInputHelper(Activity activity){
        this.activity = activity;
    }

    /**
     * Unlike attachLayout, this rebuilds the recognizer on every call when a blur layout is given.
     * It also wires v to request the microphone permission before starting.
     */
    public void attach(View v, final MyBlurLayout blurLayout, RecognitionListener listener){
        this.listener = listener;
        this.blurLayout = blurLayout;
        if(blurLayout == null){
            initDialog();
        }else{
            dialog = null;
            initRecognizer();
        }
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
                // A denial only shows a toast and leaves recognition unstarted.
                AndPermission.with(activity).runtime().permission("android.permission.RECORD_AUDIO")
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> grantedPermissions) {
                                startRecognition();
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> deniedPermissions) {
                                ToastHelper.getInstance().show(activity.getString(R.string.permission_miss_audiopermisson));
                            }
                        })
                        .start();
            }
        });
    }

    public void startRecognition(){
        LifecycleTracker.reportEvent("点击语音识别", "");
        // Delays showing the recognizer by 100 ms; onTick does nothing and only onFinish does
        // work.
        new CountDownTimer(100, 50){

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                if(dialog != null){
                    resultBuilder.setLength(0);
                    dialog.show();
                }else if(blurLayout != null){
                    showHoverView();
                }
            }
        }.start();
    }

    public void attachWithAudioSave(MyBlurLayout blurLayout, RecognitionListener listener, boolean isSave){
        saveAudio = isSave;
        attachLayout(blurLayout, listener);
    }


    /**
     * Reinitializes only when the blur layout actually changes, so repeated calls with the same
     * layout keep the existing recognizer and panel. The listener is always replaced.
     */
    public void attachLayout(MyBlurLayout blurLayout, RecognitionListener listener){
        this.listener = listener;
        if(this.blurLayout == null || this.blurLayout != blurLayout){
            this.blurLayout = blurLayout;
            if(blurLayout == null){
                initDialog();
            }else{
                dialog = null;
                initRecognizer();
            }
        }
    }

    public void showRecognizer(){
        KeyboardUtils.hideKeyboard(activity);
        if(dialog != null){
            resultBuilder.setLength(0);
            dialog.show();
        }else if(blurLayout != null){
            showHoverView();
        }
    }

    private void initDialog(){
        // Built at most once; later calls keep the existing dialog and its listener.
        if(dialog == null){
            dialog = new RecognizerDialog(activity, new InitListener() {
                public void onInit(int code) {
                    if(code != ErrorCode.SUCCESS){
                        Logger2.error("RecognizerDialog init errorCode="+code);
                        if(listener != null){
                            listener.onError();
                        }
                    }
                }

            });

            // Uses the same result settings as initRecognizer, so both modes return text in the
            // same format.
            dialog.setParameter(SpeechConstant.RESULT_TYPE, "plain");
            dialog.setParameter(SpeechConstant.ASR_PTT, "0");

            dialog.setListener(new RecognizerDialogListener() {

                // The dialog keeps its own buffer. It is cleared after the last result or an error
                // so the next session starts empty.
                private StringBuilder resultBuilder = new StringBuilder();

                public void onResult(RecognizerResult data, boolean isLast) {
                    if(data != null){
                        String result = data.getResultString();
                        if(!TextUtils.isEmpty(result)){
                            resultBuilder.append(result);
                        }
                    }
                    if(isLast){
                        if(listener != null){
                            listener.onRecognized(resultBuilder.toString());
                        }
                        resultBuilder.setLength(0);
                    }
                }

                public void onError(SpeechError error) {
                    error.printStackTrace();
                    resultBuilder.setLength(0);

                    if(listener != null){
                        listener.onError();
                    }
                }


            });
        }
    }

    private void initRecognizer(){
        // Creates a fresh recognizer each time, replacing any previous one.
        recognizer = SpeechRecognizer.createRecognizer(activity, null);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");
        recognizer.setParameter(SpeechConstant.ASR_PTT, "0");
        recognizer.setParameter(SpeechConstant.VAD_ENABLE, "1");
        recognizer.setParameter(SpeechConstant.VAD_BOS, "10000");
        recognizer.setParameter(SpeechConstant.VAD_EOS, "5000");
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "1");
        // onPressStart replaces this path before each recording, so every recording gets its own
        // timestamped file.
        if(saveAudio) {
            audioPath = ImFileManager.getInstance().getVoiceDir() + "/voiceInput_" + System.currentTimeMillis() + ".wav";
            recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, audioPath);
        }

        // The panel is inflated only once and reused by later initRecognizer calls.
        inflateView();
    }

    private View hoverView;

    private MyBlurLayout blurLayout;

    private TextView labelView;
    private TextView descView;
    private SquareWaveRecordView waveView;

    private void showHoverView(){
        // Shows nothing unless the panel exists and is not already displayed, so repeated taps do
        // not stack a second hover.
        if(hoverView != null && blurLayout.getHoverStatus() != MyBlurLayout.HoverStatus.APPEARED) {
            resetUi();

            blurLayout.setBlurRadius(16);
            blurLayout.setBlurDuration(30L);
            blurLayout.setHoverView(hoverView);
            blurLayout.initHover();
            // The panel fades between 0.8 and full alpha when it appears and disappears.
            ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(hoverView, "alpha", 0.8F, 1.0F);
            blurLayout.setHoverAppearAnimator(appearAnimator);

            ObjectAnimator disappearAnimator = ObjectAnimator.ofFloat(hoverView, "alpha", 1.0F, 0.8F);
            blurLayout.setHoverDisappearAnimator(disappearAnimator);
            blurLayout.showHover();
        }
    }

    /**
     * Returns the panel to idle: prompt label, empty hint, blur layout unlocked, wave at zero, and
     * volume updates ignored.
     */
    private void resetUi() {
        if (labelView != null) {
            labelView.setText(R.string.voice_input_click_lab);
        }
        if (descView != null) {
            descView.setText("");
        }
        if (blurLayout != null) {
            blurLayout.setLock(false);
        }
        recording = false;
        if (waveView != null) {
            waveView.setLock(false);
            waveView.setProgress(0);
        }
    }

    private View inflateView() {
        if (hoverView == null) {
            hoverView = LayoutInflater.from(activity).inflate(R.layout.ui_voice_input, null);
            labelView = (TextView) hoverView.findViewById(R.id.text_record_mode_label);
            descView = (TextView) hoverView.findViewById(R.id.text_record_mode_des);
            waveView = (SquareWaveRecordView) hoverView.findViewById(R.id.recordview_voice_input);
            // Volume values from onVolumeChanged are drawn against a maximum of 30.
            waveView.setMaxProgress(30);
            waveView.setListener(VoiceInputHelper.this);
        }
        return hoverView;
    }

    /**
     * True from onPressStart until a cancel or resetUi. It gates volume updates to the wave view.
     */
    private boolean recording = false;

    @Override
    public void onPressStart() {
        if (recognizer != null) {
            // Locks the blur layout for the duration of the recording; resetUi unlocks it.
            blurLayout.setLock(true);
            recording = true;
            if(saveAudio) {
                audioPath = ImFileManager.getInstance().getVoiceDir() + "/voiceInput_" + System.currentTimeMillis() + ".wav";
                recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, audioPath);
            }
            recognizer.startListening(this);
        }
    }

    @Override
    public void onLeaveArea() {
        if (descView != null) {
            descView.setText(R.string.voice_input_again_lab);
        }
    }

    @Override
    public void onEnterArea() {
        if (descView != null) {
            descView.setText(R.string.voice_input_cancle_lab);
        }
    }

    @Override
    public void onRecordCancel() {
        if (recognizer != null) {
            recording = false;
            recognizer.cancel();
        }
        resetUi();
    }

    @Override
    public void onRecordFinish() {
        if (recognizer != null) {
            // Switches the panel to its recognizing state right away, without waiting for the
            // recognizer's own end-of-speech callback. Results then arrive through onResult.
            onEndOfSpeech();
            recognizer.stopListening();
        }else{
            // Without a recognizer there is nothing to stop, so only the lock is released.
            blurLayout.setLock(false);
        }
    }

    public void onVolumeChanged(int volume, byte[] data) {
        if (recording && waveView != null) {
            waveView.setProgress(volume);
        }
    }


    public void onBeginOfSpeech(){
        if (labelView != null) {
            labelView.setText(R.string.voice_input_record_begin);
        }
        if (descView != null) {
            descView.setText(R.string.voice_input_cancle_lab);
        }
    }

    public void onEndOfSpeech() {
        if (labelView != null) {
            labelView.setText(R.string.voice_input_recognizer_begin);
        }
        if (descView != null) {
            descView.setText("");
        }
        if (waveView != null) {
            waveView.setLock(true);
            waveView.setProgress(0);
        }
    }

    private StringBuilder resultBuilder = new StringBuilder();

    /**
     * Results arrive in pieces. Each non-empty piece is appended, and the text is delivered once
     * isLast is true: pieces "hel" and "lo" give "hello".
     */
    public void onResult(RecognizerResult results, boolean isLast) {
        if(results != null){
            String result = results.getResultString();
            if(!TextUtils.isEmpty(result)){
                resultBuilder.append(result);
            }
        }
        if(isLast){
            // With saving on, delivery waits for the mp3 conversion, and the listener is then
            // called from onPostExecute on the main thread.
            if(saveAudio){
                convertAndNotify(resultBuilder.toString());
            }else if(listener != null){
                listener.onRecognized(resultBuilder.toString());
            }
            resetUi();
            if (blurLayout != null) {
                blurLayout.dismissHover();
            }
            // Safe to clear here because convertAndNotify already received the text as a String.
            resultBuilder.setLength(0);
            LifecycleTracker.reportEvent("语音识别输入", "");
        }
    }

    private void convertAndNotify(final String recognized){
        // Captured now because the next onPressStart reassigns audioPath, possibly before the
        // conversion finishes.
        final String wavPath = audioPath;
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                return convertToMp3((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                notifyResult((String)o);
            }

            protected String convertToMp3(String... params){
                // Only a path ending in .wav is converted: voiceInput_1.wav becomes
                // voiceInput_1.mp3 and the wav is deleted. Otherwise the listener gets a null
                // path.
                if(!TextUtils.isEmpty(wavPath) && wavPath.endsWith(".wav")){
                    String mp3Path = wavPath.substring(0, wavPath.length() - 4) + ".mp3";
                    AudioConverter.getInstance().wavToMp3(wavPath, mp3Path);
                    FileUtil2.deleteFile(wavPath);
                    return mp3Path;
                }
                return null;
            }

            protected void notifyResult(String filePath){
                super.onPostExecute(filePath);
                if(listener != null){
                    if(listener instanceof RecognitionResultListener){
                        ((RecognitionResultListener)listener).onRecognized(recognized, filePath);
                    }else{
                        listener.onRecognized(recognized);
                    }
                }
            }

        }.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor(), new String[0]);
    }

    /**
     * Notifies the listener, closes the panel, clears buffered text and deletes the current
     * recording file.
     */
    public void onError(SpeechError error) {
        error.printStackTrace();
        if(listener != null){
            listener.onError();
        }
        resetUi();
        if (blurLayout != null) {
            blurLayout.dismissHover();
        }
        resultBuilder.setLength(0);
        FileUtil2.deleteFile(audioPath);
    }

    public void onEvent(int eventType, int param1, int param2, Bundle bundle) {
    }
}
