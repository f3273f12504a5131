package com.evdalix.ekinglink.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AlertDialog;

/**
 * Dialog that asks for a fingerprint. A match reports onAuthSucceeded; a sensor error or lock-out
 * reports onAuthFailed(true), cancelling reports onAuthFailed(false); the password button reports
 * onSwitchToLogin. A mismatch only asks again.
 */
public class FingerPrintFragment extends DialogFragment {

    public interface Callback {
        void onAuthSucceeded();

        void onSwitchToLogin();

        void onAuthFailed(boolean error);
    }

    private Callback callback;
    private CancellationSignal cancellationSignal;
    private AlertDialog dialog;
    private boolean reported;

    public static FingerPrintFragment newInstance() {
        return new FingerPrintFragment();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("指纹验证")
                .setMessage("请验证已有指纹")
                .setPositiveButton("密码登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        stopListening();
                        if (!reported && callback != null) {
                            reported = true;
                            callback.onSwitchToLogin();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        stopListening();
                        report(false, false);
                    }
                })
                .create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening() {
        if (cancellationSignal != null || reported) {
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        FingerprintManagerCompat.from(getActivity()).authenticate(null, 0, signal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        cancellationSignal = null;
                        report(true, false);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (dialog != null) {
                            dialog.setMessage("指纹不匹配，请再试一次");
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        if (cancellationSignal == signal) {
                            cancellationSignal = null;
                        }
                        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) { // stopped by us
                            return;
                        }
                        report(false, true);
                    }
                }, null);
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void report(boolean success, boolean error) {
        if (reported) {
            return;
        }
        reported = true;
        dismissAllowingStateLoss();
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onAuthSucceeded();
        } else {
            callback.onAuthFailed(error);
        }
    }
}
