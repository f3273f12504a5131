package com.evdalix.android.enterprise.debug.wxapi;

/**
 * wxapi专用
 */
public class WXEntryActivity extends com.cyvirex.library.wxapi.WXEntryActivity {
}
