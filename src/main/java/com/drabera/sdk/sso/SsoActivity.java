/*
 * Transparent activity that connects an SSO login to an external authenticator app. In onCreate it
 * first registers a receiver for the result broadcast, then starts the app by action and package
 * name, passing on its own launch extras. When the result arrives, the receiver turns the "code"
 * extra into a call on the callback that SsoApi.login stored in Constants.ssoLoginCallback, clears
 * that static, and finishes. onDestroy unregisters the receiver, so each launch handles one login
 * result.
 */
package com.drabera.sdk.sso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.error.SdkErrorImpl;
import com.drabera.sdk.core.ui.BaseActivity;
import com.drabera.sdk.core.utils.Util;
import com.drabera.sdk.sso.bean.SsoResultBean;

public class SsoActivity extends BaseActivity {

    /**
     * Field-initialized, so the same receiver object is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jingantech.sdk.sso.result")) {
                Bundle bundle = intent.getExtras();
                String code = bundle.getString("code");
                String message = bundle.getString("message");
                // Switching on a null String throws NullPointerException, so the broadcast must
                // carry "code". "cancel" shows the message and then cancels. "success" builds the
                // result bean from five extras. Any other value is passed on as an error code
                // together with the message.
                switch (code) {
                    case "cancel":
                        showTip(message);
                        Constants.ssoLoginCallback.onCancel();
                        break;
                    case "success":
                        String token = bundle.getString("token");
                        String sdkTicket = bundle.getString("sdkTicket");
                        String sessionId = bundle.getString("sessionId");
                        String username = bundle.getString("username");
                        String ccountName = bundle.getString("accountName");
                        SsoResultBean ssoResultBean = new SsoResultBean(token, sdkTicket, sessionId, username, ccountName);
                        Constants.ssoLoginCallback.onSuccess(ssoResultBean);
                        break;
                    default:
                        Constants.ssoLoginCallback.onFail(new SdkErrorImpl(code, message));
                        break;
                }
                // Clearing the static after the callback runs means each login result is delivered
                // once and the caller's callback is no longer held. finish then leads to
                // onDestroy, which unregisters the receiver.
                Constants.ssoLoginCallback = null;
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("com.jingantech.sdk.sso.result");
        // The receiver is registered before the external app starts, so it already exists when the
        // result broadcast is sent.
        registerReceiver(resultReceiver, intentFilter);
        launchSsoApp();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    private void launchSsoApp() {
        Intent intent = new Intent("com.jingantech.sdk.sso");
        intent.setPackage("com.jingantech.iam.mfa.android.app");
        // Passes on the bundle that SsoApi.login gave this activity, with apiKey, packageName,
        // userName and loginType, unchanged.
        intent.putExtras(getIntent().getExtras());
        Util.startActivity(this, intent);
    }

    @Override
    protected int getBackgroundColorRes() {
        // A transparent background leaves only the external app visible while the login runs.
        return android.R.color.transparent;
    }

    @Override
    protected int getOverrideThemeRes() {
        return -1;
    }
}
