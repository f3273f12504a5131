/*
 * Asks the user to confirm a login for another device, identified by a guid and a device type code
 * from the intent. onContentViewReady reads the intent and fills the title and label.
 * bindListeners wires the back area and the confirm button. Confirming sends a ChangeLoginsMap
 * request, and its Result field decides between a success toast that closes the screen and a
 * failure toast.
 */
package com.evdalix.ekinglink.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.im.cache.DeviceType;

public class ACT_QRScanLogin extends ACT_Base implements View.OnClickListener {

    private Button confirmButton;
    private TextView labelText;
    /**
     * Empty until onContentViewReady reads the intent; while it is empty or null, the confirm
     * button only reports its event.
     */
    private String guid = "";

    @Override
    protected void onContentViewReady(View contentView) {
        guid = getIntent().getStringExtra("guid");
        String deviceName = getIntent().getStringExtra("devicetype");
        DeviceType.Window.getCode();
        // The extra is parsed as an integer device code and mapped to its label. If parsing or
        // lookup throws, the raw extra text stays, and a missing extra becomes an empty name.
        try {
            deviceName = getString(DeviceType.fromCode(Integer.parseInt(deviceName)).getLabelResId());
        } catch (Exception e) {
        }
        if (deviceName == null) {
            deviceName = "";
        }
        confirmButton = (Button) findViewById(R.id.btn_qr_scan_login);
        labelText = (TextView) findViewById(R.id.text_login_label);
        setTitle(getString(R.string.title_qrcodelogin, deviceName));
        labelText.setText(getString(R.string.qrcode_login_confirm, deviceName));
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_qr_scan_login:
                if (!TextUtils.isEmpty(guid)) {
                    // The analytics event is reported on every tap, even when no request is sent.
                    submitLogin(guid, "2");
                }
                LifecycleTracker.reportEvent("确认登陆", "");
                break;
            case R.id.layout_title_left:
                onBackPressed();
                break;
        }
    }

    private void submitLogin(String guid, String status) {
        // The dialog is dismissed in both callbacks, so each request path ends with it closed.
        LoadingDialog.showDialog(this, getString(R.string.logining));
        String[] arrVariableName = {"guid", "status", "userAccount"};
        String[] arrVariableValue = {guid, status, UserSession.getCurrentUserAccount()};
        NetRequest.create("ChangeLoginsMap").addParams(arrVariableName, arrVariableValue).executeAsync(this, new MessageListener() {
            @Override
            public void onMessage(String responseData) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(responseData)) {
                    String resultflag = DeviceUtils.extractTag(responseData, "Result");
                    String message = DeviceUtils.extractTag(responseData, "Message");
                    // Only a Result of "0" counts as success. Any other result logs the Message
                    // and, like an empty reply, falls through to the failure toast.
                    if (resultflag.equals("0")) {
                        ToastHelper.getInstance().show(getString(R.string.qrcodelogin_success));
                        finish();
                        return;
                    } else {
                        Logger2.error(message);
                    }
                }
                ToastHelper.getInstance().show(getString(R.string.qrcodelogin_fail));
            }

            @Override
            public void onEvent(String errorCode, String foreignData, String errorDesc) {
                LoadingDialog.dismiss();
                ToastHelper.getInstance().show(getString(R.string.qrcodelogin_fail));
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_qr_scan_login;
    }
}
