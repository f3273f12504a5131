/*
 * Shows one URL taken from the launching intent in a Cordova page under a custom title bar,
 * sliding in from the bottom and sliding back out when closed with the back key or the back
 * button. The title text and the colours of the bar and text come from optional intent extras, and
 * the URL is loaded as the root page of the inherited page stack.
 */
package com.evdalix.cordova;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.apache.cordova.R;

public class HtmlActivity extends CordovaPageActivity implements
		View.OnClickListener {

	private View titleBar;
	private TextView titleText;
	private View backButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int enterAnim = R.anim.light_slide_in_bottom;
		int exitAnim = R.anim.light_intent_slide_none;
		overridePendingTransition(enterAnim, exitAnim);

		Intent intent = getIntent();

		titleBar = findViewById(R.id.view_title);
		backButton = findViewById(R.id.txtViewBack);
		backButton.setOnClickListener(this);

		titleText= (TextView)findViewById(R.id.txt_title);

		// Color.parseColor throws on an unparsable string; catching it leaves the layout's default
		// colour.
		try {
			if (intent.hasExtra("strTitleBackgroundColor")) {
				int color = Color.parseColor(intent.getStringExtra("strTitleBackgroundColor"));
				titleBar.setBackgroundColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (intent.hasExtra("strName"))
			titleText.setText(intent.getStringExtra("strName"));

		try {
			if (intent.hasExtra("strTitleTextColor")) {
				int color = Color.parseColor(intent.getStringExtra("strTitleTextColor"));
				titleText.setTextColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadUrl(intent.getStringExtra("url"));
	}

	/**
	 * The layout must contain view_title, txtViewBack and txt_title, since onCreate uses them
	 * without null checks.
	 */
	@Override
	public int getLayoutId() {
		return R.layout.light_ui_html;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the whole activity instead of popping stacked pages, and returning true for
		// every key means the inherited key handling is never reached.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.light_intent_slide_none,
					R.anim.light_intent_slide_out_bottom);
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			overridePendingTransition(R.anim.light_intent_slide_none,
					R.anim.light_intent_slide_out_bottom);
		}
	}
}
