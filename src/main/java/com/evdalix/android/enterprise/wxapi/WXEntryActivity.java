package com.evdalix.android.enterprise.wxapi;

/**
 * wxapi专用
 */
public class WXEntryActivity extends com.cyvirex.library.wxapi.WXEntryActivity {
}
