// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, vendor jar + native libs, not served by any registry):
// the recognizer. The host's microphone stand-in is a static text (setMicrophoneText): what "is said".
// startListening reports the start of speech; stopListening reports its end and then that text as the
// last result (or error 10118 when nothing was said); cancel ends without a result. Callbacks run on
// the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static volatile String microphoneText;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerListener listener;

    private SpeechRecognizer(final InitListener initListener) {
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    /** Host/test side: the text that the microphone hears from now on (null = silence). */
    public static void setMicrophoneText(String text) {
        microphoneText = text;
    }

    /** What the microphone stand-in hears now. */
    public static String getMicrophoneText() {
        return microphoneText;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SpeechRecognizer.this.listener == listener) {
                    listener.onBeginOfSpeech();
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        final RecognizerListener current = listener;
        listener = null;
        if (current == null) {
            return;
        }
        final String text = microphoneText;
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onEndOfSpeech();
                if (text == null || text.length() == 0) {
                    current.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "No speech"));
                } else {
                    current.onResult(new RecognizerResult(text), true);
                }
            }
        });
    }

    public void cancel() {
        listener = null;
    }
}
