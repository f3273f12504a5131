/*
 * Shows a bundled HTML page in a transparent web view with JavaScript enabled, and picks the page
 * from the int extra "ext_tag". The page closes the activity by navigating to "ek:main.start",
 * which the web view client catches instead of loading it.
 */
package com.evdalix.ekinglink.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.evdalix.cordova.widget.TbsWebView;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.statusbar.StatusBarUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ACT_Guide extends FragmentActivity {

	private WebView webView;
	private int extTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black));
		super.onCreate(savedInstanceState);
		// Initialize Web View
		webView = new TbsWebView(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		// A missing extra reads as 0, so a caller that passes nothing gets the guide page and a
		// RESULT_OK when the page closes itself.
		extTag = getIntent().getIntExtra("ext_tag", 0);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// ek:main.start closes the page
				if ("ek:main.start".equals(url)) {
					// Only tag 0 reports RESULT_OK when the page closes itself; for other tags the
					// result stays at Android's default of RESULT_CANCELED.
					if (extTag == 0) {
						setResult(RESULT_OK);
					}
					finish();
					// Returning true keeps the web view from trying to load the custom scheme.
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		setContentView(webView);
		switch (extTag) {
			case 0:
				webView.loadUrl("file:///android_asset/guide.html");
				break;
			case 1:
				webView.loadUrl("file:///android_asset/help.html");
				break;
			// A tag other than 0 or 1 loads no page and leaves an empty transparent view.
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK, even for tag 1, unlike the page's own close link.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
