package com.drabera.sdk.verify.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.error.SdkError;
import com.drabera.sdk.verify.VerifyApi;
import com.drabera.sdk.verify.bean.RequestSmsType;
import com.drabera.sdk.verify.params.SendSmsParam;

/**
 * Drives the SMS part of a verification page: the request text sends a code to the phone (the
 * full number kept in the phone field's tag, else its text) and then counts down 60 seconds
 * before it can be used again; the target button is enabled while a code is entered.
 */
public class SmsViewHandler {

    public interface SmsHandlerProvider {
        void onTargetEnableChanged(boolean enable);
    }

    private static final int COUNTDOWN_SECONDS = 60;

    private final Context context;
    private final RequestSmsType type;
    private final EditText phoneEdit;
    private final EditText codeEdit;
    private final TextView requestText;
    private final SmsHandlerProvider provider;
    private final CharSequence requestLabel;
    private int secondsLeft;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_DISABLEBUTTON:
                    if (secondsLeft > 0) {
                        requestText.setEnabled(false);
                        requestText.setText(secondsLeft + "s");
                        secondsLeft--;
                        sendEmptyMessageDelayed(Constants.MSG_DISABLEBUTTON, 1000);
                    } else {
                        sendEmptyMessage(Constants.MSG_ENABLEBUTTON);
                    }
                    break;
                case Constants.MSG_ENABLEBUTTON:
                    removeMessages(Constants.MSG_DISABLEBUTTON);
                    requestText.setEnabled(true);
                    requestText.setText(requestLabel);
                    break;
                default:
                    break;
            }
        }
    };

    public SmsViewHandler(Context context, RequestSmsType type, EditText phoneEdit, EditText codeEdit,
                          TextView requestText, SmsHandlerProvider provider) {
        this.context = context;
        this.type = type;
        this.phoneEdit = phoneEdit;
        this.codeEdit = codeEdit;
        this.requestText = requestText;
        this.provider = provider;
        this.requestLabel = requestText.getText();

        requestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSms();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (SmsViewHandler.this.provider != null) {
                    SmsViewHandler.this.provider.onTargetEnableChanged(!TextUtils.isEmpty(getSmsCode()));
                }
            }
        });
    }

    public String getSmsCode() {
        return codeEdit.getText().toString().trim();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private String getPhone() {
        Object tag = phoneEdit.getTag();
        if (tag != null) {
            return tag.toString();
        }
        return phoneEdit.getText().toString().trim();
    }

    private void requestSms() {
        secondsLeft = COUNTDOWN_SECONDS;
        handler.sendEmptyMessage(Constants.MSG_DISABLEBUTTON);
        VerifyApi.getInstance().sendSmsToUser(new SendSmsParam(getPhone(), type), new AbstractAsyncCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFail(SdkError error) {
                handler.sendEmptyMessage(Constants.MSG_ENABLEBUTTON);
                if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                    Toast.makeText(context, error.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
