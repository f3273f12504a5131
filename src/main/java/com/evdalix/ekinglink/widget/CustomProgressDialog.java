package com.evdalix.ekinglink.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evdalix.ekinglink.R;

/**
 * 自定义ProgressDialog
 */
public class CustomProgressDialog extends ProgressDialog {

    /** 提示文本信息 */
    private TextView messageView;
    private String message;

    public CustomProgressDialog(Context context) {
        super(context, R.style.fulldialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_progress);
        setCanceledOnTouchOutside(false);
        // messageView exists only after the first show(), when onCreate runs; a message set before
        // that is shown now.
        messageView = (TextView) findViewById(R.id.textview_progress_text);
        messageView.setText(message);
    }

    /**
     * 设置提示信息
     *
     * @param message 提示信息
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
