package com.evdalix.ekinglink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.drabera.mobile.android.frameworks.push.PushConfig;
import com.drabera.mobile.android.frameworks.push.PushMessageService;
import com.drabera.mobile.android.frameworks.push.a.PushInfo;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** J2: the MQTT push service, started by its caller, links to a broker on this machine and hands pushes on. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushServiceTest {
    @Rule
    public AppHost host = new AppHost();

    private static final String PUSH = "<pushmsg><id>1001</id><type>notice</type></pushmsg>";
    private final Server broker = new Server();
    private MqttClient server;
    /** What the push server hears, as "topic payload". */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ServiceController<Caller> service;
    private String deviceId;

    /** The caller's subclass: records the pushes handed to it. */
    public static class Caller extends PushMessageService {
        final List<PushInfo> pushes = new CopyOnWriteArrayList<>();

        @Override
        public void onPushReceived(Context context, String s, PushInfo pushMessage) {
            pushes.add(pushMessage);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Before
    public void startBrokerAndService() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        // in memory, NIO transport (no epoll), no telemetry sent out
        String[] conf = {"host", "127.0.0.1", "port", String.valueOf(port), "websocket_port", "disabled",
                "persistence_enabled", "false", "telemetry_enabled", "false", "netty.epoll", "false", "allow_anonymous", "true"};
        for (int i = 0; i < conf.length; i += 2) {
            p.setProperty(conf[i], conf[i + 1]);
        }
        broker.startServer(new MemoryConfig(p));
        server = new MqttClient("tcp://127.0.0.1:" + port, "push-server", new MemoryPersistence());
        IMqttMessageListener listen = (topic, m) -> heard.add(topic + " " + new String(m.getPayload()));
        server.connect();
        Context app = host.app();
        // Moquette marks a link connected only once its CONNACK is written, and drops the client of a SUBSCRIBE
        // that comes before (on a slow machine the client has the CONNACK by then): subscribe once it is connected
        host.waitUntil("the push server's link", () -> connected("push-server"));
        server.subscribe(new String[] {PushConfig.REPLY_TOPIC, PushConfig.LINK_TOPIC}, new int[] {1, 1},
                new IMqttMessageListener[] {listen, listen});
        deviceId = PushConfig.getDeviceId(app);
        app.getSharedPreferences("HNAGroupPush", Context.MODE_PRIVATE).edit()
                .putString("PREF_HOST", "127.0.0.1").putInt("PREF_POST_NUM", port).commit();
        // START as the caller sends it: the link reply and the link announcement reach the server
        service = Robolectric.buildService(Caller.class, new Intent("HNAGroupPush.START")).create().startCommand(0, 1);
        // a start whose link the broker dropped at once (as Moquette may on a slow machine) schedules a reconnect
        host.waitUntil("the link replies", () -> {
            reconnectAlarm();
            return heard.contains("topic_reply linkreply_" + deviceId) && heard.contains("topic link_" + deviceId);
        });
    }

    /** The service's reconnect alarm, where one is set, goes off (once, as a device's one-shot alarm does). */
    private void reconnectAlarm() {
        AlarmManager alarms = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            if (a.operation != null && "HNAGroupPush.RECONNECT".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarms.cancel(a.operation);
                service.withIntent(new Intent("HNAGroupPush.RECONNECT")).startCommand(0, 3);
            }
        }
    }

    @After
    public void stopAll() throws Exception {
        if (service != null) {
            service.withIntent(new Intent("HNAGroupPush.STOP")).startCommand(0, 9);
            service.destroy();
        }
        if (server.isConnected()) {
            server.disconnect();
        }
        server.close();
        broker.stopServer();
    }

    private void push() throws Exception {
        server.publish(deviceId + "_" + host.app().getPackageName(), PUSH.getBytes(), 1, false);
    }

    /** A push to the device's topic reaches the caller parsed, and its receipt goes back on topic_reply. */
    @Test
    public void pushReachesTheCallerAndIsReceipted() throws Exception {
        push();
        host.waitUntil("the push", () -> !service.get().pushes.isEmpty());
        PushInfo got = service.get().pushes.get(0);
        assertEquals("pushmsg", got.getName());
        assertEquals("1001", got.getValue());
        assertEquals("notice", got.getType());
        host.waitUntil("the receipt", () -> heard.contains("topic_reply reply_1001"));
    }

    /** The same push again is not handed on but reported to the gateway; STOP disconnects and stays stopped. */
    @Test
    public void duplicateIsReportedAndStopDisconnects() throws Exception {
        push();
        push();
        host.waitUntil("the duplicate report", () -> !host.server().getReceived("ReportErrorPush").isEmpty());
        Map<String, String> report = host.server().getReceived("ReportErrorPush").get(0);
        assertEquals("1001", report.get("pushid"));
        assertEquals(deviceId + "_" + host.app().getPackageName(), report.get("devicetoken"));
        assertEquals(1, service.get().pushes.size());

        String clientId = PushConfig.getClientId(host.app());
        assertTrue(connected(clientId));
        service.withIntent(new Intent("HNAGroupPush.STOP")).startCommand(0, 2);
        host.waitUntil("the disconnect", () -> !connected(clientId));
        assertFalse(host.app().getSharedPreferences("HNAGroupPush", Context.MODE_PRIVATE).getBoolean("isStarted", true));
    }

    /** A start that finds no broker stays started: its reconnect alarm links once the broker is there. */
    @Test
    public void failedStartReconnectsOnItsAlarm() throws Exception {
        String clientId = PushConfig.getClientId(host.app());
        service.withIntent(new Intent("HNAGroupPush.STOP")).startCommand(0, 2);
        host.waitUntil("the disconnect", () -> !connected(clientId));
        SharedPreferences prefs = host.app().getSharedPreferences("HNAGroupPush", Context.MODE_PRIVATE);
        int port = prefs.getInt("PREF_POST_NUM", 0);
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            prefs.edit().putInt("PREF_POST_NUM", s.getLocalPort()).commit();
        }
        service.withIntent(new Intent("HNAGroupPush.START")).startCommand(0, 3);
        assertFalse(connected(clientId));
        prefs.edit().putInt("PREF_POST_NUM", port).commit();
        host.waitUntil("the link again", () -> {
            reconnectAlarm();
            return connected(clientId);
        });
    }

    private boolean connected(String clientId) {
        for (ClientDescriptor c : broker.listConnectedClients()) {
            if (c.getClientID().equals(clientId)) {
                return true;
            }
        }
        return false;
    }
}
