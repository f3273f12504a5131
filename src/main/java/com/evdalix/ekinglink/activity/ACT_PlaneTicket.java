/*
 * Opens a remote web page in an embedded WebView with JavaScript on, logging the user in through
 * an encrypted session id appended to the URL. The page title replaces the header text once it
 * arrives. The back arrow and the hardware back key step back through web history before closing
 * the screen, while the text button closes it at once.
 */
package com.evdalix.ekinglink.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.net.crypto.AesHelper;
import com.evdalix.cordova.widget.TbsWebViewClient;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.util.UserSession;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class ACT_PlaneTicket extends ACT_BaseRecord {

	private ImageView backButton;
	private TextView goBackText;
	private TextView titleText;
	private WebView webView;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planeticket_main);
		try {
			EventReporter.reportUserEvent("优惠机票");
			initWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
		loadingBar.setVisibility(View.VISIBLE);

		backButton = (ImageView) findViewById(R.id.image_planeticket_back);
		goBackText = (TextView) findViewById(R.id.tv_GoBACK);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText("优惠机票");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		goBackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String address = "http://tickets.example:8410/wap/login?sid=";
		String key = "SID_ENCRYPTION_KEY_PLACEHOLDER";
		// The plain text is the current account, a fixed separator and the current date and time,
		// so the encrypted id depends on when the screen opens.
		String plainData = UserSession.getCurrentUserAccount() + "_!@#$%^_"
				+ DateUtils.getCurrentDateTime();
		String ciperText = AesHelper.encrypt(plainData, key);
		// In a URL query a literal '+' decodes as a space, so each '+' in the encrypted text is
		// percent-encoded as %2b; other characters are left as they are.
		address += ciperText.replace("+", "%2b");
		try {
			webView.loadUrl(address);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebViewClient(new PlaneTicketWebClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
				titleText.setText(title);
			}
		});
	}

	private class PlaneTicketWebClient extends TbsWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Every link is loaded in this same WebView and the override returns true, so
			// navigation stays inside this screen and in its back history.
			ACT_PlaneTicket.this.webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			// The loading bar is hidden after the first finished page and nothing shows it again
			// for later pages.
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back in web history while there is any; only then does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
