// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the device: server address, init, login/logout against the IM side of the backend stand-in
// (standin.im.ImServer, over standin.im.ImClient), connection state, the managers, and a daemon thread
// that polls the server every 300 ms and hands what arrives to the listeners on the main thread.
// A reported vendor push token goes to the IM server for the signed-in account (or at the next login).
// A received text is marked @ (isAt) for the account when it is mentioned or all members are.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.im.ImClient;

public class ECDevice {

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public enum ECConnectState { CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS }

    public enum AndroidDeviceType { ANDROID_PHONE }

    /** Error code of a request that did not reach the IM server. */
    static final int ERROR_NETWORK = 170001;
    static final long POLL_INTERVAL_MS = 300;

    private static Context context;
    private static String baseUrl;
    private static volatile boolean initialized;
    private static volatile ImClient client;
    private static volatile Thread poller;
    private static String userId;
    private static ECChatManager chatManager;
    private static ECGroupManager groupManager;
    private static ECMeetingManager meetingManager;
    private static ECVoIPCallManager callManager;
    private static ECVoIPSetupManager setupManager;
    private static OnChatReceiveListener chatListener;
    private static OnECDeviceConnectListener connectListener;
    private static ECNotifyOptions notifyOptions;
    private static AndroidDeviceType deviceType = AndroidDeviceType.ANDROID_PHONE;
    private static boolean receiveAllOffline = true;
    private static volatile String pushVendor;
    private static volatile String pushToken;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ecsdk-worker");
        t.setDaemon(true);
        return t;
    });

    /**
     * Reads the Connector server of the address xml. A host that carries its own port
     * ("127.0.0.1:18080") keeps it; otherwise the Connector port is used. The IM side answers under /im.
     */
    public static void initServer(Context ctx, String xml) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Matcher m = Pattern.compile("<Connector>\\s*<server>\\s*<host>([^<]*)</host>\\s*<port>([^<]*)</port>").matcher(xml);
        if (!m.find()) throw new IllegalArgumentException("no Connector server in " + xml);
        String host = m.group(1).trim();
        String port = m.group(2).trim();
        if (host.startsWith("http://") || host.startsWith("https://")) {
            baseUrl = host;
        } else if (host.contains(":")) {
            baseUrl = "http://" + host;
        } else {
            baseUrl = "http://" + host + ":" + port;
        }
        if (!baseUrl.endsWith("/im")) baseUrl = baseUrl + "/im";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initial(Context ctx, final InitListener listener) {
        if (context == null) context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        chatManager = new ECChatManager();
        groupManager = new ECGroupManager();
        meetingManager = new ECMeetingManager();
        callManager = new ECVoIPCallManager();
        setupManager = new ECVoIPSetupManager();
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInitialized();
            }
        });
    }

    public static void unInitial() {
        stopPolling();
        client = null;
        initialized = false;
        chatManager = null;
        groupManager = null;
        meetingManager = null;
        callManager = null;
        setupManager = null;
    }

    /** Signs the account in on the IM server, then reports the connect state and starts polling. */
    public static void login(final ECInitParams params) {
        final String account = params.get("userid");
        stopPolling();
        background(new Runnable() {
            @Override
            public void run() {
                ImClient c = baseUrl == null ? null : new ImClient(baseUrl, account);
                ECError error;
                long loginTime = 0;
                try {
                    if (c == null) throw new IllegalStateException("no IM server address (ECDevice.initServer)");
                    JSONObject r = c.login();
                    error = toError(r);
                    loginTime = r.optLong("time");
                } catch (Exception e) {
                    error = new ECError(ERROR_NETWORK, String.valueOf(e.getMessage()));
                }
                final ECError result = error;
                if (result.errorCode == 200) {
                    userId = account;
                    client = c;
                    startPolling(c, loginTime);
                    if (pushToken != null) sendPushToken(c);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectListener == null) return;
                        if (result.errorCode == 200) {
                            connectListener.onConnect();
                            connectListener.onConnectState(ECConnectState.CONNECT_SUCCESS, result);
                        } else {
                            connectListener.onConnectState(ECConnectState.CONNECT_FAILED, result);
                        }
                    }
                });
            }
        });
    }

    public static void logout(final OnLogoutListener listener) {
        final ImClient c = client;
        stopPolling();
        client = null;
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    if (c != null) c.logout();
                } catch (Exception ignored) {
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onLogout();
                    }
                });
            }
        });
    }

    public static void setNotifyOptions(ECNotifyOptions options) { notifyOptions = options; }

    public static void setCurrentDeviceType(AndroidDeviceType type) { deviceType = type; }

    public static void setReceiveAllOfflineMsgEnabled(boolean enabled) { receiveAllOffline = enabled; }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) { chatListener = listener; }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) { connectListener = listener; }

    public static ECChatManager getECChatManager() { return chatManager; }

    public static ECGroupManager getECGroupManager() { return groupManager; }

    public static ECMeetingManager getECMeetingManager() { return meetingManager; }

    public static ECVoIPCallManager getECVoIPCallManager() { return callManager; }

    public static ECVoIPSetupManager getECVoIPSetupManager() { return setupManager; }

    public static void getPersonInfo(final String user, final ECChatManager.OnGetPersonInfoListener listener) {
        request("/person/get", new Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("userId", user);
            }
        }, new Reply() {
            @Override
            void done(ECError error, JSONObject r) {
                PersonInfo p = null;
                JSONObject o = r == null ? null : r.optJSONObject("person");
                if (o != null) {
                    p = new PersonInfo();
                    p.nickName = o.optString("nickName", null);
                    p.birth = o.optString("birth", null);
                    p.sex = o.optInt("sex", 1) == 0 ? PersonInfo.Sex.FEMALE : PersonInfo.Sex.MALE;
                }
                if (listener != null) listener.onGetPersonInfoComplete(error, p);
            }
        });
    }

    public static void setPersonInfo(final PersonInfo info, final ECChatManager.OnSetPersonInfoListener listener) {
        request("/person/set", new Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("nickName", info.nickName).put("birth", info.birth)
                        .put("sex", info.sex == null ? null : info.sex.name());
            }
        }, new Reply() {
            @Override
            void done(ECError error, JSONObject r) {
                if (listener != null) listener.onSetPersonInfoComplete(error, r == null ? 0 : r.optInt("version"));
            }
        });
    }

    /** Vendor push tokens: handed to the IM server for the signed-in account; before the login, sent at login. */
    public static void reportHuaWeiToken(String token) { reportPushToken("huawei", token); }

    public static void reportXiaoMiToken(String token) { reportPushToken("xiaomi", token); }

    private static void reportPushToken(String vendor, String token) {
        pushVendor = vendor;
        pushToken = token;
        final ImClient c = client;
        if (c != null) background(() -> sendPushToken(c));
    }

    private static void sendPushToken(ImClient c) {
        try {
            c.call("/pushtoken", new JSONObject().put("vendor", pushVendor).put("token", pushToken));
        } catch (Exception ignored) {
            // not sent: the next login sends it
        }
    }

    // ------------------------------------------------------------------ stand-in plumbing

    static Context context() { return context; }

    static String userId() { return userId; }

    static ImClient client() { return client; }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void background(Runnable r) {
        WORKER.execute(r);
    }

    static ECError toError(JSONObject r) {
        if (r == null) return new ECError(ERROR_NETWORK, "no reply");
        int code = r.optInt("code", ERROR_NETWORK);
        return new ECError(code, code == 200 ? "" : r.optString("msg"));
    }

    abstract static class Req {
        abstract JSONObject build() throws JSONException;
    }

    abstract static class Reply {
        abstract void done(ECError error, JSONObject reply);
    }

    /** POSTs a request of the signed-in account on the worker thread; the reply goes to the main thread. */
    static void request(final String path, final Req req, final Reply reply) {
        background(new Runnable() {
            @Override
            public void run() {
                ECError error;
                JSONObject r = null;
                ImClient c = client;
                try {
                    if (c == null) {
                        error = new ECError(ERROR_NETWORK, "not logged in");
                    } else {
                        r = c.call(path, req.build());
                        error = toError(r);
                    }
                } catch (Exception e) {
                    error = new ECError(ERROR_NETWORK, String.valueOf(e.getMessage()));
                }
                final ECError fe = error;
                final JSONObject fr = r;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply != null) reply.done(fe, fr);
                    }
                });
            }
        });
    }

    private static synchronized void startPolling(final ImClient c, final long loginTime) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean first = true;
                boolean connected = true;
                while (poller == Thread.currentThread()) {
                    try {
                        JSONArray events = c.poll();
                        if (!connected) {
                            connected = true;
                            reportState(ECConnectState.CONNECT_SUCCESS, new ECError(200, ""));
                        }
                        deliver(events, first ? loginTime : 0);
                        first = false;
                    } catch (ImClient.ServerError e) {
                        // Signed in elsewhere: this device is off until the app logs in again.
                        if (poller == Thread.currentThread()) {
                            poller = null;
                            if (client == c) client = null;
                            reportState(ECConnectState.CONNECT_FAILED, new ECError(e.code, e.getMessage()));
                        }
                        return;
                    } catch (Exception e) {
                        if (connected && poller == Thread.currentThread()) {
                            connected = false;
                            reportState(ECConnectState.CONNECT_FAILED, new ECError(ERROR_NETWORK, String.valueOf(e.getMessage())));
                        }
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "ecsdk-poll");
        t.setDaemon(true);
        poller = t;
        t.start();
    }

    private static synchronized void stopPolling() {
        Thread t = poller;
        poller = null;
        if (t != null) t.interrupt();
    }

    private static void reportState(final ECConnectState state, final ECError error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (connectListener == null) return;
                if (state == ECConnectState.CONNECT_FAILED) connectListener.onDisconnect(error);
                connectListener.onConnectState(state, error);
            }
        });
    }

    /** A received text is @ for this account when its atMembers name the account or its group (all members). */
    private static void markAt(ECMessage m) {
        if (!(m.getBody() instanceof ECTextMessageBody)) return;
        ECTextMessageBody text = (ECTextMessageBody) m.getBody();
        boolean at = false;
        if (text.getAtMembers() != null) {
            for (String member : text.getAtMembers()) {
                at |= member.equals(userId) || member.equals(m.getTo());
            }
        }
        text.setIsAt(at);
    }

    /** Messages that were queued before this login (the first poll) arrive as the offline batch. */
    private static void deliver(JSONArray events, long loginTime) throws JSONException {
        final List<ECMessage> offline = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            final JSONObject ev = events.getJSONObject(i);
            String kind = ev.optString("kind");
            if ("msg".equals(kind)) {
                final ECMessage m = ECMessage.fromJson(ev.getJSONObject("message"));
                markAt(m);
                if (loginTime > 0 && m.getMsgTime() < loginTime) {
                    offline.add(m);
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatListener != null) chatListener.OnReceivedMessage(m);
                        }
                    });
                }
            } else if ("notice".equals(kind)) {
                final ECGroupNoticeMessage n = ECGroupNoticeMessage.fromJson(ev);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatListener != null) chatListener.OnReceiveGroupNoticeMessage(n);
                    }
                });
            } else if ("notify".equals(kind)) {
                final ECMessageNotify n = ECMessageNotify.fromJson(ev);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatListener != null) chatListener.onReceiveMessageNotify(n);
                    }
                });
            } else if ("call".equals(kind)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ECVoIPCallManager cm = callManager;
                        if (cm != null) cm.onSignal(ev);
                    }
                });
            } else if ("meeting".equals(kind)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ECMeetingManager mm = meetingManager;
                        if (mm != null) mm.onEvent(ev);
                    }
                });
            }
        }
        // the first poll after a login is the offline sync: it always ends with its completion, even when empty
        if (!offline.isEmpty() || loginTime > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (chatListener == null) return;
                    chatListener.onOfflineMessageCount(offline.size());
                    int wanted = chatListener.onGetOfflineMessage();
                    List<ECMessage> batch = offline;
                    if (!receiveAllOffline && wanted >= 0 && wanted < offline.size()) {
                        batch = new ArrayList<>(offline.subList(offline.size() - wanted, offline.size()));
                    }
                    if (!batch.isEmpty()) chatListener.onReceiveOfflineMessage(batch);
                    chatListener.onReceiveOfflineMessageCompletion();
                }
            });
        }
    }
}
