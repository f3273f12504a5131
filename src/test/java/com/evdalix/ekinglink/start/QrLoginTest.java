package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;

import com.dtr.zbar.scan.CaptureActivity;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_AuthLogin;
import com.evdalix.ekinglink.activity.ACT_QRScanLogin;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

/** A10 QR login on another device: the main screen's scanner reads the code; ACT_QRScanLogin / ACT_AuthLogin confirm. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QrLoginTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void scannedLoginCodeIsConfirmedForTheAccount() {
        host.allow("android.permission.CAMERA");
        host.signIn("zhangsan", "Passw0rd!");
        // the code the desktop client shows (guid of the stand-in's pending QR login)
        CaptureActivity.setScannedCode("http://app1.company-a.example/login?ddtype=QRCodeLogin&guid=qr-0001&devicetype=1");
        host.tap(R.id.iv_toolbar_right);
        host.tapText("扫一扫");
        host.waitFor(ACT_QRScanLogin.class);
        host.tap(R.id.btn_qr_scan_login);
        host.waitForText(host.string(R.string.qrcodelogin_success));

        Map<String, Object> qr = host.server().getStore().find("qrLogins", "Guid", "qr-0001");
        assertEquals("2", qr.get("Status"));
        assertEquals("zhangsan", qr.get("Account"));
    }

    @Test
    public void scannedPlatformAuthCodeIsConfirmedWithConfirmLogin() {
        host.allow("android.permission.CAMERA");
        host.signIn("zhangsan", "Passw0rd!");
        CaptureActivity.setScannedCode("http://app1.company-a.example/login?ddtype=ThirdPartyAuthLogin&guid=qr-0001");
        host.tap(R.id.iv_toolbar_right);
        host.tapText("扫一扫");
        host.waitFor(ACT_AuthLogin.class);
        host.tap(R.id.btn_qr_scan_login);
        host.waitForText(host.string(R.string.authlogin_success));
        assertEquals("2", host.server().getStore().find("qrLogins", "Guid", "qr-0001").get("Status"));
    }
}
