/*
 * Runs a caller-supplied ImageEncoder on raw image bytes inside an AsyncTask and returns its
 * String result from doInBackground. A failing first attempt is retried once with the retry flag
 * set. Cancelling the task drops the encoder reference.
 */
package com.evdalix.ekinglink.camera;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;

public class PhotoProcessTask extends AsyncTask<Void, Void, String> {
    private byte[] data;
    private ImageEncoder callback;

    @Override
    protected String doInBackground(Void... args) {
        return encode(args);
    }

    public PhotoProcessTask(Camera camera, byte[] data, ImageEncoder callback) {
        this.data = data;
        this.callback = callback;
    }

    /**
     * From API 11 it uses the thread-pool executor so several tasks may run in parallel; earlier
     * versions use plain execute(). Returns this for chaining.
     */
    public PhotoProcessTask start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
        return this;
    }

    /**
     * Cancels with interruption only if the task has not finished yet.
     */
    public void stop() {
        if (!(getStatus() == Status.FINISHED)) {
            cancel(true);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.callback = null;
    }

    /**
     * Returns null when the callback is null. The first call passes retry=false, and any exception
     * triggers one more call with retry=true. If that also throws, the result is null.
     */
    protected String encode(Void... args) {
        try {
            if (this.callback == null) {
                return null;
            }
            return this.callback.encode(this.data, false);
        } catch (Exception e) {
            try {
                return this.callback.encode(this.data, true);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    public interface ImageEncoder {
        String encode(byte[] data, boolean retry);
    }
}
