/*
 * Settings screen that shows the current user's account id, copies it to the clipboard on long
 * press, and offers logout from the title bar. Logout opens the login screen, sets RESULT_OK and
 * finishes; the left title area only finishes.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.cordovaplugin.utils.CurrentSession;

public class ACT_SettingCordova extends ACT_Base{

    private TextView accountText;

    @Override
    protected void loadData() {
        setTitle(getString(R.string.menu_setting));
        titleRightText.setText(getString(R.string.menu_logout));
        // Requires CurrentSession to hold a user by the first resume, since getUserId is called on
        // it directly.
        accountText.setText(CurrentSession.getCurrentUser().getUserId());
    }

    @Override
    protected void bindListeners() {
        accountText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //剪切板管理
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed displayed text as a plain-text clip.
                cmb.setPrimaryClip(ClipData.newPlainText("simple text", accountText.getText().toString().trim()));
                ToastHelper.getInstance().showMessage(getString(R.string.setting_copy_account));
                return true;
            }
        });
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACT_SettingCordova.this, ACT_LoginCordova.class);
                startActivity(intent);
                // The result is set before finish, so the launching screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onContentViewReady(View contentView) {
        accountText = (TextView) contentView.findViewById(R.id.text_cordova_account);

        // The right title area and text are shown here, before loadData gives the text its logout
        // label.
        titleRightLayout.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_cordova_setting;
    }
}
