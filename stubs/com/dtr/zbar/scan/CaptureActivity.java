// Stand-in for the ZBar scanner screen (com.dtr.zbar.scan, a native demo module never published to a
// registry). The camera is the host's: the code text it "sees" is set with setScannedCode (e.g. by a
// test). Opened with ONLY_SCAN_KEY, the screen returns the text as the "ScanResult" extra with
// RESULT_OK; opened without it (from the main screen), it hands the text to the app's scan handler
// (QrCodeUtil.QrScanHandler) as the scanner module did. With no code it is cancelled.
package com.dtr.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.QrCodeUtil;

public class CaptureActivity extends Activity {
    public static final String ONLY_SCAN_KEY = "ONLY_SCAN_KEY";
    public static final String SCAN_RESULT = "ScanResult";

    private static volatile String scannedCode;

    /** Host/test side: the code text that the camera will read next. */
    public static void setScannedCode(String code) {
        scannedCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = scannedCode;
        if (TextUtils.isEmpty(code)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(ONLY_SCAN_KEY, false)) {
            Intent data = new Intent();
            data.putExtra(SCAN_RESULT, code);
            setResult(RESULT_OK, data);
        } else {
            QrCodeUtil.QrScanHandler.handleScanResult(this, code, null);
        }
        finish();
    }
}
