/*
 * Keeps an MQTT connection to the push broker for this device and hands each new push message to a
 * subclass. START and STOP intents open or close the connection. Keep-alive alarms, reconnect
 * alarms, sticky restarts and network broadcasts all go through reconnectIfNeeded, which connects
 * only when the persisted started flag is set and no connection exists. Incoming payloads are
 * parsed, acknowledged on a background thread through replyHandler, and checked against a stored
 * list of recent values. They are then either passed to onPushReceived or reported to the server
 * as duplicates.
 */
package com.drabera.mobile.android.frameworks.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.mobile.android.frameworks.push.a.PushInfo;
import com.drabera.mobile.android.frameworks.push.b.PushMessageParser;
import com.drabera.mobile.android.frameworks.push.b.PushUtil;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推送消息接收服务
 * @use $ onPushReceived 推送消息到来的回调
 *
 */
public abstract class PushMessageService extends Service {

    /**消息类型合集*/
    public static final String[] MESSAGE_TYPES = new String[] { "mdmcmd", "pushmsg"};
    /**MDM命令集合*/
    public static final String[] MDM_COMMANDS = new String[] { "InstallApp", "EraseApp", "QueryDeviceInfo", "QueryAppList", "QueryLocation", "EraseAppCache",
            "EraseDevice", "DeviceLock", "ResetPassCode", "ForcesQuitApp" };

    /**
     * onStartCommand matches only the start and stop actions. Any other action, or no intent,
     * falls through to reconnectIfNeeded. PUSH_NAME also names the preferences file.
     */
    private static String START_ACTION = "HNAGroupPush.START";
    private static String STOP_ACTION = "HNAGroupPush.STOP";
    private static String KEEP_ALIVE_ACTION = "HNAGroupPush.KEEP_ALIVE";
    private static String RECONNECT_ACTION = "HNAGroupPush.RECONNECT";
    private static String PUSH_NAME = "HNAGroupPush";

    /**最后一次推送连接的时间*/
    private static long lastConnectedTime;

    /**
     * Mirrors the persisted "isStarted" preference. It is read in onCreate so a recreated service
     * resumes reconnecting after an earlier start.
     */
    private boolean started;
    /**
     * Null whenever no connection is held. connect, reconnectIfNeeded, onDestroy and the network
     * receiver change it while holding the service lock.
     */
    private MqttConnection mqttConnection;
    /**
     * Holds "isStarted", the last link-feedback "Time", "retryInterval", and the broker
     * "PREF_HOST" and "PREF_POST_NUM" read when connecting.
     */
    private SharedPreferences prefs;

    private NetworkChangeReceiver networkReceiver = null;

    /**
     * Instances are created only by connect and dropped by setting mqttConnection to null. As the
     * registered MqttSimpleCallback, this class receives connection loss and incoming messages.
     */
    private class MqttConnection implements MqttSimpleCallback {
        IMqttClient client = null;
        Context context;

        /**
         * All connecting happens in this constructor. An MqttException from creating, connecting
         * or subscribing propagates to connect. Failures while sending link feedback are caught
         * and logged, so the connection still counts as made.
         */
        public MqttConnection(Context context, String serverUrl, String PUSH_NAME) throws MqttException {
            Log.i("MQTT", "brokerHostName = " + serverUrl);
            /**拼接成TCP://推送服务端路径:端口*/
            String brokerHostName = serverUrl ;
            this.context = context;
            /**最终的MQTT连接名*/
            client = MqttClient.createMqttClient("tcp://" + brokerHostName + "@" + prefs.getInt("PREF_POST_NUM", 0), PushConfig.PERSISTENCE_DIR);
            String clientID = PushConfig.getClientId(PushMessageService.this);
            Log.i("MQTT", "clientID = " + clientID);
            client.connect(clientID, PushConfig.USERNAME, PushConfig.PASSWORD);
            //注册回调
            client.registerSimpleHandler(this);
            //订阅设备标识，只订阅自己的标识（格式为设备ID+_+应用包名）
            String topicID = PushConfig.getDeviceId(context) + "_" + context.getPackageName();
            Log.i("MQTT", "topicID = " + topicID);
            // The topic is the device ID and package name joined by an underscore, which
            // reportErrorPush reuses as the device token.
            subscribeTopic(topicID);
            /**推送回写机制,首次连接*/
            try {
                String currentTime = PushUtil.currentTimeText();
                // Both link messages are published only when isCacheExpired allows it, and "Time"
                // is saved afterwards. Another connect within three minutes therefore skips them.
                // If either publish throws, "Time" is not updated and the next connect tries
                // again.
                if (PushMessageService.this.isCacheExpired(currentTime)) { //链接3分钟反馈一次
                    Log.i("maplink", "链接反馈");
                    /**topic_reply  链接反馈*/
                    client.publish(PushConfig.REPLY_TOPIC, (PushConfig.LINK_REPLY_PREFIX + PushConfig.getDeviceId(context)).getBytes(), 0, false);
                    /**topic 链接协议*/
                    String prefix = PushConfig.LINK_PREFIX + PushConfig.getDeviceId(context);
                    Log.i("maplink", prefix);
                    client.publish(PushConfig.LINK_TOPIC, prefix.getBytes(), 0, false);
                    Log.i("MQTT", "推送链接反馈成功");
                    PushMessageService.this.prefs.edit().putString("Time", currentTime).commit();
                }else {
                    Log.i("maplink","链接不反馈");
                }
            } catch (MqttNotConnectedException e) {
                e.printStackTrace();
                Log.i("MQTT", "反馈异常1(MqttNotConnectedException) = " + e.toString());
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
                Log.i("MQTT", "反馈异常2(MqttPersistenceException) = " + e.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.i("MQTT", "反馈异常3(IllegalArgumentException) = " + e.toString());
            } catch (MqttException e) {
                e.printStackTrace();
                Log.i("MQTT", "反馈异常4(MqttException) = " + e.toString());
            }
            Log.i("MQTT", "MQTT连接激活,服务地址 :" + brokerHostName + "  topic = " + topicID);
            // lastConnectedTime feeds the backoff in scheduleReconnect. The keep-alive alarm
            // starts only once the connection is fully set up.
            lastConnectedTime = System.currentTimeMillis();
            //将保持连接设为可用
            PushMessageService.this.scheduleKeepAlive();
        }

        /**
         * 取消MQTT的订阅（不接收任何消息）
         */
        public void disconnect() {
            try {
                // The keep-alive alarm is cancelled before disconnecting, so it is gone even if
                // the disconnect throws. Only MqttPersistenceException is caught.
                PushMessageService.this.cancelKeepAlive();
                client.disconnect();
            } catch (MqttPersistenceException e) {
                Log.i("MQTT", "MQTT连接异常：" + (e.getMessage() == null ? " NULL" : e.getMessage()) + "  (disconnect)");
            }
        }

        /**
         * 订阅某些主题
         */
        private void subscribeTopic(String topicName) throws MqttException {
            // Without a connected client nothing is subscribed and no exception is thrown, so only
            // the log shows that the subscription was skipped.
            if ((client == null) || (!client.isConnected())) {
                // quick sanity check - don't try and subscribe if we don't have
                // a connection
                Log.i("MQTT", "Connection errorNo connection");
            } else {
                String[] topics = { topicName };
                client.subscribe(topics, PushConfig.SUBSCRIBE_QOS);
            }
        }

        // Methods implementing the MqttSimpleCallback interface
        /**
         * 发生连接异常断开
         */
        @Override
        public void connectionLost() {
            Log.i("MQTT", "****>>>MQTT连接丢失...");
            // The keep-alive is stopped and the field set to null first, so reconnectIfNeeded sees
            // no connection and builds a new one. Without network nothing is retried here; the
            // network receiver calls reconnectIfNeeded once a connected broadcast arrives.
            PushMessageService.this.cancelKeepAlive();
            PushMessageService.this.mqttConnection = null;
            Boolean networkState = DeviceUtils.isNetworkAvailable(PushMessageService.this);
            Log.i("MQTT", "网络连接状态：" + networkState);
            if (networkState) {
                PushMessageService.this.reconnectIfNeeded();
            }
        }

        /**
         * 消息到来
         */
        @Override
        public void publishArrived(String topicName, byte[] payload, int Qos, boolean retained) {
            // The payload is decoded with the platform default charset.
            String s = new String(payload);
            Log.i("MQTT", "---------->>收到推送: " + s);
            PushInfo pushInfo = PushMessageParser.parse(s);
            //需要考滤新消息的时间顺序，最新的回执是否都要，暂定为都要
            if (pushInfo != null && !TextUtils.isEmpty(pushInfo.getValue())) {
                /**准备向服务器反馈收到了推送消息*/
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The receipt is queued before the duplicate check, so a repeated message is still
                // acknowledged. The map carries the application context, the parsed message and
                // this client to replyHandler.
                Message m = new Message();
                m.what = 1;
                map.put("context", context.getApplicationContext());
                map.put("pushMessage", pushInfo);
                map.put("mqttClient", client);
                m.obj = map;
                replyHandler.sendMessage(m);
                // recordIfNew stores the value, so it must run once per message.
                boolean isNew = recordIfNew(context, pushInfo.getValue());
                /**true表示没有重复，回调*/
                if (isNew) {
                    Log.i("maplink","无重复，回调");
                    /**回调处理方法*/
                    onPushReceived(context, s, pushInfo);
                } else {
                    // A repeated value is not delivered to onPushReceived. It is reported to the
                    // server instead, and the stored list stays unchanged.
                    Log.i("maplink","有重复，不回调");
                    reportErrorPush(context, pushInfo, s);
                }
            } else {
                // A message that fails to parse or has an empty value gets no receipt, no callback
                // and no duplicate record.
                Log.i("MQTT", "---推送消息格式有误: " + s);
            }
        }
    }

    /**
     * 收到推送消息的回调处理，包括：通知、MDM命令广播的具体处理方法，必须重载该方法，其中，
     * 如果是通知，则context可通过NotificationManager进行弹出提醒
     * 如果是MDM命令广播，则应该通过context发出一个指定的Intent对象的广播
     * @param context 应用程序上下文
     * @param s 未经解析的消息原文
     * @param pushMessage 解析了一级信息的消息结构
     */
    public abstract void onPushReceived(Context context, String s, PushInfo pushMessage);

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences load before the receiver is registered, because a network broadcast can call
        // reconnectIfNeeded, which reads started.
        prefs = getSharedPreferences(PUSH_NAME, MODE_PRIVATE);
        started = prefs.getBoolean("isStarted", false);
        //监听网络变化
        networkReceiver = new NetworkChangeReceiver();
        networkReceiver.service = this;
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which takes the last branch and reconnects only
        // if a start was persisted.
        String action = intent == null ? null : intent.getAction();
        // Stop cancels any pending reconnect alarm before disconnecting. It also clears the
        // started flag, so later keep-alive or network events do nothing.
        if (STOP_ACTION.equals(action)) {
            cancelReconnect();
            if (mqttConnection != null) {
                mqttConnection.disconnect();
                mqttConnection = null;
            }
            saveStartedState(false);
            stopSelf();
        } else if (START_ACTION.equals(action)) {
            // A start while a connection exists is ignored.
            if (mqttConnection == null) {
                connect();
            }
        } else {
            // KEEP_ALIVE_ACTION, RECONNECT_ACTION, 或粘性重启的 null intent
            reconnectIfNeeded();
        }
        // START_STICKY lets the system recreate the service after it is killed, which produces the
        // null-intent case above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further broadcasts from starting new receiver threads during
        // teardown.
        unregisterReceiver(networkReceiver);
        synchronized (this) {
            if (mqttConnection != null) {
                mqttConnection.disconnect();
                mqttConnection = null;
            }
        }
        super.onDestroy();
    }

    /**
     * 启动完成标识
     */
    private void saveStartedState(boolean status) {
        // commit() writes synchronously. A failed connect keeps started true, so
        // reconnectIfNeeded can retry later; only a stop clears it.
        prefs.edit().putBoolean("isStarted", status).commit();
        this.started = status;
    }

    /**
     * 判断连接时长是否超过3分钟
     */
    private Boolean isCacheExpired(String currentTime) {
        // Returns true when no time was saved, when the saved text does not parse with the
        // yyyy-MM-dd HH:mm:ss pattern, or when the gap is at least three minutes. For example, a
        // gap of 2 minutes gives false and a gap of 3 gives true.
        String lastTime = prefs.getString("Time", "");
        Log.i("maplink","缓存时间 = " + lastTime);
        if (TextUtils.isEmpty(lastTime)) {
            return true;
        } else {
            try {
                int minutesBetween = PushUtil.getMinutesBetween(lastTime, currentTime, "yyyy-MM-dd HH:mm:ss");
                Log.i("maplink","与本地时间相差 =  " + minutesBetween + "分钟");
                return minutesBetween >= 3 ? true : false;
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
        }
    }

    /**
     * 启动连接
     */
    private synchronized void connect() {
        Log.i("MQTT", "连接...(connect)");
        String deviceID = PushConfig.getClientId(this);
        try {
            // The field is assigned only if the constructor returns, so after an MqttException it
            // stays null and a later reconnectIfNeeded can try again.
            mqttConnection = new MqttConnection(this, prefs.getString("PREF_HOST",""), deviceID);
            saveStartedState(true);// 已经启动
        } catch (MqttException e) {
            Log.i("MQTT", "连接错误: Cause = " + e.getCause() + "\nMessage = " + (e.getMessage() == null ? "NULL" : e.getMessage()));
            saveStartedState(true);// 保持启动状态，下面可以再尝试一下
            // something went wrong!
            if (DeviceUtils.isNetworkAvailable(this)) {
                // A retry alarm is scheduled only when DeviceUtils reports a network. Otherwise
                // the next attempt waits for another intent or a network broadcast.
                scheduleReconnect(lastConnectedTime);
            }
        }
    }

    /**
     * 启动保持激活通道
     */
    private void scheduleKeepAlive() {
        Log.i("MQTT", "计划保存链接");
        Intent intent = new Intent();
        intent.setClass(this, PushMessageService.class);
        intent.setFlags(Intent.FILL_IN_ACTION);
        intent.setAction(PushMessageService.KEEP_ALIVE_ACTION);
        // Request code 0 with this class and KEEP_ALIVE_ACTION identifies the alarm, and
        // cancelKeepAlive builds an equal intent so its cancel matches. The reconnect alarm
        // differs only by action, so both can be pending at once.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        //手机原生定时能力，可以唤醒手机
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Scheduling again with an equal PendingIntent replaces the earlier alarm, so repeated
        // connects do not stack keep-alives. Each firing reaches the fallback branch of
        // onStartCommand.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PushConfig.KEEP_ALIVE_INTERVAL, PushConfig.KEEP_ALIVE_INTERVAL, pi);
    }

    /**
     * 取消保持链接通道
     */
    private void cancelKeepAlive() {
        Intent intent = new Intent();
        intent.setClass(this, PushMessageService.class);
        intent.setFlags(Intent.FILL_IN_ACTION);
        intent.setAction(PushMessageService.KEEP_ALIVE_ACTION);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * 对网络进行监听
     *
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * Assigned in onCreate before the receiver is registered, so it is set before any
         * broadcast arrives.
         */
        PushMessageService service;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each broadcast starts its own thread, so several can run at once. The lost-network
            // branch holds the service lock while it works.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //获取网络连接
                    NetworkInfo mNetworkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                    boolean isAvalible = false;
                    // A missing networkInfo extra counts as no network.
                    if (mNetworkInfo != null) {
                        isAvalible = mNetworkInfo.isConnected();
                    }
                    Log.i("MQTT", "连接发生改变,连接状态=  " + (isAvalible ? "成功" : "失败"));
                    if (isAvalible) {
                        service.reconnectIfNeeded();
                    } else {
                        // On loss, an existing connection is closed, pending reconnects are
                        // cancelled and connect runs at once. If that connect throws, a retry is
                        // scheduled only when a network is reported, and started stays true either
                        // way.
                        synchronized (service) {
                            MqttConnection connection = service.mqttConnection;
                            if (connection != null) {
                                connection.disconnect();
                                service.cancelReconnect();
                                service.mqttConnection = null;
                                service.connect();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 计划连接
     */
    public void scheduleReconnect(long startTime) {
        // The stored interval grows fourfold, capped at RETRY_INTERVAL_MAX, when startTime is less
        // than that interval ago; otherwise it resets to RETRY_INTERVAL_MIN. For example, a stored
        // 10000 ms with the last connection 4000 ms ago gives min(40000, max). lastConnectedTime
        // starts at 0, so a failure before any success gives the minimum.
        long interval = prefs.getLong("retryInterval", PushConfig.RETRY_INTERVAL_MIN);
        long now = System.currentTimeMillis();
        long nextInterval;
        //判断距上次连接是否仍在重试间隔内
        if (now - startTime < interval) {
            // Interval is 4 times longer than last time
            nextInterval = Math.min(interval * 4, PushConfig.RETRY_INTERVAL_MAX);
        } else {
            nextInterval = PushConfig.RETRY_INTERVAL_MIN;
        }
        Log.i("MQTT", "在" + (nextInterval / 1000) + "秒后重新安排连接");
        // The chosen interval is saved so the next failure builds on it. set replaces any pending
        // reconnect alarm because the PendingIntent is equal.
        prefs.edit().putLong("retryInterval", nextInterval).commit();
        Intent i = new Intent();
        i.setClass(this, PushMessageService.class);
        i.setFlags(Intent.FILL_IN_ACTION);
        i.setAction(PushMessageService.RECONNECT_ACTION);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + nextInterval, pi);
    }

    /**
     * 取消启动连接服务
     */
    public void cancelReconnect() {
        Log.i("MQTT", "取消计划连接...(cancelReconnect)");
        Intent i = new Intent();
        i.setClass(this, PushMessageService.class);
        i.setFlags(Intent.FILL_IN_ACTION);
        i.setAction(PushMessageService.RECONNECT_ACTION);
        // Built the same way as in scheduleReconnect so that this cancel matches that alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * 已启动且当前没有连接时重新连接
     */
    private synchronized void reconnectIfNeeded() {
        // The service lock makes the null check and connect one step for every caller that goes
        // through this method.
        if (this.started == true && mqttConnection == null) {
            Log.i("MQTT", "重新连接...");
            connect();
        }
    }

    /**
     * 消息有重复则提醒
     */
    private void reportErrorPush(Context context, PushInfo pushInfo, String s) {
        String deviceToken = PushConfig.getDeviceId(context) + "_" + context.getPackageName(); // 设备token，deviceID+"_"+packageName
        GKNetWorkUtil gkNetWorkUtil = GKNetWorkUtil.getInstance(this);
        // ErrorType is always 1 because this method is called only for duplicates. The raw message
        // text is placed inside PushXml as it is.
        String item = "<Params>" + "<ErrorType>1</ErrorType>" + "<DeviceToKen>" + deviceToken + "</DeviceToKen>" + "<PushContent>" + pushInfo.getType() + "</PushContent>" + "<PushID>" + pushInfo.getValue() + "</PushID>" + "<PushXml>" + s + "</PushXml>" + "</Params>";
        // The server response is only logged, and a failed report is not retried.
        gkNetWorkUtil.postRequest("ReportErrorPush", item, new MessageListener() {
            @Override
            public void onMessage(String msg) {
                Log.i("maplink", "重复推送反馈 = " + msg);
            }

            @Override
            public void onEvent(String eventId, String label, String jsonArgs) {
                Log.i("maplink", "重复推送反馈 =  = " + jsonArgs);
            }
        });
    }

    /**
     * 消息去重，避免重复推送
     */
    private boolean recordIfNew(Context context, String val) {
        //如果为空的话，就将该值赋值进去
        String key = (String) PushUtil.getPreference(context, "KEY_PUSH_KEY", "PRE_PUSH_KEY", "");
        Log.i("maplink","本地缓存：" + key);
        // The stored list is a comma-joined string of recent values, oldest first. When it is
        // empty, the value is stored alone.
        if (TextUtils.isEmpty(key)) {
            PushUtil.putPreference(context, "KEY_PUSH_KEY", "PRE_PUSH_KEY", val);
            return true;
        }else {
            //已经有了数据
            String[] datas = key.split(",");
            // With one entry, a match returns false; otherwise the value is appended, so "a" plus
            // "b" stores "a,b".
            if (datas.length == 1) {
                if (val.equals(datas[0])) {
                    return false;
                }else {
                    PushUtil.putPreference(context, "KEY_PUSH_KEY", "PRE_PUSH_KEY", datas[0] + "," + val);
                    return true;
                }
            }
            //数组转成ArrayList
            ArrayList<String> mDatas = new ArrayList<String>();
            // The loop returns false at the first match, before anything is written, so duplicates
            // leave the stored list unchanged.
            for (int i = 0; i < datas.length; i++) {
                mDatas.add(datas[i]);
                if (val.equals(datas[i])) {
                    return false;
                }
            }
            //这里控制存多少条消息
            int count = 100;
            // A full list of 100 drops its oldest value before appending, so it stays at 100. The
            // break at index 99 also caps what is written at 100 values.
            if (mDatas.size() == count) {
                mDatas.remove(0);
            }
            mDatas.add(val);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mDatas.size(); i++) {
                if (i == 0) {
                    builder.append(mDatas.get(i));
                }else {
                    builder.append(",");
                    builder.append(mDatas.get(i));
                }
                if (i == 99) { break;}
            }
            PushUtil.putPreference(context, "KEY_PUSH_KEY", "PRE_PUSH_KEY", builder.toString());
            Log.i("maplink","保存之后本地缓存：" + builder.toString());
            return true;
        }
    }

    /**
     * The static handler is tied to the looper of the thread that first loads this class. Both
     * message kinds copy the context, the parsed message and the client out of the map, then start
     * a new thread for sendReceipt so the publish does not run on the handler's thread.
     */
    public static Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                /**向服务器反馈推送收到*/
                @SuppressWarnings("unchecked")
                HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
                final Context context = (Context) params.get("context");
                final PushInfo pushInfo = (PushInfo) params.get("pushMessage");
                final IMqttClient mqttClient = (IMqttClient) params.get("mqttClient");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendReceipt(context, pushInfo, mqttClient);
                    }
                });
                // 启动线程
                thread.start();
            } else if (msg.what == 2) {
                /**第2次反馈推送收到*/
                @SuppressWarnings("unchecked")
                HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
                final Context context = (Context) params.get("context");
                final PushInfo pushInfo = (PushInfo) params.get("pushMessage");
                final IMqttClient mqttClient = (IMqttClient) params.get("mqttClient");
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        sendReceipt(context, pushInfo, mqttClient);
                    }
                });
                // 启动线程
                thread.start();
            }
        }
    };

    /**
     * 推送收到消息   反  馈
     */
    private static void sendReceipt(Context context, PushInfo pushInfo, IMqttClient mqttClient) {
        // Only a name exactly equal to "pushmsg" gets a receipt, REPLY_PREFIX plus the value, on
        // REPLY_TOPIC at QoS 0. "mdmcmd" and any other name publish nothing, and a null name
        // throws NullPointerException, which these catches do not handle.
        String val = pushInfo.getValue();
        String type = pushInfo.getName();
        Log.i("maplink", "mdmType = " + pushInfo.getType());
        String msg = "";
        String mTopic = PushConfig.REPLY_TOPIC;
        try {
            //topic_reply  反馈topic
            if (!type.equals(PushMessageService.MESSAGE_TYPES[0])) {
                if (type.equals(PushMessageService.MESSAGE_TYPES[1])) {
                    msg = PushConfig.REPLY_PREFIX + val;
                    //向服务器发布一条消息
                    mqttClient.publish(mTopic, msg.getBytes(), 0, false);
                    Log.i("MQTT", "普通推送消息反馈成功");
                }
            }
        } catch (MqttNotConnectedException e) {
            // Publish failures are logged and dropped, and the receipt is not retried.
            e.printStackTrace();
            Log.i("MQTT", "反馈异常1(MqttNotConnectedException) = " + e.toString());
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
            Log.i("MQTT", "反馈异常2(MqttPersistenceException) = " + e.toString());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("MQTT", "反馈异常3(IllegalArgumentException) = " + e.toString());
        } catch (MqttException e) {
            e.printStackTrace();
            Log.i("MQTT", "反馈异常4(MqttException) = " + e.toString());
        }
    }
}
