/*
 * Shows a shopping web page in an embedded WebView with JavaScript on, starting from shopUrl. The
 * back arrow and the hardware back key walk back through web history before closing, and the text
 * button closes the screen at once. Links starting with tel are handed to the phone dialer instead
 * of the page.
 */
package com.evdalix.ekinglink.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.cordova.widget.TbsWebViewClient;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.tencent.smtt.sdk.WebView;

public class ACT_RabbitShopping extends ACT_BaseRecord {

	/**
	 * Public and static, so other code can change the start page before this screen opens; it is
	 * read once in initWebView.
	 */
	public static String shopUrl = "http://shop.example/";

	private ImageView backButton;
	private TextView goBackText;
	private TextView titleText;
	private WebView webView;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_main);
		try {
			EventReporter.reportUserEvent("免税易购");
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

		backButton = (ImageView) findViewById(R.id.image_shop_back);
		goBackText = (TextView) findViewById(R.id.tv_GoBACK);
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
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText("免税易购");
		webView.loadUrl(shopUrl);
		webView.setWebViewClient(new ShoppingWebClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first; the default handling runs only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ShoppingWebClient extends TbsWebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Links whose first three characters are "tel" open the dialer with the full URI and
			// are consumed. Returning false lets the WebView load every other link itself.
			if (url != null && "tel".equals(url.substring(0, 3))) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				return true;
			}

			return false;
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			// Hidden after the first finished page; nothing shows it again for later loads.
			loadingBar.setVisibility(View.GONE);
		}
	}
}
