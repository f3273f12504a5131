// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, vendor jar + native libs, not served by any registry):
// the SDK's listening dialog. Shown, it listens to the microphone stand-in
// (SpeechRecognizer.setMicrophoneText), reports the text as the last result (or error 10118 when
// nothing was said) and closes itself.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {
    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        text.setText("请说话...");
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }

    @Override
    public void show() {
        super.show();
        final String heard = SpeechRecognizer.getMicrophoneText();
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener == null) {
                    return;
                }
                if (heard == null || heard.length() == 0) {
                    listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "No speech"));
                } else {
                    listener.onResult(new RecognizerResult(heard), true);
                }
            }
        });
    }
}
