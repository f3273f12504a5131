/*
 * Runs the IM SDK through setup, login, connection tracking, retry and teardown, and the whole app
 * shares one instance of it. init must run first: it stores the Context and hands the SDK a
 * server-address XML. login then either logs in at once or initializes the SDK, and the SDK's
 * onInitialized callback leads to the same doLogin. The SDK reports back through onConnectState,
 * which records the state and the last error, schedules retryTask for some failure codes and posts
 * results on the EventBus under fixed tag strings. dispatchState posts OnConnectStateChange
 * events: success goes out at once, and the other states go out after 1.5 seconds unless a later
 * success or an immediate dispatch cancels them.
 */
package com.im.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evdalix.net.client.MainHandler;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_NotifyIntent;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.base.SpReader;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.session.ForceLogoutFlag;
import com.evdalix.ekinglink.session.ImLoginManager;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.DeviceFlags;
import com.evdalix.ekinglink.util.UserSession;
import com.im.cache.AccountHolder;
import com.im.cache.ImConfig;
import com.im.dao.MessageDao;
import com.im.notify.NotifyManager;
import com.im.service.IMCommandServer;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.PersonInfo;

import org.simple.eventbus.EventBus;

/**
 * Implements the init, connection and logout listener interfaces, so the SDK sends all three kinds
 * of callback to this one instance.
 */
public class ConnectionManager implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener, ECDevice.OnLogoutListener {

    /**
     * Created by the first getInstance call and then reused.
     */
    private static ConnectionManager instance;
    /**
     * Set by init and used for SDK initialization, local broadcasts and retries; it is null until
     * init runs.
     */
    private Context context;
    private ECInitParams initParams;
    private ECInitParams.LoginMode loginMode;
    /**
     * Retries left for the retry-able login failures. Each run of retryTask takes one off, and a
     * CONNECT_SUCCESS or resetRetry puts it back to 3.
     */
    private int retryCount = 3;//重试次数
    /**
     * Set by every onConnectState call. The 171032 retry branch clears it, so hasSessionConflict
     * returns false while that retry is pending.
     */
    private ECError lastError = null; //上次连接状态的错误信息 空：无错误信息
    /**
     * Starts as CONNECT_FAILED, so getConnectState reports failed until the first login produces a
     * state.
     */
    private ECDevice.ECConnectState connectState = ECDevice.ECConnectState.CONNECT_FAILED;
    /**
     * These three tasks are created once and reused, so dispatchState can cancel a pending delayed
     * post by passing the same Runnable to removeCallbacks.
     */
    private SuccessStateTask connectedTask;
    private ConnectingStateTask connectingTask;
    private FailedStateTask failedTask;
    /**
     * Set by doLogin and cleared only by release. The retry branches in onConnectState run only
     * while it is true.
     */
    private boolean loggingIn = false;
    /**
     * doLogin sets it to true. The first CONNECT_SUCCESS after that does the profile update and
     * starts IMCommandServer, then clears it. onLogout and release set it back to true.
     */
    private boolean firstConnect = true;
    /**
     * Starts true. CONNECT_FAILED sets it false, CONNECT_SUCCESS sets it true, and release sets it
     * back to true.
     */
    private boolean connected = true;
    /**
     * Every delayed retry and delayed state post goes through this one handler, so its
     * removeCallbacks calls reach all of them.
     */
    private Handler handler;

    private ConnectionManager(){
        // Default login mode until login supplies one.
        loginMode = ECInitParams.LoginMode.FORCE_LOGIN;
        connectedTask = new SuccessStateTask();
        connectingTask = new ConnectingStateTask();
        failedTask = new FailedStateTask();
        handler = new MainHandler();
    }

    public static ConnectionManager getInstance(){
        if(instance == null){
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Must run before login, because ECDevice.initial, broadcasts and retries all use the Context
     * stored here. A non-empty serverAddress preference overrides ServerConfig's address; if the
     * read is empty or fails, the ServerConfig address is used.
     */
    public void init(Context ctx){
        context = ctx;
        String savedAddress = "";
        ImConfig.appKey = "YOUR_APP_KEY";
        ImConfig.appToken = "YOUR_APP_TOKEN";
        // A read failure is swallowed, so savedAddress stays empty and the default address is
        // used.
        try{
            savedAddress = PreferenceUtils.getString(ctx, "serverAddress");
        }catch (Exception e){}
        if(!TextUtils.isEmpty(savedAddress)){
            ImConfig.serverAddress = savedAddress;
        }else{
            ImConfig.serverAddress = ServerConfig.getImServerAddress();
        }
        try{
            // Uses one host for the connector, the LVS and the file server, each on a fixed port
            // (8085, 8888, 8090). Any exception here is only printed, so init returns without
            // reporting a failure.
            StringBuilder serverConfig = new StringBuilder();
            serverConfig.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("");
            serverConfig.append("<ServerAddr version=\"2\">")
                    .append("<Connector><server><host>")
                    .append(ImConfig.serverAddress)
                    .append("</host><port>8085</port></server></Connector>").append("");
            serverConfig.append("<LVS><server><host>")
                    .append(ImConfig.serverAddress)
                    .append("</host><port>8888</port></server></LVS>").append("");
            serverConfig.append("<FileServer><server><host>")
                    .append(ImConfig.serverAddress)
                    .append("</host><port>8090</port></server></FileServer>")
                    .append("</ServerAddr>");
            ECDevice.initServer(context,serverConfig.toString());
            Logger2.debug("---------开始初始化IM服务器：" + ImConfig.serverAddress);
            if (!DeviceFlags.isProduct(MainApplication.getInstance())){
                AppConfig.isReleaseBuild=true;
                AppConfig.isTestEnvironment=true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the mode that doLogin will use. If the SDK is already initialized it logs in
     * directly. Otherwise it marks the state CONNECTING, calls MessageDao.markSendingAsFailed and
     * starts ECDevice.initial, whose onInitialized callback then calls doLogin.
     */
    public void login(ECInitParams.LoginMode loginMode){
        this.loginMode = loginMode;
        if(ECDevice.isInitialized()){
            doLogin();
        }else{
            connectState = ECDevice.ECConnectState.CONNECTING;
            Logger2.error("---------开始初始化IM：" + System.currentTimeMillis());
            MessageDao.markSendingAsFailed();
            ECDevice.initial(context,this);
        }
    }

    /**
     * Init-complete callback, registered by ECDevice.initial(context, this); it continues the
     * login.
     */
    @Override
    public void onInitialized() {
        doLogin();
    }

    /**
     * Sets the notification options, device type and offline-message policy, and registers the
     * chat, connection, VoIP and meeting listeners. doLogin calls it just before each
     * ECDevice.login, so the listeners are in place before any connection event arrives.
     */
    private void configureDevice(){
        ECNotifyOptions option = new ECNotifyOptions();
        option.setNewMsgNotify(true);
        option.setIcon(R.drawable.ic_app_link);
        option.setSilenceEnable(false);
        option.setSilenceTime(4,1, 4,2);
        option.enableShake(true);
        option.enableSound(true);
        ECDevice.setNotifyOptions(option);
        ECDevice.setCurrentDeviceType(ECDevice.AndroidDeviceType.ANDROID_PHONE);
        ECDevice.setReceiveAllOfflineMsgEnabled(true);
        ECDevice.setOnChatReceiveListener(MessageReceiver.getInstance());
        // Sends connection events to this instance's onConnectState.
        ECDevice.setOnDeviceConnectListener(this);
        VoipCallManager.getInstance().init();
        VoipCallManager.getInstance().enableCallSounds();

        // getECMeetingManager can return null, so the meeting listener is attached only when a
        // manager exists.
        if(ECDevice.getECMeetingManager() != null){
            ECDevice.getECMeetingManager().setOnMeetingListener(MeetingManager.getInstance().getMeetingListener());
        }
    }

    /**
     * Builds ECInitParams from AccountHolder and calls ECDevice.login; the result arrives later in
     * onConnectState. If the user id is empty or the params fail validation, it posts "-1" on the
     * SDK_CONNECT tag and returns without logging in, and loggingIn stays true.
     */
    private void doLogin(){
        loggingIn = true;
        String userAccount = AccountHolder.getInstance().getUserId();
        String userName = AccountHolder.getInstance().getUserName();
        String password = AccountHolder.getInstance().getPassword();
        Logger2.debug("---------开始登录IM：" + System.currentTimeMillis());

        if(TextUtils.isEmpty(userAccount)){ //用户Id为空
            Logger2.error("---------登录IM账号为空：" + System.currentTimeMillis());
            EventBus.getDefault().post("-1", "com.yuntongxun.Intent_Action_SDK_CONNECT");
            return;
        }

        // The params object is reused across logins and is created only when missing or empty.
        // reset clears the previous credentials before the new ones are set.
        if(initParams == null || initParams.getInitParams() == null || initParams.getInitParams().isEmpty()) {
            initParams = ECInitParams.createParams();
        }
        initParams.reset();

        initParams.setUserid(MessageUtils.encodeKey(userAccount));
        // Signature auth is used only when the USE_SIG_AUTH preference is on (it defaults to
        // true), a password exists and the server address equals ServerConfig's. For example, a
        // saved address that differs from ServerConfig sends the login down the token branch
        // below.
        boolean useSigAuth = SpReader.getBoolean(ImConfig.getAppContext(), "USE_SIG_AUTH", true);
        if(useSigAuth && !TextUtils.isEmpty(password) && ImConfig.serverAddress.equals(ServerConfig.getImServerAddress()) ){ //签名认证
            initParams.setSig(password, "");
            initParams.setAuthType(ECInitParams.LoginAuthType.SIG_AUTH);
        }else{
            // Token branch: with no user name the auth type is NORMAL_AUTH; otherwise the user
            // name is set as the password and the type is PASSWORD_AUTH.
            if(TextUtils.isEmpty(userName)){
                initParams.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
            }else{
                initParams.setPwd(userName);
                initParams.setAuthType(ECInitParams.LoginAuthType.PASSWORD_AUTH);
            }
            initParams.setToken(ImConfig.appToken);
        }

        initParams.setAppKey(ImConfig.appKey);
        initParams.setMode(loginMode);

        if(!initParams.validate()) {
            EventBus.getDefault().post("-1", "com.yuntongxun.Intent_Action_SDK_CONNECT");
            Logger2.error("---------登录IM参数错误：" + System.currentTimeMillis());
            return;
        }

        // Reset here so that the next CONNECT_SUCCESS does the first-connect work.
        firstConnect = true;
        configureDevice();
        ECDevice.login(initParams);
    }

    @Override
    public void onConnect() {}

    @Override
    public void onDisconnect(ECError ecError) {}

    /**
     * Init failure: posts "-3" on the SDK_CONNECT tag and uninitializes the SDK, so the next login
     * starts again from ECDevice.initial.
     */
    @Override
    public void onError(Exception exception) {
        EventBus.getDefault().post("-3", "com.yuntongxun.Intent_Action_SDK_CONNECT");
        ECDevice.unInitial();
    }


    public static boolean isInitialized(){
        return ECDevice.isInitialized();
    }

    /**
     * Main SDK connection callback. It stores the state and the error, handles CONNECT_FAILED by
     * error code and CONNECT_SUCCESS with the first-connect work, and then always passes the
     * stored state to dispatchState with immediate set to false.
     */
    @Override
    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
        connectState = state;
        lastError = error;
        String msg = "-------------------state" + state;
        if(error != null){
            msg += "---error" + error.errorCode + "---errorMsg:" + error.errorMsg;
        }
        Logger2.error(msg);

        if(state == ECDevice.ECConnectState.CONNECT_FAILED){
            connected = false;
            if(error.errorCode == 175004){ // 被踢下线
                // The environment is cleared only when the login is not fully authorized but the
                // network is ready. The kick-off message then goes out twice: on the EventBus, and
                // as a local broadcast whose action is also the extra key.
                if(!LoginState.isFullyAuthorized() && LoginState.isNetworkReady()){
                    ForceLogoutFlag.clearEnvironment(false);
                }
                EventBus.getDefault().post(error.errorMsg, "com.yuntongxun.Intent_ACTION_KICK_OFF");
                Intent intent = new Intent("com.yuntongxun.Intent_ACTION_KICK_OFF");
                intent.putExtra("com.yuntongxun.Intent_ACTION_KICK_OFF", error.errorMsg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }else if(loggingIn && (error.errorCode == 520007 || error.errorCode == 520008)){
                // Reached for 520007 or 520008 while logging in. While retries remain, one retry
                // runs 500 ms later; removeCallbacks first keeps at most one retry pending. Once
                // retryCount reaches 0, the code is posted on SDK_CONNECT instead.
                if(retryCount > 0){
                    handler.removeCallbacks(retryTask);
                    handler.postDelayed(retryTask, 500);
                }else{
                    EventBus.getDefault().post("" + error.errorCode, "com.yuntongxun.Intent_Action_SDK_CONNECT");
                }
            }else if(loggingIn && error.errorCode == 171032 && AppSettings.isAutoRelogin(context)){ //session conflict
                // Session conflict with auto-relogin on. It uses the same retry scheme and also
                // clears lastError, so hasSessionConflict stays false while the retry waits.
                if(retryCount > 0){
                    lastError = null;
                    handler.removeCallbacks(retryTask);
                    handler.postDelayed(retryTask, 500);
                }else{
                    EventBus.getDefault().post("" + error.errorCode, "com.yuntongxun.Intent_Action_SDK_CONNECT");
                }
            }else{
                // Every other failure code is posted as a string on SDK_CONNECT. This includes the
                // retry-able codes when no login is running, and 171032 when auto-relogin is off.
                EventBus.getDefault().post("" + error.errorCode, "com.yuntongxun.Intent_Action_SDK_CONNECT");
            }
        }else if(state == ECDevice.ECConnectState.CONNECT_SUCCESS){
            // A success restores the full retry budget of 3.
            connected = true;
            retryCount = 3;
            EventBus.getDefault().post("" + error.errorCode, "com.yuntongxun.Intent_Action_SDK_CONNECT");

            // The profile sync and the IMCommandServer start run once per doLogin, not on every
            // later reconnect, because firstConnect is cleared just after.
            if(firstConnect) {
                EvdalixUserDetail evdalixUserDetail = UserSession.getUserDetail();
                if (evdalixUserDetail != null) {
                    updatePersonInfo(evdalixUserDetail.getUserName(), evdalixUserDetail.getSex(), "");
                }
                IMCommandServer.startConnection(context);
            }
            firstConnect = false;

            //处理通过会议通知打开的程序
            Bundle bundle = NotifyManager.getInstance().getSavedState();
            // A meeting notification saved by NotifyManager is handled once the connection is up.
            // It is then cleared, so the next success does not replay it.
            if(bundle != null){
                ACT_NotifyIntent.handleMeetingJoin(MainApplication.getInstance(), bundle);
                ToastHelper.getInstance().cancel("MEETING_TOAST_KEY");
                NotifyManager.getInstance().setSavedState(null);
            }
        }
        dispatchState(false, connectState);
    }

    /**
     * Each run uses up one retry. Starting from 3, the first run passes true as the last
     * connectImWithSig argument and leaves 2. The runs at 2 and 1 pass false, and at 0
     * onConnectState stops scheduling. logout and release cancel it.
     */
    public Runnable retryTask = new Runnable() {
        @Override
        public void run() {
           if(retryCount == 3){
               retryCount--;
               ImLoginManager.connectImWithSig(context, false, false, true);
           }else{
               retryCount--;
               ImLoginManager.connectImWithSig(context, false, false,false);
           }
        }
    };

    /**
     * Restores the budget of 3, so the next retryTask run takes the first-retry path again.
     */
    public void resetRetry(){
        retryCount = 3;
    }

    /**
     * Lets other code set the stored state and publish it. Passing immediate as true posts the
     * state at once and cancels all pending delayed posts.
     */
    public void updateConnectState(boolean immediate, ECDevice.ECConnectState state){
        this.connectState = state;
        dispatchState(immediate, state);
    }


    /**
     * When immediate is true or the state is CONNECT_SUCCESS, the state is posted on
     * OnConnectStateChange at once and every pending delayed post is cancelled. Otherwise the task
     * matching the state is posted after 1500 ms, so a failure that is followed by a success
     * within that window never reaches listeners.
     */
    private void dispatchState(boolean immediate, ECDevice.ECConnectState state){
        if(immediate || state == ECDevice.ECConnectState.CONNECT_SUCCESS){
            handler.removeCallbacks(connectedTask);
            handler.removeCallbacks(connectingTask);
            handler.removeCallbacks(failedTask);
            EventBus.getDefault().post(state, "OnConnectStateChange");
        }else {
            handler.removeCallbacks(connectedTask);
            if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
                handler.postDelayed(connectedTask, 1500);
            } else if (state == ECDevice.ECConnectState.CONNECTING) {
                handler.postDelayed(connectingTask, 1500);
            } else {
                handler.postDelayed(failedTask, 1500);
            }
        }
    }

    public boolean isLoggingIn(){
        return loggingIn;
    }

    /**
     * Reflects the last CONNECT_FAILED or CONNECT_SUCCESS seen; it is true before any result and
     * after release.
     */
    public boolean isConnected(){
        return connected;
    }

    /**
     * 登录IM状态
     */
    public ECDevice.ECConnectState getConnectState() {
        return this.connectState;
    }

    /**
     * 是否有会话冲突
     */
    public boolean hasSessionConflict(){
        // True only while the stored state is CONNECT_FAILED and the last error is 171032.
        return ECDevice.ECConnectState.CONNECT_FAILED == getConnectState() && lastError != null && lastError.errorCode == 171032;
    }

    /**
     * Cancels any scheduled retry first, so it cannot run after the logout; the SDK reports
     * completion to onLogout.
     */
    public void logout() {
        handler.removeCallbacks(retryTask);
        ECDevice.logout(this);
    }

    /**
     * Resets the state, so the next login builds fresh params and does the first-connect work
     * again, then posts the localized logout text on the logout tag.
     */
    @Override
    public void onLogout() {
        firstConnect = true;
        this.connectState = ECDevice.ECConnectState.CONNECT_FAILED;
        if(initParams != null && initParams.getInitParams() != null){
            initParams.getInitParams().clear();
        }
        initParams = null;
        EventBus.getDefault().post(ImConfig.getAppContext().getString(R.string.login_logout), "com.yuntongxun.ECDemo_logout");
    }

    /**
     * Does nothing unless the stored state is CONNECT_SUCCESS. It fetches the current user's SDK
     * profile and overwrites the nickname and birth. It sets sex from the code: "0" gives female,
     * any other non-empty value gives male, and an empty value leaves sex unchanged. It then
     * writes the profile back, ignores the write result and only prints errors.
     */
    public void updatePersonInfo(final String nickName,final String sex,final String birth){
        try{
            if(this.connectState != ECDevice.ECConnectState.CONNECT_SUCCESS) return;

            ECChatManager.OnGetPersonInfoListener listener = new ECChatManager.OnGetPersonInfoListener() {
                @Override
                public void onGetPersonInfoComplete(ECError ecError, PersonInfo person) {
                    try {
                        // A null profile from the fetch is replaced with a new one, so the update
                        // is still sent.
                        if (person == null) person = new PersonInfo();
                        person.setNickName(nickName);
                        person.setBirth(birth);

                        if (!TextUtils.isEmpty(sex)) {
                            if ("0".equals(sex)) {
                                person.setSex(PersonInfo.Sex.FEMALE);
                            } else {
                                person.setSex(PersonInfo.Sex.MALE);
                            }
                        }
                        ECChatManager.OnSetPersonInfoListener setPersonInfoListener = new ECChatManager.OnSetPersonInfoListener() {
                            @Override
                            public void onSetPersonInfoComplete(ECError ecError, int i) {}
                        };
                        ECDevice.setPersonInfo(person, setPersonInfoListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            ECDevice.getPersonInfo(MessageUtils.encodeKey(AccountHolder.getInstance().getUserId()),listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only error code 200 counts as success.
     */
    public static boolean isSuccess(ECError error) {
        return error.errorCode == 200; // SUCCESS
    }

    /**
     * Tears down the session. It cancels the retry, resets the flags, resets the sender, receiver
     * and dispatcher, releases VoIP and clears notifications. It uninitializes the SDK when it is
     * initialized, so the next login goes through ECDevice.initial. Exceptions are only printed.
     */
    public void release(){
        try {
            handler.removeCallbacks(retryTask);
            loggingIn = false;
            firstConnect = true;
            connected = true;
            ChatMessageSender.getInstance().reset();
            MessageReceiver.getInstance().reset();
            MessageDispatcher.getInstance().reset();
            VoipCallManager.getInstance().release();
            NotifyManager.getInstance().cancelAll();
            if (ECDevice.isInitialized()) {
                ECDevice.unInitial();
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Delayed tasks posted by dispatchState; each one posts its fixed state on
     * OnConnectStateChange.
     */
    public class SuccessStateTask implements Runnable{
        @Override
        public void run() {
            EventBus.getDefault().post(ECDevice.ECConnectState.CONNECT_SUCCESS, "OnConnectStateChange");
        }
    }
    public class ConnectingStateTask implements Runnable{
        @Override
        public void run() {
            EventBus.getDefault().post(ECDevice.ECConnectState.CONNECTING, "OnConnectStateChange");
        }
    }
    public class FailedStateTask implements Runnable{
        @Override
        public void run() {
            EventBus.getDefault().post(ECDevice.ECConnectState.CONNECT_FAILED, "OnConnectStateChange");
        }
    }

}
