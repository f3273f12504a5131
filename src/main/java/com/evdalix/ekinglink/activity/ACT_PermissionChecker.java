/*
 * Shows a non-cancelable dialog asking the user to grant permissions in system settings, then
 * reports the outcome to the caller. onCreate reads the permission list, title, message and a
 * binder callback from the intent, and exits the app if no permissions were passed. The settings
 * button either opens a ROM-specific permission screen and exits the app, or opens the app details
 * screen for a result. onActivityResult then checks the permissions, calls onGranted or onDenied
 * on the callback, and finishes.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.PermissionListener;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class ACT_PermissionChecker extends AppCompatActivity {
    private PermissionListener callbackListener;
    private String[] permissions;
    private String title;
    private String message;
    /**
     * Created with the activity on the main thread; used only to delay the app exit.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseIntent(getIntent())) {
            exitApp();
            return;
        }
        showSettingsDialog();
    }

    /**
     * Returns false, which makes onCreate exit the app, when the intent is null or has no
     * permissions. A missing title or message is replaced so the dialog builder never gets null.
     * The callback arrives as a binder in the extras and is wrapped through the AIDL stub.
     */
    private boolean parseIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        this.permissions = intent.getStringArrayExtra("KEY_PERMISSIONS");
        if (permissions != null && permissions.length != 0) {
            this.title = intent.getStringExtra("KEY_TITLE");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            this.message = intent.getStringExtra("KEY_MESSAGE");
            if (TextUtils.isEmpty(message)) {
                message = "";
            }
            Bundle bundle = intent.getExtras();
            IBinder callback = bundle.getBinder("KEY_LISTENER");
            this.callbackListener = PermissionListener.Stub.asInterface(callback);
            return true;
        }
        return false;
    }

    private void showSettingsDialog() {
        final Context context = this;
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .autoDismiss(true)
                .negativeText(R.string.exit_doudou)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        exitApp();
                    }
                })
                .positiveText(R.string.permission_need_setting)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        // On custom ROMs the permission screen is opened and the app exits at
                        // once, so no result comes back and the callback is never called.
                        // Otherwise the app details screen is started for a result, which
                        // onActivityResult matches by the same request code.
                        if (AppSettings.isCustomRom()) {
                            AppSettings.openPermissionSettings(context);
                            ActivityStack.getInstance().exitApp(ACT_PermissionChecker.this);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 56577);
                            dialog.dismiss();
                        }
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Shows the toast first and exits 3000 ms later, so the toast is visible before the app
     * closes.
     */
    private void exitApp() {
        ToastHelper.getInstance().show(getString(R.string.app_exiting));
        this.handler.postDelayed(new Runnable() {
            public void run() {
                ActivityStack.getInstance().exitApp(ACT_PermissionChecker.this);
            }
        }, 3000L);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 56577) {
            if (this.callbackListener != null) {
                try {
                    // If all are granted, onGranted receives the full array. Otherwise each
                    // permission is checked on its own and only the missing ones go to onDenied.
                    // For example, with camera and storage requested and only camera granted,
                    // onDenied gets just storage.
                    if (AndPermission.hasPermissions(this, this.permissions)) {
                        this.callbackListener.onGranted(requestCode, this.permissions);
                    } else {
                        List<String> deniedList = new ArrayList<>();
                        String[] tmp = this.permissions;
                        int len = tmp.length;
                        for (int i = 0; i < len; ++i) {
                            String permission = tmp[i];
                            if (!AndPermission.hasPermissions(this, new String[]{permission})) {
                                deniedList.add(permission);
                            }
                        }

                        this.callbackListener.onDenied(requestCode, deniedList.toArray(new String[deniedList.size()]));
                    }
                } catch (RemoteException remoteException) {
                    Throwable cause = remoteException;
                    Throwable targetCause = remoteException.getCause();
                    if (targetCause != null) {
                        cause = targetCause;
                    }

                    Logger2.error("permission callback[" + cause.getClass().getSimpleName() + "]: " + cause.getMessage());
                }
            }

            // Finishes for this request code whether or not a callback was set and whether or not
            // the call succeeded.
            this.finish();
        }
    }
}
