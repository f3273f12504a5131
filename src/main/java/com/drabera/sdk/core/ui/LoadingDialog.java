package com.drabera.sdk.core.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal wait indicator of the SDK's screens.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }
}
