package com.evdalix.ekinglink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.drabera.mobile.android.frameworks.service.tracking.AddressCache;
import com.drabera.mobile.android.frameworks.service.tracking.WebAddress;
import com.drabera.mobile.android.frameworks.service.util.DefaultRecordModuleTickCallback;
import com.drabera.mobile.android.frameworks.service.util.VisitRecordReporter;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/** J1 watchdogs, J4 login records, J7 location report, J10 public IP: what the services send after sign-in. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceServicesTest {
    @Rule
    public AppHost host = new AppHost();

    private boolean received(String method, String key, String value) {
        for (Map<String, String> r : host.server().getReceived(method)) {
            if (r.get(key) != null && r.get(key).contains(value)) {
                return true;
            }
        }
        return false;
    }

    /** J4 + J10: the login and the IM login are recorded at the gateway; the public IP is the one the server saw. */
    @Test
    public void signInRecordsLoginAndPublicAddress() {
        host.signIn("zhangsan", "Passw0rd!");
        host.waitUntil("the IM login record", () -> received("LoginRecord", "loginresult", "IMSuccess"));
        assertTrue(received("LoginRecord", "loginresult", "Success"));
        // each record carries the account that signed in
        assertEquals("zhangsan", host.server().getReceived("LoginRecord").get(0).get("Account"));
        host.waitUntil("the public address", () -> AddressCache.INSTANCE.getWebAddress() != null);
        WebAddress web = AddressCache.INSTANCE.getWebAddress();
        assertTrue(web.isValidWeb());
        assertEquals("127.0.0.1", web.getIp());
        assertEquals("北京", web.getCity());
        // the device id the app reports is one and the same on each call
        String dev = host.server().getReceived("QueryDeviceInfo").get(0).get("deviceinfo");
        String id = host.server().getReceived("LoginRecord").get(0).get("DevID");
        assertTrue(dev.contains("<DevID>" + id + "</DevID>"));
        // in the phone's language
        assertTrue(dev, dev.contains("<Language>zh</Language>"));
    }

    /**
     * J4: login records made while neither a fix nor the public IP is known wait for a place; once a fix comes, the
     * next record sends them to the gateway with it (UpdateLoginInfo), each once.
     */
    @Test
    public void loginRecordsWithoutAPlaceAreUpdatedOnceEach() {
        host.signIn("zhangsan", "Passw0rd!");
        host.waitUntil("the IM login record", () -> received("LoginRecord", "loginresult", "IMSuccess"));
        host.waitUntil("the public address", () -> AddressCache.INSTANCE.getWebAddress() != null);
        GKNetWorkUtil util = GKNetWorkUtil.getInstance(host.app());
        // no fix and no public IP (as LocationManager2 and InitService record a failed look-up)
        util.addVisitRecord("", "", "", "", "", false);
        util.addVisitDetail("", "", "", "", "", "", "", "", "", "", "", "", "", false);
        int updated = host.server().getReceived("UpdateLoginInfo").size();
        for (int i = 1; i <= 3; i++) {
            if (i == 3) util.addVisitRecord("中国", "上海市", "上海市", "121.4737", "31.2304", true); // a fix
            NetworkManager.recordLogin(host.app(), "zhangsan", "1", "密码错误" + i, false);
            int records = i;
            host.waitUntil("login record " + i, () -> received("LoginRecord", "loginresult", "密码错误" + records));
        }
        host.waitUntil("the records updated", () -> host.server().getReceived("UpdateLoginInfo").size() >= updated + 3);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (Map<String, String> r : host.server().getReceived("UpdateLoginInfo")) {
            assertTrue("sent twice: " + r.get("Params"), ids.add(r.get("Params").replaceAll(".*<LoginRecordID>(.*)</LoginRecordID>.*", "$1")));
        }
    }

    /** J1: once IM is connected the watchdog runs; a minute tick without the reconnect service starts it. */
    @Test
    public void minuteTickRestartsTheReconnectWatchdog() {
        host.signIn("zhangsan", "Passw0rd!");
        host.waitUntil("the IM login record", () -> received("LoginRecord", "loginresult", "IMSuccess"));
        host.pump();
        host.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host.app()).peekNextStartedService();
        assertNotNull("no service started on the tick", next);
        assertEquals("com.im.service.IMReconnectServer", next.getComponent().getClassName());
        host.pump();
    }

    /** J7: after sign-in, the next fix the app takes (here for a light app) is reported to the gateway with its city. */
    @Test
    public void locationIsReported() {
        host.gpsFix(31.2304, 121.4737, "上海市", "上海市", "289", "黄浦区", "上海市黄浦区人民大道200号");
        host.signIn("zhangsan", "Passw0rd!");
        // a light app asks for the place (as WebAppActivity opens the location screen)
        host.top().startActivity(new Intent(host.app(), com.evdalix.ekinglink.activity.ACT_GetLocationInfo.class));
        host.pump();
        host.waitUntil("the location report", () -> !host.server().getReceived("ReceiveDynamicInfo").isEmpty());
        String json = host.server().getReceived("ReceiveDynamicInfo").get(0).toString();
        assertTrue(json, json.contains("zhangsan"));
        // the place is the fix's (the phone's geocoder), not the public IP's (北京)
        assertTrue(json, json.contains("\"City\":\"上海市\""));
        assertTrue(json, json.contains("\"CityCode\":\"289\""));
        assertTrue(json, json.contains("\"Latitude\":\"31.2304\""));
        assertTrue(json, json.contains("\"Longitude\":\"121.4737\""));
        assertTrue(json, json.contains("\"IP\":\"127.0.0.1\""));
    }

    /** J25: the module visits kept on file are uploaded as one list; the upload lets go of the file it read. */
    @Test
    public void visitRecordsAreUploadedFromTheirFile() throws Exception {
        host.app();
        VisitRecordReporter reporter = VisitRecordReporter.getInstance(host.app());
        // a module opened (EventReporter.reportUserEvent)
        reporter.reportModule("zhangsan", "通讯录");
        reporter.flushRecords();
        assertTrue(host.server().getReceived("AddVisitModuleRecordList").toString().contains("<ModuleName>通讯录</ModuleName>"));
        // the process holds no handle on the record file once the upload has read it
        String file = new DefaultRecordModuleTickCallback(host.app()).getRecordFilePath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    String open = Files.readSymbolicLink(fd).toString();
                    assertFalse("still open: " + open, open.startsWith(file));
                } catch (IOException closedMeanwhile) {
                }
            }
        }
    }

    /** J4: a crash file the last run left is uploaded to the gateway at the next start, then removed. */
    @Test
    public void crashFileIsUploadedAtNextStart() throws Exception {
        java.io.File crash = new java.io.File(host.app().getCacheDir(), "crash-20240308_10-15-00.log");
        java.nio.file.Files.write(crash.toPath(), "java.lang.IllegalStateException: 会话为空\n\tat ACT_Main.onCreate\n"
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        com.evdalix.ekinglink.util.CrashHandler.saveErrorInfo(host.app(), crash.getPath());
        host.launch();
        host.waitUntil("the crash report", () -> !host.server().getReceived("AddException").isEmpty());
        String sent = host.server().getReceived("AddException").get(0).toString();
        assertTrue(sent, sent.contains("java.lang.IllegalStateException: 会话为空<br />"));
        assertFalse(crash.exists());
        assertEquals("", com.evdalix.ekinglink.util.CrashHandler.getSavedErrorInfo(host.app()));
    }
}
