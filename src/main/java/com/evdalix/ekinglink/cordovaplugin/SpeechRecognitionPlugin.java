/*
 * Handles "openRecognitionPanel" by asking for microphone permission and showing a voice input
 * panel. It then answers the stored callback once, with result, message, recognized text,
 * recording duration in whole seconds and base64 audio. beginRecognition reads the optional
 * ifRecord flag, stores the callback and requests RECORD_AUDIO. If permission is granted,
 * recognizerBegin attaches a VoiceInputHelper and shows it on the UI thread; if denied, a toast is
 * shown and the call finishes with result 0. The helper reports through the listener methods,
 * which all end in recognizerFinish.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.media.MediaPlayer;

import com.evdalix.cordova.util.FileUtils;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognitionPlugin extends com.evdalix.cordova.plugin.SpeechRecognitionPlugin implements
        VoiceInputHelper.RecognitionResultListener{

    /**
     * Set per request and cleared by recognizerFinish, so only the first finish reaches the
     * caller.
     */
    private CallbackContext recognitionCallbackContext;

    /**
     * Created lazily on the first granted request and reused after that.
     */
    private VoiceInputHelper mHNAVoiceInput;

    //默认录音不生成语音文件
    private boolean ifRecord = false;

    @Override
    public boolean execute(String action, JSONArray args,  CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "openRecognitionPanel":
                return beginRecognition(args, callbackContext);
            default: break;
        }
        return super.execute(action, args,callbackContext);
    }

    private boolean beginRecognition(JSONArray args, CallbackContext callbackContext) {
        try {
            // get(0) throws when no argument is given; that is caught, and ifRecord keeps the
            // value from the previous call.
            Object arg = args.get(0);
            if(arg instanceof JSONObject) {
                /**
                 * {
                 *     "ifRecord": true
                 * }
                 */
                ifRecord = ((JSONObject) arg).getBoolean("ifRecord");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before the permission request because both the grant and the denial outcome reply
        // through it.
        this.recognitionCallbackContext = callbackContext;
        AndPermission.with(cordova.getActivity()).runtime().permission("android.permission.RECORD_AUDIO").onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> grantedPermissions) {
                recognizerBegin();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> deniedPermissions) {
                ToastHelper.getInstance().show(cordova.getActivity().getString(R.string.permission_miss_audiopermisson));
                recognizerFinish(0, cordova.getActivity().getString(R.string.permission_miss_audiopermisson), "", "");
            }
        }).start();
        return true;
    }

    private void recognizerBegin() {
        if (mHNAVoiceInput == null) {
            mHNAVoiceInput = new VoiceInputHelper(cordova.getActivity());
        }

        // A blur layout is passed only when hosted by ACT_WebApp; otherwise the helper receives
        // null.
        MyBlurLayout view = null;
        if(cordova.getActivity() instanceof ACT_WebApp){
            view= ((ACT_WebApp)cordova.getActivity()).getBlurLayout();
        }

        mHNAVoiceInput.attachWithAudioSave(view, this,ifRecord);
        // attachWithAudioSave runs on the calling thread, while showRecognizer is posted to the UI
        // thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHNAVoiceInput.showRecognizer();
            }
        });
    }

    private void recognizerFinish(int result, String message, String text, String audioStream) {
        if (recognitionCallbackContext != null) {
            try {
                JSONObject resultObj=new JSONObject();
                resultObj.put("result", result);
                resultObj.put("message", message);
                resultObj.put("text", text);
                // Milliseconds divided by 1000 and cast to int truncate, for example 2750 ms
                // becomes 2; with no file the duration is 0. This must run before
                // getRecordedStream, which deletes the file.
                resultObj.put("duration", (int) (getRecordTimeLenght(audioStream) / 1000.0f));
                resultObj.put("audioString", getRecordedStream(audioStream));
                recognitionCallbackContext.success(resultObj);
            } catch (JSONException e) {
                e.printStackTrace();
                // If building the object fails, the caller receives the plain number 0 instead.
                recognitionCallbackContext.success(0);
            }
            recognitionCallbackContext = null;
        }
    }


    /**

     * 根据文件路径获取语音文件时长

     */

    public long getRecordTimeLenght(String filePath) {

        // 播放时长

        long mediaLong = 0;



        // 录音文件

        if (FileUtils.exists(filePath)) {



            // The player is prepared only to read the duration, and it is released in finally even
            // when prepare throws.
            MediaPlayer mMediaPlayer = new MediaPlayer();
            try {


                mMediaPlayer.setDataSource(filePath);

                // 从本地路径读取文件

                mMediaPlayer.prepare();

                // 获取语音时长

                mediaLong = mMediaPlayer.getDuration();//格式为毫秒

            } catch (IOException e) {

                e.printStackTrace();

            } finally {
                mMediaPlayer.release();
            }
        }

        return mediaLong;

    }

    /**

     * Reads the audio file as a string and deletes it afterwards.

     * @param audioStream 音频文件路径

     */

    public String getRecordedStream(String audioStream){


        // Stays empty when the file is missing or reading fails.
        String soundString="";

        if (FileUtils.exists(audioStream)) {

            try{

                soundString=FileUtils.readBase64(audioStream);

                // The file is deleted only after a successful read; if the read throws, it remains
                // on disk.
                FileUtils.delete(audioStream);

            }catch (Exception e){


                e.printStackTrace();

            }

        }

        return soundString;

    }

    @Override
    public void onRecognized(String jsonResult) {
        recognizerFinish(1, "执行成功", jsonResult, "");
    }

    @Override
    public void onError() {
        // Errors report result 1 with empty text, the same result code as a success.
        recognizerFinish(1, "执行成功", "", "");
    }

    @Override
    public void onRecognized(String jsonResult, String filePath) {
        recognizerFinish(1, "执行成功", jsonResult, filePath);
    }
}
