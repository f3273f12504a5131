package com.cyvirex.library.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry screen that WeChat opens in this app (package.wxapi.WXEntryActivity) to hand back the
 * result of a share. The result reaches the share channel through its platform listener, so this
 * screen only closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
