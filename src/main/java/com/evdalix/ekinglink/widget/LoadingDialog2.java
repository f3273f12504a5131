/*
 * Wraps an Android ProgressDialog that is built once in the constructor from the given title,
 * message, icon, style and cancel settings; the other methods forward to that one dialog.
 * Subclasses override onCancelClicked to react to the optional cancel button, as ApkDownloader
 * does.
 */
package com.evdalix.ekinglink.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class LoadingDialog2 {

    private ProgressDialog dialog;

    private String title = "";
    private String message = "";
    private boolean cancelable = false;
    private Boolean showCancelButton = false;
    private int icon;
    private Context context;
    private String progressStyle;

    public LoadingDialog2(Context context,
                          String title,
                          String message,
                          int icon,
                          String progressStyle,
                          Boolean cancelable,
                          Boolean showCancelButton) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.icon = icon;
        this.progressStyle = progressStyle;
        this.cancelable = cancelable;
        this.showCancelButton = showCancelButton;

        createDialog();
    }

    public ProgressDialog createDialog() {
        dialog = new ProgressDialog(context);

        dialog.setIcon(icon);
        // An empty title or message is passed as null, so no empty text is shown.
        dialog.setTitle(TextUtils.isEmpty(title) ? null : title);
        dialog.setMessage(TextUtils.isEmpty(message) ? null : message);
        // 设置ProgressDialog 风格
        if ("yes".equals(progressStyle)) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        } else {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.setCancelable(cancelable);

        if (showCancelButton) {
            // The button is labeled "取消" and routes to onCancelClicked, so a subclass can replace
            // what it does.
            dialog.setButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onCancelClicked(dialogInterface, i);
                }
            });
        }
        return dialog;
    }

    /**
     * The default reaction cancels the dialog; an override takes over entirely.
     */
    public void onCancelClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }

    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }

    public void setMax(int max) {
        dialog.setMax(max);
    }

}
