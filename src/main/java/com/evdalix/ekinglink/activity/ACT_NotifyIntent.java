/*
 * Runs as an invisible trampoline activity that turns notification, floating-widget and link taps
 * into navigation. Callers build an Intent with the static create* factories, each storing an
 * integer opt code under "intent_opt_code" and, where given, a Bundle under "intent_opt_data".
 * When the activity receives that Intent in onCreate or onNewIntent, handleOptIntent reports an
 * analytics event, switches on the code and starts a call, meeting, chat, main or welcome screen.
 * Bundles carrying NOTIFY_TYPE_KEY are turned into a destination by resolveNotifyIntent, which
 * either returns an Intent or performs the action itself (opening a light app, inviting to a
 * meeting, fetching group info) and returns null. When the user cannot be routed yet, the bundle
 * is handed to NotifyManager.setExtras before the welcome screen opens.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Base64Util;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;
import com.evdalix.ekinglink.pn.ACT_PublicNumberSessionList;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.net.callback.MessageListener;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.im.dao.CallMeetingManager;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.EKMeeting;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.PushCommand;
import com.im.message.MeetingManager;
import com.im.message.MessageParser;
import com.im.message.VoipCallManager;
import com.im.notify.MessageType;
import com.im.notify.NotifyManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Extends the light-app base activity so the light-app code (6) can use the inherited
 * openAppWithListener and stay alive until that launch reports back.
 */
public class ACT_NotifyIntent extends ACT_OpenlightAppBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The activity closes right away unless handleOptIntent returns false, which only the
        // light-app path does; its listener then calls finish itself.
        if(handleOptIntent(intent)){
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An Intent delivered to an already running instance goes through the same routing, so a
        // second tap is handled rather than ignored.
        if(handleOptIntent(intent)){
            finish();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.act_notifyintent;
    }

    @Override
    protected void onContentViewReady(View root) {
        // The root view is hidden so nothing of this activity is visible while it routes and
        // finishes.
        baseRoot.setVisibility(View.GONE);
    }

    //返回值：true时结束当前页面
    private boolean handleOptIntent(Intent intent) {
        // A null Intent, or one with no opt code (getIntExtra falls back to 0), closes the
        // activity without starting anything.
        if(intent == null) return true;

        int optCode = intent.getIntExtra("intent_opt_code",0);
        if(optCode == 0) {
            return true;
        }

        // Analytics reporting is wrapped so any exception from the tracker never stops the
        // navigation that follows.
        try {
            String from = intent.getStringExtra("intent_from_type");
            // The from-type extra only chooses the event label; any other value, including a
            // missing extra, reports the notification-click label.
            if("intent_from_destwidget".equals(from)) {
                LifecycleTracker.reportEvent("点击悬浮框",
                        GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().getObjectName(this), "systemPage");
            } else if("intent_from_destwidget".equals(from)) {
                LifecycleTracker.reportEvent("schema跳转",
                        GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().getObjectName(this), "systemPage");
            } else {
                LifecycleTracker.reportEvent("点击Notifycation",
                        GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().getObjectName(this), "systemPage");
            }
        }catch (Exception ex){

        }
        // Declared before the switch because several cases share them; it stays null unless a case
        // fills it.
        Intent it = null;
        Intent mainIntent = null;
        Bundle data = null;
        switch (optCode){
            // Code 1 (createMainIntent): fully authorized users go to the main screen, others to
            // the welcome screen; SINGLE_TOP lets an existing instance receive the Intent instead
            // of being created again.
            case 1:
                if(LoginState.isFullyAuthorized()){
                    mainIntent = new Intent(this, ACT_Main.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(mainIntent);
                }else{
                    Intent loginIntent = new Intent(this, ACT_Welcome.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(loginIntent);
                }
                break;
            // Code 2 opens the voice call screen by default and switches to the video screen only
            // when a latest call exists and its type is VIDEO; with no latest call, voice is used.
            case 2:
                it = new Intent(this,ACT_VoiceCall.class);
                if(CallMeetingManager.getInstance().getLatestCall() != null
                        && CallMeetingManager.getInstance().getLatestCall().getCallType() == ECVoIPCallManager.CallType.VIDEO){
                    it = new Intent(this,ACT_VideoCall.class);
                }
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it);
                break;
            // Code 3 brings the video meeting screen forward; REORDER_TO_FRONT moves an existing
            // instance in the task to the top instead of stacking a new one.
            case 3:
                it = new Intent(this,ACT_MeetingVideo.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it);
                break;
            // Code 4 is the audio meeting counterpart of code 3.
            case 4:
                it = new Intent(this,ACT_MeetingVoice.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it);
                break;
            // Code 5 (createDataIntent, createMsgIntent): resolution is tried only when a bundle
            // exists and either the main screen is the current activity or the user is fully
            // authorized.
            case 5:
                data = intent.getBundleExtra("intent_opt_data");
                if(data != null && (ACT_Main.class.getName().equals(AppSettings.getCurrentActivityName(this))
                        || LoginState.isFullyAuthorized())){
                    it = resolveNotifyIntent(this,data);
                }
                // A null result covers no bundle, an unauthorized user, and every type
                // resolveNotifyIntent handles itself or ignores; the bundle is stashed in
                // NotifyManager and notifications are cleared before main or welcome opens.
                if(it == null) {
                    if(data != null) {
                        NotifyManager.getInstance().setExtras(data);
                    }
                    NotifyManager.getInstance().cancelAll();
                    if(LoginState.isFullyAuthorized()){
                        mainIntent = new Intent(this, ACT_Main.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(mainIntent);
                    }else{
                        Intent loginIntent = new Intent(this, ACT_Welcome.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(loginIntent);
                    }
                }
                else{
                    NotifyManager.getInstance().cancelAll();
                    // The anim ActivityNavigator is written fully qualified because the util
                    // ActivityNavigator is imported under the same simple name.
                    com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(this, it);
                }
                break;
            // Code 6 (createLightAppIntent) opens the light app directly from this activity rather
            // than through resolveNotifyIntent.
            case 6:

                data = intent.getBundleExtra("intent_opt_data");

                if (data != null && (ACT_Main.class.getName()
                        .equals(AppSettings.getCurrentActivityName(this))
                        || LoginState.isFullyAuthorized())) {
                    final String user_key = data.getString("USERACCOUNT_KEY");
                    final String appid_key = data.getString("APPID_KEY");
                    final String startpath_key = data.getString("STARTPATH_KEY");
                    final String startparam_key = data.getString("STARTPARAMS_KEY");
                    // The target account must equal the current account or be the literal wildcard
                    // "allowAllUser"; for example a bundle for another account skips the launch.
                    if (UserSession.getCurrentUserAccount().equals(user_key) || TextUtils.equals(user_key, "allowAllUser")) {

                        openAppWithListener(appid_key, startpath_key, startparam_key, new OpenLightAppHelper.Listener() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                ACT_NotifyIntent.this.finish();
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                                ToastHelper.getInstance().show(error);
                                ACT_NotifyIntent.this.finish();
                            }
                        });

                        // Returning false keeps this activity open while the light app loads;
                        // onStart or onError in the listener then closes it.
                        return false;
                    }
                    // Reached on an account mismatch: the break leads to the final return true, so
                    // the activity closes with no navigation and the bundle is not stashed.
                    break;
                }

                // Reached when there is no bundle or the user is neither authorized nor on the
                // main screen: the bundle is kept for after login and the welcome screen opens.
                if(data != null) {
                    NotifyManager.getInstance().setExtras(data);
                }
                NotifyManager.getInstance().cancelAll();
                Intent loginIntent = new Intent(this, ACT_Welcome.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(loginIntent);
                break;
            // Code 9 (createPersonInfoIntent) resolves to a user detail Intent; when that fails,
            // unlike code 5, the fallback is always the welcome screen.
            case 9:
                data = intent.getBundleExtra("intent_opt_data");
                if(data != null && (ACT_Main.class.getName().equals(AppSettings.getCurrentActivityName(this))
                        || LoginState.isFullyAuthorized())){
                    it = resolveNotifyIntent(this,data);
                }
                if(it == null) {
                    if(data != null) {
                        NotifyManager.getInstance().setExtras(data);
                    }
                    NotifyManager.getInstance().cancelAll();
                    Intent loginIntent12 = new Intent(this, ACT_Welcome.class);
                    loginIntent12.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent12.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(loginIntent12);
                }else{
                    NotifyManager.getInstance().cancelAll();
                    com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(this, it);
                }
                break;
            // Code 10 (createJoinMeetingIntent): for JOINMEETING bundles resolveNotifyIntent
            // performs the invite itself and returns null on every path, so its result is not
            // read.
            case 10:
                data = intent.getBundleExtra("intent_opt_data");
                if(data != null && (ACT_Main.class.getName().equals(AppSettings.getCurrentActivityName(this))
                        || LoginState.isFullyAuthorized())) {
                    resolveNotifyIntent(this,data);
                }else{
                    if(data != null) {
                        NotifyManager.getInstance().setExtras(data);
                    }
                    NotifyManager.getInstance().cancelAll();
                    Intent loginIntent13 = new Intent(this, ACT_Welcome.class);
                    loginIntent13.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent13.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(loginIntent13);
                }
                break;
            // Code 11 (createJoinGroupIntent): JOINGROUP resolution starts an asynchronous lookup
            // and returns null on every path, so the result is not read here either.
            case 11:
                data = intent.getBundleExtra("intent_opt_data");
                if(data != null && (ACT_Main.class.getName().equals(AppSettings.getCurrentActivityName(this))
                        || LoginState.isFullyAuthorized())) {
                    resolveNotifyIntent(this,data);
                }else{
                    if(data != null) {
                        NotifyManager.getInstance().setExtras(data);
                    }
                    NotifyManager.getInstance().cancelAll();
                    Intent loginIntent11 = new Intent(this, ACT_Welcome.class);
                    loginIntent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent11.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(loginIntent11);
                }
                break;
            // Code 12 (createInspectTodoIntent) opens the inspection to-do list when the account
            // matches, otherwise the welcome screen.
            case 12:
                data = intent.getBundleExtra("intent_opt_data");
                if(data != null && (ACT_Main.class.getName().equals(AppSettings.getCurrentActivityName(this))
                        || LoginState.isFullyAuthorized())) {
                    it = resolveNotifyIntent(this,data);
                }
                if(it == null) {
                    if(data != null) {
                        NotifyManager.getInstance().setExtras(data);
                    }
                    NotifyManager.getInstance().cancelAll();
                    Intent loginIntent14 = new Intent(this, ACT_Welcome.class);
                    loginIntent14.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent14.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(loginIntent14);
                }else{
                    com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(this, it);
                }
                break;
        }

        // Every code except the light-app launch ends here, including values with no case such as
        // 7, 8 or above 12, so the activity closes.
        return true;
    }

    /**
     * Returns true for any JOINMEETING bundle, whether the invite was sent, refused with a toast,
     * deferred or skipped for another account, and false for any other bundle so the caller can
     * route it elsewhere.
     */
    public static boolean handleMeetingJoin(Context context,Bundle data){
        if(data != null && data.getInt("NOTIFY_TYPE_KEY") == MessageType.JOINMEETING.getCode()){
            String user_key = data.getString("USERACCOUNT_KEY");
            String mtID_key = data.getString("MTID_KEY");
            String mtMemberID_key = data.getString("MTMEMBERID_KEY");
            if (!UserSession.getCurrentUserAccount().equals(user_key)) {
                return true;
            }

            // Checks run in order: an active system call, then an active VoIP call, then the IM
            // connection; only when all pass is the invite sent.
            if(VoipCallManager.getInstance().isSystemCallActive()){
                ToastHelper.getInstance().show(context.getString(R.string.lab_system_calling));
                return true;
            }
            if(VoipCallManager.getInstance().isInCall()){
                ToastHelper.getInstance().show(context.getString(R.string.lab_calling));
                return true;
            }

            // Without an IM connection the bundle is saved in NotifyManager and a keyed toast
            // lasting 10 * 1000 ms, that is 10 seconds, is shown with a Runnable that clears the
            // saved state again.
            if(!LoginState.isImConnected()){
                ToastHelper.getInstance().show("MEETING_TOAST_KEY", context.getString(R.string.call_cail_loginstatu_error), 10 * 1000L, new Runnable() {
                    @Override
                    public void run() {
                        NotifyManager.getInstance().setSavedState(null);
                    }
                });
                NotifyManager.getInstance().setSavedState(data);
                return true;
            }
            MeetingManager.getInstance().inviteMember(context, mtID_key, mtMemberID_key);
            return true;
        }
        return false;
    }

    public static Intent resolveNotifyIntent(Context cx, Bundle data){
        if(data != null){
            int type = data.getInt("NOTIFY_TYPE_KEY");
            if(type == MessageType.MsgType.getCode()) return buildMsgIntent(cx, data);
            else if (type == MessageType.LightApp.getCode()) {
                String user_key = data.getString("USERACCOUNT_KEY");
                String appid_key = data.getString("APPID_KEY");
                String startpath_key = data.getString("STARTPATH_KEY");
                String startparam_key = data.getString("STARTPARAMS_KEY");
                // Same account rule as code 6: the current account or the "allowAllUser" wildcard;
                // the helper shows loading, tags itself with the caller's class name and toasts
                // any error.
                if (UserSession.getCurrentUserAccount().equals(user_key)
                        || TextUtils.equals(user_key, "allowAllUser")) {
                    //跳转到轻应用的指定页面
                    OpenLightAppHelper helper = new OpenLightAppHelper(cx)
                            .setShowLoading(true)
                            .setTag(cx.getClass().getSimpleName())
                            .setListener(new OpenLightAppHelper.Listener() {
                                @Override
                                public void onError(String error) {
                                    super.onError(error);
                                    ToastHelper.getInstance().show(error);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                }
                            });
                    helper.open(appid_key);
                    helper.setStartPath(startpath_key)
                            .setStartParams(startparam_key)
                            .openApp();
                }
            }
            else if (type == MessageType.WebUrl.getCode() || type == MessageType.Pic.getCode()){
                // 网页和图片类型不处理
            }
            else if(type == MessageType.PERSIONINFO.getCode()){
                // Opens the user detail screen for the stored account, passing the is-account flag
                // and empty strings for the four remaining arguments.
                return ActivityNavigator.buildUserDetailIntent(cx,data.getString("USERACCOUNT_KEY"),
                        data.getBoolean("ISUSERACCOUNT_KEY"),"","","","");
            }
            else if(type == MessageType.JOINMEETING.getCode()){
                String user_key = data.getString("USERACCOUNT_KEY");
                String mtID_key = data.getString("MTID_KEY");
                String mtMemberID_key = data.getString("MTMEMBERID_KEY");
                if (UserSession.getCurrentUserAccount().equals(user_key)) {//是否为当前账号
                    EKMeeting meeting = CallMeetingManager.getInstance().getLatestMeeting();
                    // An invite is sent only when there is no latest meeting or its ID differs
                    // from the notified one; for the same meeting nothing is done and null is
                    // returned at the end.
                    if(meeting == null || !TextUtils.equals(mtID_key, meeting.getMeetingId())){//会议是否相同
                        // canStartCall gates the invite, so a busy or disallowed state skips it
                        // without an Intent.
                        if(MeetingManager.getInstance().canStartCall(cx)) {
                            MeetingManager.getInstance().inviteMember(cx, mtID_key, mtMemberID_key);
                        }
                        return null;
                    }
                }
            }
            else if(type == MessageType.JOINGROUP.getCode()){
                String codeID_key = data.getString("CODEID_KEY");
                if (!TextUtils.isEmpty(codeID_key)) {
                    // The group is looked up asynchronously with the code ID; this method returns
                    // null at once, and navigation or a toast happens later in the callback.
                    NetRequest.create("GetVerificationInfo").addParam("id", codeID_key).executeAsync(cx, new MessageListener()
                    {
                        @Override
                        public void onMessage( String xml )
                        {
                            // An ErrorCode of "0" means success; any other non-empty code, or a
                            // failure while parsing the content, shows the QR-code limit toast,
                            // while an empty ErrorCode shows nothing.
                            String err = DeviceUtils.extractTag(xml, "ErrorCode");
                            if(!TextUtils.isEmpty(err)){
                                if(err.equals("0")) {
                                    String content = DeviceUtils.extractTag(xml, "BusinessContent");
                                    try {
                                        if (!TextUtils.isEmpty(content)) {
                                            try {
                                                // BusinessContent is URL-decoded and then
                                                // Base64-decoded; if a step throws, content keeps
                                                // the last value that decoded, and JSON parsing is
                                                // still tried on it.
                                                content = URLDecoder.decode(content,"UTF-8");
                                                content = new String(Base64Util.decode(content));
                                            }catch (Exception ex){}
                                        }
                                        JSONObject obj = new JSONObject(content);
                                        // getString throws when groupId is missing, which lands in
                                        // the catch and then the toast; optString gives an empty
                                        // string when userAccount is missing.
                                        String groupid = obj.getString("groupId");
                                        String createUser = obj.optString("userAccount");
                                        ActivityNavigator.openGroupDetail(cx,groupid, createUser);
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ToastHelper.getInstance().show(cx.getString(R.string.manager_group_qrcode_limit));
                            }
                        }

                        // Any event from the request, rather than a message, is treated as failure
                        // and shows the same toast.
                        @Override
                        public void onEvent( String code, String message, String xml )
                        {
                            ToastHelper.getInstance().show(cx.getString(R.string.manager_group_qrcode_limit));
                        }
                    });
                    return null;
                }
            }else if (type == MessageType.INSPECTTODOLIST.getCode()){
                String user_key = data.getString("USERACCOUNT_KEY");
                if (UserSession.getCurrentUserAccount().equals(user_key)) {//是否为当前账号
                    return new Intent(cx, ACT_InspectScheduleTodo.class);
                }
            }
        }
        return null;
    }

    private static Intent buildMsgIntent(Context cx,Bundle data){
        Intent it = null;
        boolean group = data.getBoolean("GROUP_KEY");
        String partnerid = data.getString("PARTNERID_KEY");
        String session = data.getString("SESSION_KEY");
        String streamKey = data.getString("USERDATA_KEY");
        if("groupMessage".equals(session)){
            it = new Intent(cx,ACT_NotifyMsg.class);
        }else if ("todoMessage".equals(session)){
            it = new Intent(cx,ACT_Schedule.class);
        }else if ("lightAppMessage".equals(session)){
            it = new Intent(cx,ACT_LightAppMsg.class);
        }else if ("PublicNumberMsg".equals(session)){
            it = new Intent(cx,ACT_PublicNumberSessionList.class);
        }else if(group){
            //群组
            if(GroupRepository.getGroup(partnerid) != null){
                it = new Intent(cx, ACT_ChatGroup.class);
                it.putExtra("extra_str_chat_group_id", partnerid);
                it.putExtra("extra_int_unread_count", 0);
            }
            else{
                ToastHelper.getInstance().show("群组不存在");
                return null;
            }
        }else{
            //个人
            it = new Intent(cx, ACT_ChatSingle.class);
            // Single chat opens with the partner ID as the target user and an unread count of 0.
            it.putExtra(ACT_ChatSingle.EXTRA_TO_USER_ID, partnerid);
            it.putExtra(ACT_ChatSingle.EXTRA_UNREAD_COUNT, 0);
        }

        return it;
    }


    /**
     * Base of every factory: targets this activity with the given opt code and no bundle; a code
     * of 0 makes handleOptIntent close without navigating.
     */
    public static Intent createOptIntent(Context cx, int optCode){
        Intent it = new Intent(cx, ACT_NotifyIntent.class);
        it.putExtra("intent_opt_code", optCode);
        return it;
    }

    /**
     * 打开主界面
     *
     * @return 返回创建的Intent对象
     */
    public static Intent createMainIntent(Context cx, Bundle data){
        // Code 1 maps to the main/welcome case in handleOptIntent.
        Intent it = createOptIntent(cx, 1);
        if(data != null) it.putExtra("intent_opt_data",data);
        return it;
    }


    /**
     * 打开语音通话界面
     *
     * @return 返回创建的Intent对象
     */
    public static Intent createVoiceCallIntent(Context cx, Bundle data){
        // Code 2 maps to the voice or video call screen.
        Intent it = createOptIntent(cx, 2);
        if(data != null) it.putExtra("intent_opt_data",data);
        return it;
    }


    /**
     * 打开视频会议页面
     *
     * @return 返回创建的Intent对象
     */
    public static Intent createMeetingVideoIntent(Context cx, Bundle data){
        // Code 3 maps to the video meeting screen.
        Intent it = createOptIntent(cx, 3);
        if(data != null) it.putExtra("intent_opt_data",data);
        return it;
    }


    /**
     * 打开音频会议界面
     *
     * @return 返回创建的Intent对象
     */
    public static Intent createMeetingVoiceIntent(Context cx, Bundle data){
        // Code 4 maps to the audio meeting screen.
        Intent it = createOptIntent(cx, 4);
        if(data != null) it.putExtra("intent_opt_data",data);
        return it;
    }


    /**
     * 打开消息对应的界面
     *
     * @return 返回创建的Intent对象
     */
    public static Intent createDataIntent(Context cx, Bundle data){
        // Code 5 routes the bundle through resolveNotifyIntent.
        Intent it = createOptIntent(cx, 5);
        if(data != null) it.putExtra("intent_opt_data",data);
        return it;
    }

    /**
     * 创建消息的通知Intent
     * @param type                  消息类型
     * @param group                 True=群聊；False=单聊
     * @param partner               对端ID（单聊：对端ID；群聊：群组ID）
     * @param session               由服务器提供的扩展字段
     * @param streamKey             由服务器提供的扩展字段，消息以此字段来进行解析处理
     * @return                      Intent
     */
    public static Intent createMsgIntent(Context cx, int type, boolean group , String partner, String session , String streamKey){
        // The bundle is created up front but filled only when the stream key does not turn into a
        // push command that returns early.
        Bundle b = new Bundle();
        if(!TextUtils.isEmpty(streamKey)){
            ChatUserData chatUserData = MessageParser.parse(streamKey);
            if(chatUserData != null && chatUserData instanceof PushCommand){
                PushCommand pushCommand = (PushCommand)chatUserData;
                // A PushCommand with operate type "3" and param "inspecttodolist" becomes an
                // inspection to-do Intent for the current account.
                if(TextUtils.equals("3",pushCommand.getOperateType())
                        && TextUtils.equals("inspecttodolist", pushCommand.getOperateParam())){
                    return createInspectTodoIntent(cx,UserSession.getCurrentUserAccount());
                }else if(TextUtils.equals("1",pushCommand.getOperateType())){
                    String startPath = "";
                    if(!TextUtils.isEmpty(pushCommand.getOperateParam())){
                        startPath = pushCommand.getOperateParam();
                    }
                    String startParam = "";
                    if(!TextUtils.isEmpty(pushCommand.getParam())) {
                        startParam = pushCommand.getParam();
                        if(!TextUtils.isEmpty(startParam)) {
                            try {
                                // A param such as {"UrlParam":"a=1"} gives start params "a=1";
                                // JSON without UrlParam keeps the whole JSON text, and text like
                                // "x=y" fails to parse, is logged and kept unchanged.
                                JSONObject json = new JSONObject(startParam);
                                if (json.has("UrlParam")) {
                                    startParam = json.optString("UrlParam");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    return createLightAppIntent(cx,UserSession.getCurrentUserAccount(),pushCommand.getModuleId()
                            ,startPath,startParam);
                }
            }
        }
        // Any other message becomes a MsgType bundle under opt code 5, later read by
        // buildMsgIntent.
        b.putInt("NOTIFY_TYPE_KEY", MessageType.MsgType.getCode());
        b.putInt("MSGTYPE_KEY", type);
        b.putBoolean("GROUP_KEY", group);
        b.putString("PARTNERID_KEY", partner);
        b.putString("SESSION_KEY", session);
        b.putString("USERDATA_KEY", streamKey);
        return createDataIntent(cx, b);
    }


    /**
     * 创建跳转个人详细信息页面的Intent
     * @param userAccount                   用户名
     * @param isuser                        userAccount参数是否为用户账号
     * @return                              Intent
     */
    public static Intent createPersonInfoIntent(Context cx, String userAccount,boolean isuser){
        // Code 9 maps to the person-info case; the bundle carries the account and whether it is a
        // user account.
        Intent it = createOptIntent(cx, 9);
        Bundle b = new Bundle();
        b.putInt("NOTIFY_TYPE_KEY", MessageType.PERSIONINFO.getCode());
        b.putString("USERACCOUNT_KEY", userAccount);
        b.putBoolean("ISUSERACCOUNT_KEY", isuser);
        if(b != null) it.putExtra("intent_opt_data",b);
        return it;
    }


    /**
     * 创建加入通信会议的Intent
     * @param userAccount                   用户名
     * @param meetingid                     会议ID
     * @param memberid                      成员ID
     * @return                              Intent
     */
    public static Intent createJoinMeetingIntent(Context cx, String userAccount,String meetingid,String memberid){
        // Code 10 maps to the join-meeting case, carrying meeting ID, member ID and the target
        // account.
        Intent it = createOptIntent(cx, 10);
        Bundle b = new Bundle();
        b.putInt("NOTIFY_TYPE_KEY", MessageType.JOINMEETING.getCode());
        b.putString("MTID_KEY",meetingid);
        b.putString("MTMEMBERID_KEY",memberid);
        b.putString("USERACCOUNT_KEY", userAccount);
        if(b != null) it.putExtra("intent_opt_data",b);
        return it;
    }

    /**
     * 创建轻应用的通知Intent
     * @param userAccount                   用户名
     * @param appid                         轻应用ID
     * @param startpath                     深度跳转页面PATH
     * @param startparams                   深度跳转页面参数
     * @return                              Intent
     */
    public static Intent createLightAppIntent(Context cx, String userAccount,String appid,String startpath,String startparams){
        // Code 6 maps to the light-app case, which compares the stored account with the current
        // one before opening.
        Intent it = createOptIntent(cx, 6);
        Bundle b = new Bundle();
        b.putInt("NOTIFY_TYPE_KEY", MessageType.LightApp.getCode());
        b.putString("APPID_KEY",appid);
        b.putString("STARTPATH_KEY",startpath);
        b.putString("STARTPARAMS_KEY",startparams);
        b.putString("USERACCOUNT_KEY", userAccount);
        if(b != null) it.putExtra("intent_opt_data",b);
        return it;
    }

    public static Intent createJoinGroupIntent(Context cx, String userAccount, String codeID){
        // Code 11 maps to the join-group case, which reads the code ID to look up the group.
        Intent it = createOptIntent(cx, 11);
        Bundle b = new Bundle();
        b.putInt("NOTIFY_TYPE_KEY", MessageType.JOINGROUP.getCode());
        b.putString("USERACCOUNT_KEY",userAccount);
        b.putString("CODEID_KEY", codeID);
        if(b != null) it.putExtra("intent_opt_data",b);
        return it;
    }


    public static Intent createInspectTodoIntent(Context cx, String userAccount){
        // Code 12 maps to the inspection to-do case, which opens the list only for the stored
        // account.
        Intent it = createOptIntent(cx, 12);
        Bundle b = new Bundle();
        b.putInt("NOTIFY_TYPE_KEY", MessageType.INSPECTTODOLIST.getCode());
        b.putString("USERACCOUNT_KEY",userAccount);
        if(b != null) it.putExtra("intent_opt_data",b);
        return it;
    }
}
