/*
 * Lets the user type feedback and submit it. The request is built by FeedbackSender and sent with
 * a SoapRequestTask wrapped in an AddResultRequest. A result whose IsAddOK is "0" leads to the
 * success dialog, while failure and error both show the same toast.
 */
package com.evdalix.ekinglink.activity;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.FeedbackSender;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.javabean.FeedbackResult;
import com.evdalix.ekinglink.request.AddResultRequest;
import com.evdalix.ekinglink.widget.CommonDialog;

public class ACT_Feedback extends ACT_Base implements View.OnClickListener {
    private EditText editFeedback;
    private Button sendButton;

    @Override
    protected void onContentViewReady(View contentView) {
        editFeedback = (EditText) findViewById(R.id.edit_feedback);
        sendButton = (Button) findViewById(R.id.btn_feedback);
    }

    @Override
    protected void loadData() {
        titleText.setText(getString(R.string.me_feedback));
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click hides the keyboard first, including the back control.
        KeyboardUtils.setKeyboardHidden(this, editFeedback, true);

        if (v == sendButton) {
            String feedback = editFeedback.getText().toString().trim();

            // The text is trimmed first, so input of only spaces counts as empty and shows the
            // hint instead of sending.
            if (TextUtils.isEmpty(feedback)) {
                ToastHelper.getInstance().show(ACT_Feedback.this, getString(R.string.feedback_hint), Toast.LENGTH_SHORT);
            } else {
                submitFeedback(feedback);
            }
        } else if (v == titleLeftLayout) {
            finish();
            onBackPressed();
        }
    }

    private void submitFeedback(String feedback) {

        // The listener is built before the request. Success with any other response type, or with
        // an IsAddOK other than "0", shows nothing.
        SoapRequestTask task = new SoapRequestTask(ACT_Feedback.this, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest response) {

                if (response instanceof AddResultRequest) {
                    FeedbackResult result = ((AddResultRequest) response).current;
                    if (result != null && result.IsAddOK.equals("0")) {
                        showSuccessDialog();
                    }

                }

            }

            @Override
            public void onFailure() {
                // 显示失败弹屏
                ToastHelper.getInstance().show(ACT_Feedback.this, getString(R.string.feedback_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError() {
                // 显示失败弹屏
                ToastHelper.getInstance().show(ACT_Feedback.this, getString(R.string.feedback_fail), Toast.LENGTH_SHORT);
            }
        });

        // FeedbackSender builds the request body from the text, and AddResultRequest wraps it for
        // the task.
        com.evdalix.ekinglink.api.SoapRequest xml = FeedbackSender.sendFeedback(this, feedback);
        task.start(new AddResultRequest(xml, this));

    }

    private void showSuccessDialog() {

        // Sets up a dialog with a single confirm label that cannot be cancelled by touching
        // outside; dismissing it goes back from this screen.
        CommonDialog dialog = new CommonDialog(this, getString(R.string.feedback_success), getString(R.string.feedback_tip));
        dialog.setLeftButtonText(getString(R.string.common_sure));
        dialog.setButtonsVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ACT_Feedback.this.onBackPressed();
            }
        });

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_feedback;
    }
}
