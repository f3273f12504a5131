/*
 * Confirms a login started elsewhere, identified by a guid passed in the intent, on behalf of the
 * signed-in account. Tapping the button sends a ConfirmLogin request with that guid and the
 * current account. The reply's ErrorCode decides whether the screen closes with a success toast or
 * stays open with a failure toast.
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

public class ACT_AuthLogin extends ACT_Base implements View.OnClickListener {

	private String guid="";
	private Button authButton;
	private TextView labelText;
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.ui_qr_scan_login;
	}

	@Override
	protected void onContentViewReady(View contentView) {
		// getStringExtra returns null when the extra is absent, replacing the empty default.
		// onClick checks with TextUtils.isEmpty, which covers both null and empty.
		guid=getIntent().getStringExtra("guid");
		authButton=(Button) findViewById(R.id.btn_qr_scan_login);
		labelText=(TextView) findViewById(R.id.text_login_label);
		setTitle(getString(R.string.title_authlogin));
		labelText.setText(getString(R.string.title_authlogin));
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	protected void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		authButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_qr_scan_login:
			// With no guid the tap sends nothing, but the event below is still reported.
			if(!TextUtils.isEmpty(guid)){
				confirmLogin(guid);
			}
			LifecycleTracker.reportEvent("授权登陆","");
			break;
		case R.id.layout_title_left:
			onBackPressed();
			break;
		}
	}

	/**
	 * 
	 * @Title: confirmLogin
	 * @Description: 确认登录
	 * @param guid
	 */
	private void confirmLogin(String guid) {
		LoadingDialog.showDialog(this, getString(R.string.authlogin_begin));
		// Names and values are matched by position: Guid gets the guid and Account gets the
		// current account.
		final String[] params = new String[]{"Guid","Account"};
		final String[] values = new String[]{guid,UserSession.getCurrentUserAccount()};
		
		NetRequest.create("ConfirmLogin")
		.addParams(params, values)
		.executeAsync(this, new MessageListener() {
			@Override
			public void onMessage(String message) {
				LoadingDialog.dismiss();
				// An empty reply counts as failure. Otherwise only an ErrorCode of exactly "0" is
				// success; any other code logs the server Message and keeps the screen open for
				// another try.
				if(!TextUtils.isEmpty(message)){
					String errorCode=DeviceUtils.extractTag(message, "ErrorCode");
					String msg = DeviceUtils.extractTag(message, "Message");
					if(errorCode.equals("0")){
						ToastHelper.getInstance().show(getString(R.string.authlogin_success));
						finish();
					}else{
						Logger2.error(msg);
						ToastHelper.getInstance().show(getString(R.string.authlogin_fail));
					}
				}else{
					ToastHelper.getInstance().show(getString(R.string.authlogin_fail));
				}
			}

			@Override
			public void onEvent(String action, String fromWhere, String errorMsg) {
				// Request-level errors take the same failure path after closing the dialog.
				LoadingDialog.dismiss();
				ToastHelper.getInstance().show(getString(R.string.authlogin_fail));
			}
		});
	}
}
