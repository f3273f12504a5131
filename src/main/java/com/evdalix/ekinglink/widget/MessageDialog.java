/*
 * Shows a titled message with one confirm button as soon as it is constructed; setOnCancelListener
 * can then be called on the already shown dialog.
 */
package com.evdalix.ekinglink.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Context context;
    private String title;
    private String message;

    public MessageDialog(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        showDialog();
    }

    private void showDialog() {
        builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        // The button only dismisses, and a dismiss does not count as a cancel, so a cancel
        // listener runs only when the dialog is cancelled, for example with the back key.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.show();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        // the dialog is already shown, so the listener goes on the dialog itself
        if (dialog != null) {
            dialog.setOnCancelListener(cancelListener);
        }
    }
}
