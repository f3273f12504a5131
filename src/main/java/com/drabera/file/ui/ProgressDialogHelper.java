/*
 * Wraps one ProgressDialog configured from the constructor arguments, then forwards the show,
 * dismiss, cancel and progress calls to it.
 */
package com.drabera.file.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;

public class ProgressDialogHelper {

    private Context context;
    private String title = "";
    private String message = "";
    private int icon;
    private String progressStyle;
    private boolean cancelable = false;
    private Boolean showCancelButton = false;
    private ProgressDialog dialog;

    /**
     * cancelable and showCancelButton are unboxed, so passing null for either throws
     * NullPointerException. build runs here so each forwarding method already has a dialog.
     */
    public ProgressDialogHelper(Context context, String title, String message,int icon, String progressStyle,
                                Boolean cancelable, Boolean showCancelButton) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.icon = icon;
        this.progressStyle = progressStyle;
        this.cancelable = cancelable;
        this.showCancelButton = showCancelButton;
        build();
    }

    /**
     * Each call makes a new dialog and replaces the field, so later forwarding calls reach only
     * the newest dialog.
     */
    public ProgressDialog build() {
        dialog = new ProgressDialog(context);

        dialog.setIcon(icon);
        // An empty or null title or message is passed on as null rather than as empty text.
        dialog.setTitle(TextUtils.isEmpty(title) ? null : title);
        dialog.setMessage(TextUtils.isEmpty(message) ? null : message);

        // Only the exact string "yes" selects the horizontal bar. null or any other value gives
        // the spinner.
        if ("yes".equals(progressStyle)) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        } else {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        dialog.setCancelable(cancelable);

        if (showCancelButton) {
            dialog.setButton(context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button cancels through the helper, so it acts on whichever dialog the
                    // field holds when the button is clicked.
                    cancel();
                }
            });
        }
        return dialog;
    }

    public void cancel() {
        dialog.cancel();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }

    public void setMax(int max) {
        dialog.setMax(max);
    }

}
