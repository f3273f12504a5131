/*
 * Shows the text of a scanned QR code passed in the extra_from_qrcode extra and offers to open it
 * in a browser when it is a web address.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;

/**
 * 非兜兜二维码
 */
public class ACT_NotThisQRCode extends ACT_Base implements View.OnClickListener {

    /**
     * Intent extra key that carries the scanned text.
     */
    public static String extraFromQrcode = "extra_from_qrcode";

    private TextView resultText;
    private Button openButton;

    private String qrcodeText = "";

    @Override
    protected void onContentViewReady(View contentView) {
        resultText = (TextView) findViewById(R.id.text_qrcode_result);
        openButton = (Button) findViewById(R.id.btn_search_qrcode);
    }

    @Override
    protected void loadData() {
        //非系统二维码
        titleText.setText(getResources().getString(R.string.manager_not_qrcode_title));
        qrcodeText = getIntent().getStringExtra(extraFromQrcode);
        // A missing or empty extra shows a fixed message and hides the open button.
        if (TextUtils.isEmpty(qrcodeText)) {
            resultText.setText(getString(R.string.manager_not_qrcode));
            openButton.setVisibility(View.GONE);
        } else {
            resultText.setText(qrcodeText);
            //URL
            if (qrcodeText.indexOf("http://") == 0 || qrcodeText.indexOf("https://") == 0) {
                openButton.setVisibility(View.VISIBLE);
            } else {
                openButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            finish();
        } else if (v == openButton) {
            openInBrowser(qrcodeText);
            LifecycleTracker.reportEvent("点击用浏览器打开地址", "");
        }
    }

    /**
     * Hands the parsed URL to the activity the system picks for ACTION_VIEW.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_not_this_qrcode;
    }
}
