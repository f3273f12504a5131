/*
 * Exposes native phone and messaging features to a Cordova web page. execute maps each action name
 * to a private handler, which reads its JSON options from args index 0 and answers through the
 * CallbackContext. Handlers that open another screen keep their CallbackContext in a field, send a
 * kept NO_RESULT, and launch an activity with a request code. onActivityResult then matches that
 * code, builds the JSON reply and clears the field. Movement recording binds the LocationRecord
 * service through mConnection, and the start, read and stop actions share the bound instance held
 * in mLocationRecord.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdalix.cordova.CordovaPageActivity;
import com.evdalix.cordova.util.ScreenshotUtils;
import com.evdalix.cordova.util.ServiceInvokerHolder;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.api.DocumentToDoManager;
import com.evdalix.ekinglink.api.FinanceReportRefresher;
import com.evdalix.ekinglink.api.InspectTaskRefresher;
import com.evdalix.ekinglink.api.NoteDocSync;
import com.evdalix.ekinglink.api.ReportListRefresher;
import com.evdalix.ekinglink.api.ScheduleRefresher;
import com.evdalix.ekinglink.api.SecretBoxRefresher;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.camera.CameraFrameActivity;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.lightapp.javabean.WorkMoudleListBean;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.session.PushManager;
import com.evdalix.ekinglink.steps.core.StepManager;
import com.evdalix.ekinglink.steps.model.LocationPoint;
import com.evdalix.ekinglink.steps.service.LocationRecord;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.BluetoothUtils;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.PermissionGroups;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.file.launch.FileLauncher;
import com.im.cache.AccountHolder;
import com.im.cache.OneKeyHelper;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.KeyValueItem;
import com.im.javabean.message.ProfileItem;
import com.im.javabean.message.Transferable;
import com.im.message.ChatMessageSender;
import com.im.message.MessageForwarder;
import com.im.message.StringFlagPair;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * The parent has the same simple name, so it is written fully qualified. Any action not matched in
 * execute, and every activity result and permission result, is passed to the parent first or
 * instead.
 */
public class DoudouPlugin extends com.evdalix.cordova.plugin.DoudouPlugin {
    /**
     * Request codes for startActivityForResult, matched by the first switch in onActivityResult.
     * They must stay distinct from each other and from the literal codes 6005, 6006 and 20005 that
     * the second switch handles, because both switches run for every result.
     */
    public static final int REQUEST_HNA_DOC = 1030;
    public static final int REQUEST_MSG_FROWARD = 1031;
    public static final int REQUEST_MSG_SELECTPANEL = 1032;
    public static final int REQUEST_MSG_HNASELECTPANEL = 1033;
    public static final int REQUEST_MSG_OPENCAMERA = 1034;
    /**
     * Pending reply for the one-key group or meeting flow. It is set only when an OneKeyHelper
     * callback launches an activity with 6005 or 6006, and it is answered and cleared in
     * onActivityResult once the 6005 screen returns or the 6006 picker is cancelled.
     */
    private CallbackContext oneKeyPullcallbackContext;
    /**
     * Each pending-callback field holds only the latest call of its action. A second call made
     * before the launched screen returns replaces the stored context, and the earlier page
     * callback then gets no reply from this class.
     */
    private CallbackContext msgForwardCallback;
    private CallbackContext selectPanelCallback;
    private CallbackContext hnaSelectPanelCallback;
    private CallbackContext loadLightAppCallback;
    /**
     * Set before the document screen is launched. The REQUEST_HNA_DOC branch reports to it and
     * then always resets it to null.
     */
    private CallbackContext openHnaDocCallback;
    /**
     * Shared by the camera flow: the permission callback and the REQUEST_MSG_OPENCAMERA branch
     * both answer through it, and openCameraWithFrameFail clears it.
     */
    private CallbackContext openCameraCallback;
    /**
     * Copied from the latest start-group call. They are read again in the 6006 branch of
     * onActivityResult, so they have to survive the picker round-trip.
     */
    private boolean enableSingleChat;
    private boolean enableOrdinaryCall;
    /**
     * The raw arguments of msgForward, kept unparsed until the user has picked targets.
     * doForwardMessage parses them only then, so bad input is reported after the picker closes,
     * not at call time.
     */
    private JSONArray msgForwardArgs;
    /**
     * Camera options kept so onRequestPermissionResult can open the camera with the same settings
     * after the user grants access.
     */
    private JSONObject openCameraJsonObject;

    /**
     * Compared against the "type" option in both start-group handlers to choose a text group, a
     * voice meeting or a video meeting. Any other value takes the fallback branch.
     */
    public static final String TYPE_TEXT = "TYPE_TEXT";
    public static final String TYPE_AUDIO = "TYPE_AUDIO";
    public static final String TYPE_VIDEO = "TYPE_VIDEO";


    /**
     * Non-null only while a bound LocationRecord is recording. The record actions treat null as
     * not recording, so it is set in onServiceConnected and cleared on stop or on disconnect.
     */
    private LocationRecord mLocationRecord;
    /**
     * Completes startRecordMovement asynchronously. Connecting starts locating and answers code
     * "0"; disconnecting drops the service and answers "-1001". Each path nulls
     * startRecordCallback, so one start call gets at most one reply.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared first, so the read and stop actions report not-recording from here on.
            mLocationRecord = null;
            if (startRecordCallback != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", "-1001");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startRecordCallback.success(result);
                startRecordCallback = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the binder returned by the bound service is a LocationRecord.LocationBinder;
            // any other binder type would throw here.
            mLocationRecord = ((LocationRecord.LocationBinder) service).getService();
            // Locating starts only once the binding succeeds, not in executeStartRecordMovement.
            mLocationRecord.startLocating();
            if (startRecordCallback != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startRecordCallback.success(result);
                startRecordCallback = null;
            }
        }

    };
    /**
     * Set just before bindService and answered by whichever mConnection method runs first.
     */
    private CallbackContext startRecordCallback;

    /**
     * Each private handler here returns true, so false can only come from the parent's execute. A
     * JSONException thrown by a handler that declares it propagates out of this method to Cordova.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "startDoudouGroup":
                return executeStartDoudouGroup(args, callbackContext);
            case "startDoudouGroupChat":
                return executeStartDoudouGroupChat(args, callbackContext);
            case "getLoginPassword":
                return executeGetLoginPassword(args, callbackContext);
            case "showPersonalInfoPanel":
                return executeShowPersonalInfoPanel(args, callbackContext);
            case "docAltered":
                return executeDocAltered(args, callbackContext);
            case "invokeViaDoudou":
                return executeInvokeViaDoudou(args, callbackContext);
            case "openHnaDoc":
                return executeOpenHnaDoc(args, callbackContext);
            case "getLightAppInfo":
                return executeGetLightAppInfo(args, callbackContext);
            case "msgForward":
                return executeMsgForward(args, callbackContext);
            case "getEncryptedLoginPassword":
                return executeGetEncryptedLoginPassword(args, callbackContext);
            case "getEncryptedLoginInfo":
                return executeGetEncryptedLoginInfo(args, callbackContext);
            case "selectPanel":
                return executeSelectPanel(args, callbackContext);
            case "HnaSelectPanel":
                return executeHnaSelectPanel(args, callbackContext);
            case "updateSuperscript":
                return executeUpdateSuperscript(args, callbackContext);
            case "updateMessagePanel":
                return executeUpdateMessagePanel(args, callbackContext);
            case "setDocListSortType":
                return executeSetDocListSortType(args, callbackContext);
            case "getDocSignListSortType":
                return executeGetDocSignListSortType(args, callbackContext);
            case "getDailyStep":
                return executeGetDailyStep(args, callbackContext);
            case "startRecordMovement":
                return executeStartRecordMovement(args, callbackContext);
            case "stopRecordMovement":
                return executeStopRecordMovement(args, callbackContext);
            case "getRecordGps":
                return executeGetRecordGps(args, callbackContext);
            case "getRecordStep":
                return executeGetRecordStep(args, callbackContext);
            // Same as startRecordMovement, but first overwrites the static tuning values of
            // LocationRecord from a JSON string.
            case "startRecordMovement_test":
                return executeStartRecordMovementTest(args, callbackContext);
            case "getScreenShot":
                return executeGetScreenShot(args, callbackContext);
            // The page's checkBluetooth action runs the turn-on handler, so a check also tries to
            // switch Bluetooth on.
            case "checkBluetooth":
                return executeTurnOnBluetooth(args, callbackContext);
            case "turnoffBluetooth":
                return executeTurnOffBluetooth(args, callbackContext);
            case "loadLightAppPage":
                return executeLoadLightAppPage(args, callbackContext);
            case "exitCurrentLightApp":
                return executeExitCurrentLightApp(args, callbackContext);
            case "trackEvent":
                return executeTrackEvent(args, callbackContext);
            case "openCameraWithFrame":
                return executeOpenCameraWithFrame(args, callbackContext);
            default:
                return super.execute(action, args, callbackContext);
        }
    }

    /**
     * Replies with the account key of the current profile and the password held by PushManager in
     * one object. A failing put throws out to execute, and then no reply is sent.
     */
    private boolean executeGetEncryptedLoginInfo(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("account", UserSession.getUserProfile().getUserAccountKey());
        result.put("password", PushManager.getInstance().getPassword(cordova.getActivity()));
        callbackContext.success(result);
        return true;
    }

    /**
     * Only marks the work-module list as needing a refresh; nothing is reloaded here, and the
     * reply is always success(0).
     */
    private boolean executeUpdateSuperscript(JSONArray args, CallbackContext callbackContext) {
        WorkMoudleListBean.getInstance(cordova.getActivity()).setNeedRefresh(true);
        callbackContext.success(0);
        return true;
    }


    /**
     * The "key" option picks which workbench section is refreshed, always with the force flag
     * true. Afterwards the key is posted on EventBus under "UpdateMessagePanel". Unknown keys get
     * only that post. Malformed arguments are logged and skipped, and the page still gets
     * success(0).
     */
    private boolean executeUpdateMessagePanel(JSONArray args, CallbackContext callbackContext) {
        try {
            String messageBody = args.getJSONObject(0).getString("key");
            // The calendar key refreshes two sources: the desk list and the exchange calendar.
            if ("WORKBENCH_CALENDAR".equals(messageBody)) {
                ScheduleRefresher.refreshDeskListIfDue(cordova.getActivity(), true);
                ScheduleRefresher.refreshExchangeCalendarIfDue(cordova.getActivity(), true);

            } else if ("WORKBENCH_INSPECT".equals(messageBody)) {
                InspectTaskRefresher.refreshIfDue(cordova.getActivity(), true);
            } else if ("WORKBENCH_REPORTDOC".equals(messageBody)) {
                ReportListRefresher.refreshReportListIfDue(cordova.getActivity(), true);
            } else if ("WORKBENCH_NOTEDOC".equals(messageBody)) {
                NoteDocSync.refreshNoteDocsIfDue(cordova.getActivity(), true);
            } else if ("WORKBENCH_DOCTRANSITION_LIST".equals(messageBody)) {
                try {
                    // With a non-empty docId, only that document is dropped locally: it is saved
                    // to the to-do manager and posted as "deleteDocId" so lists can remove it.
                    // Without an option object, or with an empty docId, the whole to-do list is
                    // refreshed instead. An option that lacks "docId" throws and is swallowed, so
                    // in that case nothing is refreshed.
                    JSONObject option = args.getJSONObject(0).optJSONObject("option");
                    if (option != null) {
                        String docId = option.getString("docId");
                        if (!TextUtils.isEmpty(docId)) {
                            DocumentToDoManager.getInstance().saveToDoList(docId);
                            EventBus.getDefault().post(docId, "deleteDocId");
                        } else {
                            DocumentToDoManager.getInstance().refresh(cordova.getActivity(), true);
                        }
                    } else {
                        DocumentToDoManager.getInstance().refresh(cordova.getActivity(), true);
                    }
                } catch (Exception e) {

                }

            } else if ("WORKBENCH_SECRETDOC".equals(messageBody)) {
                SecretBoxRefresher.refreshSecretBoxIfDue(cordova.getActivity(), true);
            } else if ("WORKBENCH_FINANCE".equals(messageBody)) {
                FinanceReportRefresher.refreshIfDue(cordova.getActivity(), true);

            }
            // Runs for every key, including those that already triggered a refresh above, unless
            // reading the key itself failed.
            EventBus.getDefault().post(messageBody, "UpdateMessagePanel");


        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackContext.success(0);
        return true;
    }


    /**
     * Both sortField and sortDirection are required; if either is missing the page gets an error
     * and nothing is stored.
     */
    private boolean executeSetDocListSortType(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject obj = args.getJSONObject(0);
            String sortField = obj.getString("sortField");
            String sortDirection = obj.getString("sortDirection");

            String mSortField = PreferenceUtil.getString(cordova.getActivity(), "sortField");
            String mSortDirection = PreferenceUtil.getString(cordova.getActivity(), "sortDirection");

            // The to-do list is refetched only when a value actually changes. For example, with
            // stored "time"/"desc" and a call with "time"/"asc", the direction differs, so both
            // are saved and a refresh starts. Repeating "time"/"asc" afterwards changes nothing.
            if (!mSortField.equals(sortField) || !mSortDirection.equals(sortDirection)) {
                PreferenceUtil.putString(cordova.getActivity(), "sortField", sortField);
                PreferenceUtil.putString(cordova.getActivity(), "sortDirection", sortDirection);
                DocumentToDoManager.getInstance().refresh(cordova.getActivity(), true);
            }
        } catch (Exception e) {
            callbackContext.error("参数出错");
            return true;
        }

        callbackContext.success(0);
        return true;
    }

    /**
     * Reads back the two values that setDocListSortType stores. A failing put is swallowed, so the
     * reply may lack keys but is always a success.
     */
    private boolean executeGetDocSignListSortType(JSONArray args, CallbackContext callbackContext) {
        JSONObject result = new JSONObject();
        try {

            String sortField = PreferenceUtil.getString(cordova.getActivity(), "sortField");
            String sortDirection = PreferenceUtil.getString(cordova.getActivity(), "sortDirection");
            result.put("sortField", sortField);
            result.put("sortDirection", sortDirection);

        } catch (Exception e) {
        }

        callbackContext.success(result);
        return true;
    }

    /**
     * Remembered between launching the picker and its result, so the reply can echo the mode. It
     * is reset to null only after a successful result has been built.
     */
    private String hnaSelectPanelMode = null;

    /**
     * 参数格式:
     * [
     * {
     * mode : ORGAN | PERSON,
     * selectedList: [{ id, name, orderId? }],
     * option: {
     * personLimit: 1,
     * organScopeList: [{ id, name, orderId }]
     * }
     * }
     * ]
     */
    private boolean executeHnaSelectPanel(JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Null or empty arguments are rejected before any picker state changes.
        if (args == null || args.length() == 0) {
            callbackContext.error("Invalid Input");
            return true;
        }
        JSONObject param = args.getJSONObject(0);

        // "mode" and "option" are read with throwing getters, so both are required even in PERSON
        // mode. A missing one ends the call with a JSONException from execute, and no callback is
        // stored.
        String mode = param.getString("mode");
        hnaSelectPanelMode = mode;

        JSONArray selectedArray = param.optJSONArray("selectedList");
        JSONObject option = param.getJSONObject("option");
        // If the option object omits personLimit, it defaults to 1.
        int personLimit = option.optInt("personLimit", 1);
        JSONArray organScopeArray = option.optJSONArray("organScopeList");
        PickerIntents.PickerBuilder builder = PickerIntents.builder()
                .setTitle(cordova.getActivity().getString(R.string.picker_choose_label));

        // ORGAN mode: the allowed scope and the preselected departments are both parsed with
        // parseTongrenGroup. Every entry in either list must carry id, name and orderId.
        if ("ORGAN".equals(mode)) {
            List<DepartmentNode> organScope = parseTongrenGroup(organScopeArray);
            List<DepartmentNode> selectedOrgan = parseTongrenGroup(selectedArray);
            // A limit of 1 sets a maximum of one with replace-after-limit, so picking a second
            // department swaps out the first. Any other limit leaves the department count
            // unrestricted.
            if (personLimit == 1) {
                //单选机构的时候, 需要一个标识
                builder.setLimitMax(1);
                builder.setReplaceAfterLimit(true);
            }
            builder.setShowDept();

            //设置已选择结果
            builder.addIncludeDepartments(selectedOrgan);
            //设置允许查看的范围
            builder.addDeptScope(organScope);
        } else if ("PERSON".equals(mode)) {
            // PERSON mode shows colleagues and friends. personLimit is applied as the maximum
            // directly, and only the "id" of each preselected entry is used.
            builder.setShowColleagues();
            builder.setShowFriends();

            builder.setLimitMax(personLimit);

            //设置已选择结果
            if (selectedArray != null) {
                List<String> selectedPerson = new ArrayList<>();
                for (int i = 0; i < selectedArray.length(); i++) {
                    JSONObject item = selectedArray.getJSONObject(i);
                    selectedPerson.add(item.getString("id"));
                }
                // An all-empty selection is not passed on, so the picker opens with no
                // preselection.
                if (!selectedPerson.isEmpty()) {
                    builder.addIncludeIds(selectedPerson);
                }

            }

        } else {
            // Any mode other than the two exact uppercase strings is refused before the picker is
            // launched.
            callbackContext.error("Unknown mode: " + mode);
            return true;
        }

        // Stored before launching, so the REQUEST_MSG_HNASELECTPANEL branch can find it.
        this.hnaSelectPanelCallback = callbackContext;
        Intent intent = builder.build(cordova.getActivity());
        cordova.startActivityForResult(this, intent, REQUEST_MSG_HNASELECTPANEL);

        // The kept NO_RESULT holds the page callback open until onActivityResult sends the real
        // answer.
        PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
        pr.setKeepCallback(true);
        callbackContext.sendPluginResult(pr);
        return true;
    }

    /**
     * 解析得到DepartmentNode列表
     */
    private List<DepartmentNode> parseTongrenGroup(JSONArray array) throws JSONException {
        // Null or empty input gives Collections.emptyList(), which is immutable, so callers must
        // not add to it. Otherwise each JSON entry becomes a DepartmentNode, with orderId stored
        // as the node path. A missing key throws JSONException.
        if (array == null || array.length() == 0)
            return Collections.emptyList();
        List<DepartmentNode> nodes = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            DepartmentNode node = new DepartmentNode();
            //id, name, orderId
            node.setNodeId(item.getString("id"));
            node.setTitle(item.getString("name"));
            node.setPath(item.getString("orderId"));
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * 参数格式:
     * [
     * {
     * "limit": 1,
     * "hnaPerson": {
     * "enable": "1",
     * "list": [{ "id": "...", "name": "..." }]
     * },
     * "hnaOrgan": {
     * "enable": "1",
     * "list": [{ "id": "...", "name": "...", "orderId": "..." }]
     * }
     * }
     * ]
     */
    @Deprecated
    private boolean executeSelectPanel(JSONArray args, CallbackContext callbackContext) {
        // Older picker entry point. The hnaPerson and hnaOrgan objects are both required, while
        // limit is optional. Any failure while building or launching is caught and answered with
        // selectPanelFail.
        try {
            JSONObject json = args.getJSONObject(0);
            JSONObject hnaPerson = json.getJSONObject("hnaPerson");
            JSONObject hnaOrgan = json.getJSONObject("hnaOrgan");
            PickerIntents.PickerBuilder builder = PickerIntents.builder()
                    .setTitle(cordova.getActivity().getString(R.string.picker_choose_label))
                    .setShowDial();
            // Without "limit", the picker keeps its own default maximum.
            if (json.has("limit")) {
                int limit = json.getInt("limit");
                builder.setLimitMax(limit);
            }
            // Only the exact string "1" enables a section. Each malformed entry in the list is
            // skipped on its own, so one bad entry does not drop the others.
            if ("1".equals(hnaPerson.getString("enable"))) {
                builder.setShowColleagues().setShowFriends();

                List<String> selectedId = new ArrayList<>();
                JSONArray personArray = hnaPerson.getJSONArray("list");
                if (personArray != null && personArray.length() > 0) {
                    int length = personArray.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject item = personArray.getJSONObject(i);
                            if (item != null) {
                                selectedId.add(item.getString("id"));
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                if (selectedId.size() > 0) {
                    builder.addIncludeIds(selectedId);
                }
            }

            // Department entries need id, name and orderId. As with the person list, a bad entry
            // is skipped and the rest are still preselected.
            if ("1".equals(hnaOrgan.getString("enable"))) {
                builder.setShowDept();

                List<DepartmentNode> selectedId = new ArrayList<>();
                JSONArray organArray = hnaOrgan.getJSONArray("list");
                if (organArray != null && organArray.length() > 0) {
                    int length = organArray.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject item = organArray.getJSONObject(i);
                            if (item != null) {
                                DepartmentNode dn = new DepartmentNode();
                                dn.setNodeId(item.getString("id"));
                                dn.setTitle(item.getString("name"));
                                dn.setPath(item.getString("orderId"));
                                selectedId.add(dn);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                if (selectedId.size() > 0) {
                    builder.addIncludeDepartments(selectedId);
                }
            }

            // From here the call continues in the REQUEST_MSG_SELECTPANEL branch of
            // onActivityResult.
            this.selectPanelCallback = callbackContext;
            Intent intent = builder.build(cordova.getActivity());
            cordova.startActivityForResult(this, intent, REQUEST_MSG_SELECTPANEL);

            PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
            pr.setKeepCallback(true);
            callbackContext.sendPluginResult(pr);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            selectPanelFail(callbackContext);
        }
        return true;
    }


    /**
     * Same password source as getLoginPassword, but under the key "pwd", and a null password is
     * passed on unchanged.
     */
    private boolean executeGetEncryptedLoginPassword(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        String pwd = PushManager.getInstance().getPassword(cordova.getActivity());
        result.put("pwd", pwd);
        callbackContext.success(result);
        return true;
    }

    /**
     * Light-app ID and version are available only when the hosting activity is an ACT_WebApp. In
     * any other host, and for null or empty values, both fields are sent as empty strings, and the
     * reply is always a success.
     */
    private boolean executeGetLightAppInfo(JSONArray args, CallbackContext callbackContext) {
        JSONObject mess = new JSONObject();
        try {
            //"lightAppID": "应用ID",
            //"lightAppVersionNo": "应用版本号"
            Activity activity = cordova.getActivity();
            String lightAppID = "";
            String lightAppVersionNo = "";
            if (activity instanceof ACT_WebApp) {
                ACT_WebApp app = (ACT_WebApp) activity;
                lightAppID = app.getLightAppId();
                lightAppVersionNo = app.getLightAppVersion();
            }
            if (TextUtils.isEmpty(lightAppID)) {
                lightAppID = "";
            }
            if (TextUtils.isEmpty(lightAppVersionNo)) {
                lightAppVersionNo = "";
            }
            mess.put("lightAppID", lightAppID);
            mess.put("lightAppVersionNo", lightAppVersionNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(mess);
        return true;
    }

    /**
     * The arguments are not checked here; they are parsed in doForwardMessage only after the user
     * has chosen recipients in the default picker.
     */
    private boolean executeMsgForward(JSONArray args, CallbackContext callbackContext) {
        this.msgForwardArgs = args;
        this.msgForwardCallback = callbackContext;
        Intent intent = PickerIntents.buildIntent(cordova.getActivity());
        cordova.startActivityForResult(this, intent, REQUEST_MSG_FROWARD);

        PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
        pr.setKeepCallback(true);
        callbackContext.sendPluginResult(pr);
        return true;
    }

    /**
     * Opens a document by id through a download screen, then waits for REQUEST_HNA_DOC. When
     * fileClass is empty it is derived from "source" as an integer; for example, source "3"
     * becomes FileLauncher.typeName(3). A non-numeric source throws NumberFormatException out of
     * execute.
     */
    private boolean executeOpenHnaDoc(JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.openHnaDocCallback = callbackContext;
        JSONObject param = args.getJSONObject(0);

        String id = param.optString("id");
        String title = param.optString("title");
        String source = param.optString("source");
        String fileClass = param.optString("fileClass");
        if (TextUtils.isEmpty(fileClass)) {
            fileClass = FileLauncher.typeName(Integer.parseInt(source));
        }

        Intent intent = FileLauncher.buildDownloadIntent(cordova.getActivity(), id,
                title, fileClass, "");
        cordova.startActivityForResult(this, intent, REQUEST_HNA_DOC);

        PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
        pr.setKeepCallback(true);
        callbackContext.sendPluginResult(pr);
        return true;


    }

    /**
     * Sends a request through the shared service invoker in "XML" format. RT, requestXml and
     * typeCode are required. The page gets success as soon as the request is handed over, not when
     * the server replies. A missing service, a non-object argument, a host that is not a
     * CordovaPageActivity, or any exception all end in the error reply at the bottom.
     */
    private boolean executeInvokeViaDoudou(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        Object obj = args.get(0);
        if (obj instanceof JSONObject) {
            try {
                String rt = ((JSONObject) obj).getString("RT");
                String requestXml = ((JSONObject) obj).getString("requestXml");
                final String typeCode = ((JSONObject) obj).getString("typeCode");
                final CordovaPageActivity activity = (CordovaPageActivity) cordova.getActivity();
                if (null != ServiceInvokerHolder.getInstance().getService()) {

                    // For typeCode "1001" the document is removed from the to-do list before the
                    // request is sent, so the list updates at once. The listener below restores it
                    // with a refresh if the server reports failure.
                    if ("1001".equals(typeCode)) {
                        JSONObject param = ((JSONObject) obj).getJSONObject("param");
                        if (param != null) {
                            String docId = param.getString("docId");
                            if (!TextUtils.isEmpty(docId)) {
                                // Order matters: listeners drop the item first, pending to-do
                                // requests are cancelled so a reload in flight cannot bring it
                                // back, and then the to-do manager records the id.
                                EventBus.getDefault().post(docId, "deleteDocId");
                                DocumentToDoManager.getInstance().cancelRequests();
                                DocumentToDoManager.getInstance().saveToDoList(docId);
                            }
                        }
                    }

                    ServiceInvokerHolder.getInstance().getService().invoke(rt, requestXml, "XML", new MessageListener() {
                        @Override
                        public void onMessage(String s) {
                            // A reply counts as success only when its Result tag is exactly "0".
                            // For any other value the ResultMsg text, or a fixed fallback, is
                            // shown and the to-do list is refetched.
                            if ("1001".equals(typeCode)) {
                                String rs = DeviceUtils.extractTag(s, "Result");
                                if (!"0".equals(rs)) {
                                    String msg = DeviceUtils.extractTag(s, "ResultMsg");
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = "签批失败";
                                    }
                                    ToastHelper.getInstance().show(msg);
                                    DocumentToDoManager.getInstance().refresh(activity, true);
                                }
                            }
                        }

                        @Override
                        public void onEvent(String code, String status, String message) {
                            if ("1001".equals(typeCode)) {
                                try {
                                    if (TextUtils.isEmpty(message)) {
                                        message = "签批失败";
                                    }
                                    ToastHelper.getInstance().show(message);
                                    DocumentToDoManager.getInstance().refresh(activity, true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                    callbackContext.success();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callbackContext.error("参数出错");
        return true;
    }

    /**
     * Forces a to-do list refresh and replies at once, without waiting for the refresh.
     */
    private boolean executeDocAltered(JSONArray args, CallbackContext callbackContext) {
        DocumentToDoManager.getInstance().refresh(cordova.getActivity(), true);

        callbackContext.success();
        return true;
    }

    /**
     * Only a String account opens the user detail screen; any other type is ignored, and
     * success(0) is sent either way.
     */
    private boolean executeShowPersonalInfoPanel(JSONArray args, CallbackContext callbackContext) throws JSONException {
        Object account = args.get(0);
        if (account != null && account instanceof String) {
            ActivityNavigator.openUserDetail(cordova.getActivity(), (String) account, true);
        }
        callbackContext.success(0);
        return true;
    }

    /**
     * Each field is filled in its own try block, so a failure reading the account does not stop
     * the password from being added. A null password is sent as an empty string.
     */
    private boolean executeGetLoginPassword(JSONArray args, CallbackContext callbackContext) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("account", UserSession.getCurrentUserAccount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String pwd = PushManager.getInstance().getPassword(cordova.getActivity());
            if (pwd == null) {
                pwd = "";
            }
            msg.put("password", pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackContext.success(msg);
        return true;
    }

    /**
     * All options are read with opt getters, so missing fields become empty strings or false, and
     * the two enable flags are saved for the 6006 branch. The accounts must be an array of objects
     * with "account"; a malformed value ends in the outer catch with an error toast and a failure
     * reply.
     */
    private boolean executeStartDoudouGroup(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Object obj = args.get(0);
        if (obj instanceof JSONObject) {
            try {
                String title = ((JSONObject) obj).optString("title");
                String description = ((JSONObject) obj).optString("description");
                String type = ((JSONObject) obj).optString("type");
                String meta = ((JSONObject) obj).optString("meta");
                String notice = ((JSONObject) obj).optString("notice");
                enableSingleChat = ((JSONObject) obj).optBoolean("enableSingleChat");
                enableOrdinaryCall = ((JSONObject) obj).optBoolean("enableOrdinaryCall");
                List<String> accounts = new ArrayList<>();
                try {
                    JSONArray array = ((JSONObject) obj).optJSONArray("accounts");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        accounts.add(((JSONObject) array.get(i)).getString("account"));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    accounts.add(((JSONObject) obj).getJSONObject("accounts").getString("account"));
                }
                // The only difference between these calls and those in startDoudouGroupChat is the
                // boolean second argument: true here, false there.
                if (type.equals(TYPE_TEXT)) {
                    OneKeyHelper.startOneKeyCreate(cordova.getActivity(), true, accounts,
                            title, description, meta, notice, enableSingleChat, enableOrdinaryCall, new OneKeyHelper.ResultCallback() {
                                @Override
                                public void onPickerIntent(Intent intent) {
                                    // The reply context is stored only when a screen is actually
                                    // launched: 6006 for a member picker and 6005 for a result
                                    // screen. onActivityResult finishes the call from there.
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6006);
                                }

                                @Override
                                public void onResultIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6005);
                                }


                                @Override
                                public void onCancel() {
                                    // A cancel answers at once with failure code 1, without
                                    // launching anything.
                                    oneKeyPullFail(callbackContext, 1, "");
                                }
                            });
                } else if (type.equals(TYPE_AUDIO)) {
                    // A voice meeting needs the current user's mobile number. Without one, the
                    // user sees a toast and the page gets the success reply, not a failure, and no
                    // meeting starts.
                    if (TextUtils.isEmpty(UserSession.getUserDetail().getMobile())) {
                        // Toasts are posted to the UI thread because Cordova does not call execute
                        // on it.
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(cordova.getActivity(), cordova.getActivity().getString(R.string.meeting_cur_user_phone_null), Toast.LENGTH_SHORT).show();
                            }
                        });
                        onOneKeyPullSuccess(callbackContext);
                        return true;
                    }

                    OneKeyHelper.startOneKeyVoiceMeeting(cordova.getActivity(), true, accounts,
                            title, description, meta, notice, new OneKeyHelper.ResultCallback() {
                                @Override
                                public void onPickerIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6006);
                                }

                                @Override
                                public void onResultIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6005);
                                }


                                @Override
                                public void onCancel() {
                                    oneKeyPullFail(callbackContext, 1, "");
                                }
                            });
                } else if (type.equals(TYPE_VIDEO)) {
                    OneKeyHelper.startOneKeyVideoMeeting(cordova.getActivity(), true, accounts,
                            title, description, meta, notice, new OneKeyHelper.ResultCallback() {
                                @Override
                                public void onPickerIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6006);
                                }

                                @Override
                                public void onResultIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6005);
                                }


                                @Override
                                public void onCancel() {
                                    oneKeyPullFail(callbackContext, 1, "");
                                }
                            });
                } else {
                    // An unrecognised type shows a toast and still answers with success here,
                    // unlike startDoudouGroupChat, which answers failure.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cordova.getActivity(), "接口开发中。。。", Toast.LENGTH_SHORT).show();
                        }
                    });
                    onOneKeyPullSuccess(callbackContext);
                    return true;
                }
            } catch (Exception jsonException) {
                jsonException.printStackTrace();
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cordova.getActivity(), "调用接口参数出错。。。", Toast.LENGTH_SHORT).show();
                    }
                });
                oneKeyPullFail(callbackContext, 1, "");
                return true;
            }
        } else {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "调用接口参数出错。。。", Toast.LENGTH_SHORT).show();
                }
            });
            // A non-object first argument is answered with success here, but with failure in
            // startDoudouGroupChat.
            onOneKeyPullSuccess(callbackContext);
            return true;
        }

        return true;
    }

    /**
     * Stricter than startDoudouGroup: title, description and type are read with throwing getters,
     * so a missing one ends in the catch with failure code 1.
     */
    private boolean executeStartDoudouGroupChat(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Object obj = args.get(0);
        if (obj instanceof JSONObject) {
            try {
                String title = ((JSONObject) obj).getString("title");
                String description = ((JSONObject) obj).getString("description");
                String type = ((JSONObject) obj).getString("type");
                String meta = ((JSONObject) obj).optString("meta");
                String notice = ((JSONObject) obj).optString("notice");
                enableSingleChat = ((JSONObject) obj).optBoolean("enableSingleChat");
                enableOrdinaryCall = ((JSONObject) obj).optBoolean("enableOrdinaryCall");
                List<String> accounts = new ArrayList<>();
                try {
                    // When "accounts" is not an array, the JSONException path reads it as a single
                    // object holding one "account". If that also fails, the outer catch answers
                    // with failure.
                    JSONArray array = ((JSONObject) obj).getJSONArray("accounts");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        accounts.add(((JSONObject) array.get(i)).getString("account"));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    accounts.add(((JSONObject) obj).getJSONObject("accounts").getString("account"));
                }
                if (type.equals(TYPE_TEXT)) {
                    OneKeyHelper.startOneKeyCreate(cordova.getActivity(), false, accounts,
                            title, description, meta, notice, enableSingleChat, enableOrdinaryCall, new OneKeyHelper.ResultCallback() {
                                @Override
                                public void onPickerIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6006);
                                }

                                @Override
                                public void onResultIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6005);
                                }


                                @Override
                                public void onCancel() {
                                    oneKeyPullFail(callbackContext, 1, "");
                                }
                            });
                } else if (type.equals(TYPE_AUDIO)) {
                    OneKeyHelper.startOneKeyVoiceMeeting(cordova.getActivity(), false, accounts,
                            title, description, meta, notice, new OneKeyHelper.ResultCallback() {
                                @Override
                                public void onPickerIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6006);
                                }

                                @Override
                                public void onResultIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6005);
                                }


                                @Override
                                public void onCancel() {
                                    oneKeyPullFail(callbackContext, 1, "");
                                }
                            });
                } else if (type.equals(TYPE_VIDEO)) {
                    OneKeyHelper.startOneKeyVideoMeeting(cordova.getActivity(), false, accounts,
                            title, description, meta, notice, new OneKeyHelper.ResultCallback() {
                                @Override
                                public void onPickerIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6006);
                                }

                                @Override
                                public void onResultIntent(Intent intent) {
                                    oneKeyPullcallbackContext = callbackContext;
                                    cordova.startActivityForResult(DoudouPlugin.this, intent, 6005);
                                }


                                @Override
                                public void onCancel() {
                                    oneKeyPullFail(callbackContext, 1, "");
                                }
                            });
                } else {
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cordova.getActivity(), "调用接口参数出错。。。", Toast.LENGTH_SHORT).show();
                        }
                    });
                    oneKeyPullFail(callbackContext, 1, "");
                    return true;
                }
            } catch (Exception jsonException) {
                jsonException.printStackTrace();
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cordova.getActivity(), "调用接口参数出错。。。", Toast.LENGTH_SHORT).show();
                    }
                });
                oneKeyPullFail(callbackContext, 1, "");
                return true;
            }
        } else {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "调用接口参数出错。。。", Toast.LENGTH_SHORT).show();
                }
            });
            oneKeyPullFail(callbackContext, 1, "");
            return true;
        }

        return true;
    }


    /**
     * Codes: "0" when already recording or when binding has started, "-1001" when location
     * permission is missing, no LocationManager is available, or GPS is off. When binding starts,
     * the reply is deferred to mConnection and nothing is sent here.
     */
    private boolean executeStartRecordMovement(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        String[] permissions = PermissionGroups.locationPermissions;
        if (AndPermission.hasPermissions(cordova.getActivity(), permissions)) {
            // A second start while recording answers "0" at once and does not bind again.
            if (mLocationRecord != null) {
                //已经正在记录
                result.put("code", "0");
            } else {
                LocationManager mLocationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (mLocationManager != null) {
                    boolean isGPSOpen = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGPSOpen) {
                        result.put("code", "0");

                        this.startRecordCallback = callbackContext;
                        Intent intent = new Intent(cordova.getActivity(), LocationRecord.class);
                        // BIND_AUTO_CREATE creates the service if needed. The service keeps
                        // running only while this binding exists, so stop must unbind it.
                        cordova.getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

                        return true;
                    } else {
                        result.put("code", "-1001");
                    }
                } else {
                    result.put("code", "-1001");
                }
            }
        } else {
            result.put("code", "-1001");
        }
        callbackContext.success(result);
        return true;
    }

    /**
     * args index 0 must be a JSON string, not an object, holding minDis, maxDis, maxAccuracy and
     * sec. Any parse failure is only logged, so recording still starts with the previous statics.
     * The integer distances are widened to Double for the setters.
     */
    private boolean executeStartRecordMovementTest(JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            JSONObject obj = new JSONObject(args.getString(0));
            int minDis = obj.getInt("minDis");
            int maxDis = obj.getInt("maxDis");
            int maxAccuracy = obj.getInt("maxAccuracy");
            int sec = obj.getInt("sec");
            LocationRecord.setMinDistance(Double.valueOf(minDis));
            LocationRecord.setMaxDistance(Double.valueOf(maxDis));
            LocationRecord.setAccuracyLimit(maxAccuracy);
            LocationRecord.setScanInterval(sec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return executeStartRecordMovement(args, callbackContext);
    }

    /**
     * Reply shape: "dis" is the total distance, "status" is the current accuracy, and "records" is
     * the track. When not recording, success is sent with no payload, so the page must handle an
     * empty result.
     */
    private boolean executeGetRecordGps(JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (mLocationRecord != null) {
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
            result.put("dis", mLocationRecord.getTotalDistance());
            List<LocationPoint> list = mLocationRecord.takeTrack();
            result.put("status", mLocationRecord.getAccuracy());
            if (null != list && !list.isEmpty()) {
                for (LocationPoint item : list) {
                    JSONObject itemObj = new JSONObject();
                    // Coordinates are narrowed to float, which keeps about 7 significant digits. A
                    // longitude near 116 then has a step of about 7.6e-6 degrees, roughly under a
                    // metre.
                    itemObj.put("lng", (float) item.getLocation().longitude);
                    itemObj.put("lat", (float) item.getLocation().latitude);
                    // The JSON keys do not follow the getter names: "status" carries start steps,
                    // "accuracy" carries distance, and "inorout" carries end steps. The page reads
                    // these exact keys.
                    itemObj.put("status", item.getStartSteps());
                    itemObj.put("accuracy", item.getDistance());
                    itemObj.put("inorout", item.getEndSteps());
                    array.put(itemObj);
                }
            }
            result.put("records", array);
            callbackContext.success(result);
        } else {
            callbackContext.success();
        }

        return true;
    }

    /**
     * Sends the same payload as getRecordGps, then unbinds and clears the service. The reply goes
     * out before unbinding, so a failing unbind does not affect it. Step data is uploaded on every
     * call, recording or not.
     */
    private boolean executeStopRecordMovement(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (mLocationRecord != null) {
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
            result.put("dis", mLocationRecord.getTotalDistance());
            List<LocationPoint> list = mLocationRecord.takeTrack();
            result.put("status", mLocationRecord.getAccuracy());
            if (null != list && !list.isEmpty()) {
                for (LocationPoint item : list) {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("lng", (float) item.getLocation().longitude);
                    itemObj.put("lat", (float) item.getLocation().latitude);
                    itemObj.put("status", item.getStartSteps());
                    itemObj.put("accuracy", item.getDistance());
                    itemObj.put("inorout", item.getEndSteps());
                    array.put(itemObj);
                }
            }
            result.put("records", array);
            callbackContext.success(result);

            try {
                // A deliberate unbind does not call onServiceDisconnected, which Android reserves
                // for unexpected loss. mLocationRecord is therefore cleared here, and only if
                // unbind does not throw.
                cordova.getActivity().unbindService(mConnection);
                mLocationRecord = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            callbackContext.success();
        }

        StepManager.getInstance().uploadNow(cordova.getActivity());
        return true;
    }

    /**
     * The code is 0 or -1002 depending on whether the step sensor exists, but "count" is sent in
     * both cases, as a string taken from StepManager.
     */
    private boolean executeGetDailyStep(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        //错误码0表示成功；
        //-1002手机不支持行走记录

        if (StepManager.isSensorAvailable(cordova.getActivity())) {
            result.put("code", 0);
            result.put("message", cordova.getActivity().getString(R.string.step_getstep_success));
        } else {
            result.put("code", -1002);
            result.put("message", cordova.getActivity().getString(R.string.step_getstep_notsupport));
        }
        //count 表示获取到的步数

        result.put("count", "" + StepManager.getInstance().getStepCount());
        callbackContext.success(result);
        return true;
    }

    /**
     * Unlike getDailyStep, the count comes from the static counter of LocationRecord and is
     * reported only while a recording is bound. Otherwise the reply carries code -1 and a count of
     * "0".
     */
    private boolean executeGetRecordStep(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();

        if (mLocationRecord != null) {
            //错误码0表示成功；
            //-1002手机不支持行走记录
            if (StepManager.isSensorAvailable(cordova.getActivity())) {
                result.put("code", 0);
                result.put("message", cordova.getActivity().getString(R.string.step_getstep_success));
            } else {
                result.put("code", -1002);
                result.put("message", cordova.getActivity().getString(R.string.step_getstep_notsupport));
            }
            //count 表示获取到的步数

            result.put("count", "" + LocationRecord.getStepCount());
        } else {
            result.put("code", -1);
            result.put("message", cordova.getActivity().getString(R.string.step_getstep_fail));
            result.put("count", "0");
        }

        callbackContext.success(result);
        return true;
    }

    /**
     * args index 0 is a JSON string holding the required boolean "ifSaveToAlbum". The file path is
     * the image directory plus a timestamp plus ".png". The WebView cast assumes the engine view
     * is the imported WebView class, and any other engine view throws ClassCastException. The page
     * always receives the bitmap as base64, saved or not.
     */
    private boolean executeGetScreenShot(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject(args.getString(0));
        boolean needSave = result.getBoolean("ifSaveToAlbum");
        String fileName = ImageUtils.getImageSaveDir() + ImageUtils.getTimeStamp() + ".png";
        Bitmap bitmap = ScreenshotUtils.saveWebViewScreenshot(needSave, (WebView) this.webView.getView(), fileName);
        String base64String = ScreenshotUtils.bitmapToBase64(bitmap);

        JSONObject msg = new JSONObject();
        msg.put("base64String", base64String);
        callbackContext.success(msg);
        return true;
    }

    /**
     * 检查并开启蓝牙
     * result：-1 不支持蓝牙或定位权限禁止；0 蓝牙已关闭；1 蓝牙已开启
     */
    private boolean executeTurnOnBluetooth(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // When location permission is required but missing, a permission request is started and -1
        // is returned at once, without waiting. The page must call again after the user answers,
        // and Bluetooth is not turned on by this call.
        JSONObject jsonObject = new JSONObject();
        if (BluetoothUtils.isSupported()) {
            if (BluetoothUtils.requiresLocationPermission()) {
                if (!BluetoothUtils.hasLocationPermission(cordova.getActivity())) {
                    jsonObject.put("result", -1);
                    jsonObject.put("message", "手机定位权限禁止");
                    BluetoothUtils.requestLocationPermission(cordova.getActivity());
                } else if (BluetoothUtils.turnOn()) {
                    jsonObject.put("result", 1);
                    jsonObject.put("message", "开启成功");
                } else {
                    jsonObject.put("result", 0);
                    jsonObject.put("message", "蓝牙已关闭");
                }
            } else {
                if (BluetoothUtils.turnOn()) {
                    jsonObject.put("result", 1);
                    jsonObject.put("message", "蓝牙已开启");
                } else {
                    jsonObject.put("result", 0);
                    jsonObject.put("message", "蓝牙已关闭");
                }
            }
        } else {
            jsonObject.put("result", -1);
            jsonObject.put("message", "手机不支持蓝牙");
        }
        callbackContext.success(jsonObject);
        return true;
    }

    /**
     * 关闭蓝牙
     * result：-1 不支持蓝牙；0 失败；1 成功
     */
    private boolean executeTurnOffBluetooth(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Both branches call turnOff the same way; the location-permission check changes only the
        // failure message text, not what the call does.
        JSONObject jsonObject = new JSONObject();
        if (BluetoothUtils.isSupported()) {
            if (BluetoothUtils.requiresLocationPermission()) {
                if (BluetoothUtils.turnOff()) {
                    jsonObject.put("result", 1);
                    jsonObject.put("message", "关闭成功");
                } else {
                    jsonObject.put("result", 0);
                    jsonObject.put("message", "关闭失败");
                }
            } else {
                if (BluetoothUtils.turnOff()) {
                    jsonObject.put("result", 1);
                    jsonObject.put("message", "关闭成功");
                } else {
                    jsonObject.put("result", 0);
                    jsonObject.put("message", "开启失败");
                }
            }
        } else {
            jsonObject.put("result", -1);
            jsonObject.put("message", "手机不支持蓝牙");
        }
        callbackContext.success(jsonObject);
        return true;
    }

    /**
     * appId, page, param and slideType are all required. An empty appId returns without any reply.
     * Otherwise this plugin becomes the activity-result receiver and is kept running, so the 20005
     * branch of onActivityResult, or the listener's onError path, can answer the stored callback.
     */
    private boolean executeLoadLightAppPage(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject msg = args.getJSONObject(0);
        if (msg != null) {
            String appId = msg.getString("appId");
            String page = msg.getString("page");
            String param = msg.getString("param");
            String slideType = msg.getString("slideType");
            if (!TextUtils.isEmpty(appId)) {
                OpenLightAppHelper helper = new OpenLightAppHelper(cordova.getActivity())
                        .setTag(getClass().getSimpleName() + "loadLightApp")
                        .setStartPath(page)
                        .setStartParams(param)
                        .setSlideDirection(TransitionType.fromName(slideType))
                        .setListener(new OpenLightAppHelper.Listener() {
                            @Override
                            public void onError(String message) {
                                // Open errors go through loadLightAppFail, which also undoes
                                // setActivityResultCallback and setKeepRunning.
                                super.onError(message);
                                loadLightAppFail(message);
                            }
                        });
                helper.open(appId);
                cordova.setActivityResultCallback(this);
                cordova.setKeepRunning(true);
                // The callback is stored before openApp runs, so an error reported while opening
                // can still reach it.
                loadLightAppCallback = callbackContext;
                helper.openApp();
            }
        }
        return true;
    }

    /**
     * The event is reported only when eventName is non-empty and the host is an ACT_WebApp; the
     * reply is success(0) in every case.
     */
    private boolean executeTrackEvent(JSONArray args, CallbackContext callbackContext) {
        JSONObject msg = args.optJSONObject(0);
        if (msg != null) {
            String eventName = msg.optString("eventName");
            String eventParam = msg.optString("eventParam");
            if (!TextUtils.isEmpty(eventName)) {
                Activity activity = cordova.getActivity();
                if (activity instanceof ACT_WebApp) {
                    ((ACT_WebApp) activity).reportLog(eventName, eventParam);
                }
            }
        }
        callbackContext.success(0);
        return true;
    }

    /**
     * No reply is sent: the activity finishes and the page is gone. When args index 0 exists, its
     * required "param" is passed back to the launching activity as a RESULT_OK extra; the 20005
     * branch reads that same key.
     */
    private boolean executeExitCurrentLightApp(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject msg = args.getJSONObject(0);
        if (msg != null) {
            String param = msg.getString("param");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("param", param);
            cordova.getActivity().setResult(Activity.RESULT_OK, returnIntent);
        }
        cordova.getActivity().finish();
        return true;
    }


    /**
     * The parent handles every result first. The first switch covers the named request codes and
     * the second the literal one-key and light-app codes; a successful camera result returns early
     * from the first switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_HNA_DOC:
                // With data present, the open result, collect status and message extras are handed
                // to onCloseHnaDoc. Without data, the stored callback gets an error. The field is
                // cleared in both cases.
                if (data != null) {
                    Logger2.debug("CallBack REQUEST_HNA_DOC");
                    String s = data.getStringExtra("STR_DOC_OPEN_RESULT");
                    String status = data.getStringExtra("STR_DOC_COLLECT_STATUS");
                    String msg = data.getStringExtra("STR_DOC_OPEN_MESSAGE");
                    onCloseHnaDoc(openHnaDocCallback, s, msg, status);
                } else if (openHnaDocCallback != null) {
                    openHnaDocCallback.error("Error!");
                }
                openHnaDocCallback = null;
                break;
            case REQUEST_MSG_FROWARD:
                // On RESULT_OK, the picked items are taken and forwarding starts with the saved
                // arguments. On cancel, the page gets code 2. Both paths drop the saved state so
                // the next msgForward starts fresh.
                if (resultCode == Activity.RESULT_OK) {
                    List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();
                    doForwardMessage(cordova.getActivity(), msgForwardArgs, items, msgForwardCallback);
                    msgForwardArgs = null;
                    msgForwardCallback = null;
                } else {
                    onMsgFroward(msgForwardCallback, 2, "取消转发");
                    msgForwardArgs = null;
                    msgForwardCallback = null;
                }
                break;
            case REQUEST_MSG_SELECTPANEL:
                // 选择完之后的回调
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The reply sorts picked items in two: profile items go to hnaOrganList,
                        // with the item description as orderId, and all others go to
                        // hnaPersonList. For example, one colleague and one department give one
                        // entry in each list, and only the department entry has orderId.
                        JSONObject selectPanelResult = new JSONObject();
                        selectPanelResult.put("resultCode", "1");
                        JSONObject selectResult = new JSONObject();
                        JSONArray hnaPersonList = new JSONArray();
                        JSONArray hnaOrganList = new JSONArray();
                        List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();
                        if (null != items && !items.isEmpty()) {
                            for (PickerIntents.PickerItem item : items) {
                                if (null != item) {
                                    JSONObject iteObj = new JSONObject();
                                    iteObj.put("id", item.getId());
                                    iteObj.put("name", item.getName());
                                    if (PickerIntents.isProfileItem(item)) {
                                        iteObj.put("orderId", item.getDescription());
                                        hnaOrganList.put(iteObj);
                                    } else {
                                        hnaPersonList.put(iteObj);
                                    }
                                }
                            }
                        }
                        selectResult.put("hnaPersonList", hnaPersonList);
                        selectResult.put("hnaOrganList", hnaOrganList);
                        selectPanelResult.put("select", selectResult);
                        selectPanelCallback.success(selectPanelResult);
                        selectPanelCallback = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Still set when the result was not RESULT_OK or building the reply threw, so
                // every outcome sends exactly one answer.
                if (selectPanelCallback != null) {
                    selectPanelFail(selectPanelCallback);
                    selectPanelCallback = null;
                }
                break;
            case REQUEST_MSG_HNASELECTPANEL:
                // 选择完之后的回调
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Unlike the old panel, all picks go into one selectedList, and only
                        // profile items get orderId; the mode saved at launch is echoed back.
                        JSONObject result = new JSONObject();
                        result.put("mode", hnaSelectPanelMode);
                        hnaSelectPanelMode = null;
                        JSONArray selectedArray = new JSONArray();
                        List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();
                        if (null != items) {
                            for (PickerIntents.PickerItem item : items) {
                                JSONObject iteObj = new JSONObject();
                                iteObj.put("id", item.getId());
                                iteObj.put("name", item.getName());
                                if (PickerIntents.isProfileItem(item)) {
                                    iteObj.put("orderId", item.getDescription());
                                }
                                selectedArray.put(iteObj);
                            }
                        }
                        result.put("selectedList", selectedArray);
                        hnaSelectPanelCallback.success(result);
                        hnaSelectPanelCallback = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Covers cancel and failure, so the page always receives either the selection or
                // an error.
                if (hnaSelectPanelCallback != null) {
                    hnaSelectPanelCallback.error("Error!");
                    hnaSelectPanelCallback = null;
                }
                break;
            case REQUEST_MSG_OPENCAMERA:
                if (openCameraCallback != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // The photo path comes from the camera screen's result. It is decoded
                            // to a bitmap and sent as base64. An empty path, an undecodable file
                            // or an exception all fall through to the "-1" failure below.
                            String destPath = CameraFrameActivity.getResultPath(data);
                            if (!TextUtils.isEmpty(destPath)) {
                                Bitmap bitmap = BitmapFactory.decodeFile(destPath);
                                if (bitmap != null) {
                                    String base64String = ImageUtils.bitmapToBase64(bitmap);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("base64String", base64String);
                                    openCameraCallback.success(jsonObject);
                                    openCameraCallback = null;
                                    // Returning here is safe because the camera request code is
                                    // not matched in the second switch.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        openCameraWithFrameFail(openCameraCallback, "-1", "拍照返回数据异常");
                    } else {
                        openCameraWithFrameFail(openCameraCallback, "-1", "用户取消拍照");
                    }
                }
                break;
        }
        switch (requestCode) {
            // The one-key flow ends here: whatever the result code, returning from the 6005 screen
            // counts as success.
            case 6005: // 一键拉群结果页返回
                onOneKeyPullSuccess(oneKeyPullcallbackContext);
                oneKeyPullcallbackContext = null;
                break;
            // A light-app page closed; its "param" extra, set by exitCurrentLightApp, is
            // forwarded, or an empty string when there is no data.
            case 20005:   // 浏览轻应用页，返回结果
                if (loadLightAppCallback != null) {
                    String param = "";
                    if (data != null) {
                        param = data.getStringExtra("param");
                    }
                    loadLightAppSuccess(param);
                }
                break;
            case 6006://用户选择需要发起一键拉群的成员
                // The picked member ids feed a saved one-key session that uses the flags kept from
                // the start call. Both its callbacks launch with 6005, so the pending reply stays
                // stored until that screen returns; cancel or a non-OK pick fails it with code 1.
                if (resultCode == Activity.RESULT_OK) {
                    List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();
                    List<String> allMemberId = new ArrayList<>();
                    if (null != items && !items.isEmpty()) {
                        for (PickerIntents.PickerItem item : items) {
                            allMemberId.add(item.getId());
                        }
                    }
                    OneKeyHelper.startSavedOneKey(cordova.getActivity(), allMemberId, enableSingleChat, enableOrdinaryCall, new OneKeyHelper.ResultCallback() {
                        @Override
                        public void onPickerIntent(Intent intent) {
                            cordova.startActivityForResult(DoudouPlugin.this, intent, 6005);
                        }

                        @Override
                        public void onResultIntent(Intent intent) {
                            cordova.startActivityForResult(DoudouPlugin.this, intent, 6005);
                        }

                        @Override
                        public void onCancel() {
                            oneKeyPullFail(oneKeyPullcallbackContext, 1, "");
                            oneKeyPullcallbackContext = null;
                        }
                    });
                } else {
                    oneKeyPullFail(oneKeyPullcallbackContext, 1, "");
                    oneKeyPullcallbackContext = null;
                }
                break;
        }
    }

    /**
     * Answers the stored light-app call once and clears it. param is parsed as a JSON object, so a
     * non-JSON string throws. The exception is caught after code and msg are set, and the reply is
     * then sent without a "param" key.
     */
    public void loadLightAppSuccess(String param) {
        if (loadLightAppCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                jsonObject.put("msg", "打开成功");
                jsonObject.put("param", param == null ? "" : new JSONObject(param));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadLightAppCallback.success(jsonObject);
            loadLightAppCallback = null;
        }
    }

    /**
     * A toast is shown even when no call is pending. The reply uses code 0, the same as success,
     * so the page tells the outcomes apart by msg and param. The activity-result receiver and
     * keep-running flag are reset.
     */
    public void loadLightAppFail(String msg) {
        ToastHelper.getInstance().show(msg);
        if (loadLightAppCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                jsonObject.put("msg", msg == null ? "" : msg);
                jsonObject.put("param", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadLightAppCallback.success(jsonObject);
            loadLightAppCallback = null;
            cordova.setActivityResultCallback(null);
            cordova.setKeepRunning(false);
        }
    }

    /**
     * 转发消息的分类，用于区分单聊，讨论组
     */
    private static final String MSG_FORWARD_FROM_CLASS_SINGLECHAT = "1";
    /**
     * Values of the message's FirstClass and SecondClass. FirstClass "1" with SecondClass "1"
     * titles the forward with the user's own name and the source name; SecondClass "2" uses only
     * the group name.
     */
    private static final String MSG_FORWARD_FROM_CLASS_GROUPCHAT = "2";

    /**
     * args index 0 is a JSON string with msgType; only "1001" is forwarded. Its "msg" is itself a
     * JSON string with required FirstClass, SecondClass and Content. Content is another JSON
     * string with root.InfoList.Info. Any failure shows a toast and answers code 0.
     */
    private void doForwardMessage(Context ctx, JSONArray args, List<PickerIntents.PickerItem> pickerItems, CallbackContext callbackContext) {
        try {
            CollectionItem collectionItem = new CollectionItem();
            String argsS = args.getString(0);
            JSONObject a = new JSONObject(argsS);
            String msgType = a.getString("msgType");
            if (msgType.equals("1001")) {
                String msg = a.getString("msg");
                JSONObject msgObj = new JSONObject(msg);
                if (msgObj.has("ID")) {
                    collectionItem.setId(msgObj.getString("ID"));
                }
                if (msgObj.has("Account")) {
                    collectionItem.setAccount(msgObj.getString("Account"));
                }
                if (msgObj.has("CollectionFromName")) {
                    collectionItem.setCollectionFromName(msgObj.getString("CollectionFromName"));
                }
                if (msgObj.has("CollectionFormID")) {
                    collectionItem.setCollectionFormId(msgObj.getString("CollectionFormID"));
                }
                if (msgObj.has("CollectionTime")) {
                    collectionItem.setCollectionTime(msgObj.getString("CollectionTime"));
                }
                collectionItem.setFirstClass(msgObj.getString("FirstClass"));
                collectionItem.setSecondClass(msgObj.getString("SecondClass"));

                //传入的 Title 不使用, 标题按消息来源生成
                String title = "";
                if (msgObj.has("Title")) {
                    msgObj.getString("Title");
                }
                // A title is generated only for FirstClass "1". Other FirstClass values, or other
                // SecondClass values, leave the title empty.
                if (TextUtils.isEmpty(title) && MSG_FORWARD_FROM_CLASS_SINGLECHAT.equals(collectionItem.getFirstClass())) {
                    if (MSG_FORWARD_FROM_CLASS_SINGLECHAT.equals(collectionItem.getSecondClass())) {
                        //选择自己的姓名
                        title = ctx.getString(R.string.msg_froward_title_from_user, UserSession.getUserName(), collectionItem.getCollectionFromName());
                    } else if (MSG_FORWARD_FROM_CLASS_GROUPCHAT.equals(collectionItem.getSecondClass())) {
                        //仅显示讨论组的名
                        title = ctx.getString(R.string.msg_froward_title_from_group, collectionItem.getCollectionFromName());
                    }
                }
                collectionItem.setTitle(title);

                String content = msgObj.getString("Content");
                JSONObject contentObj = new JSONObject(content);
                JSONArray Info = contentObj.getJSONObject("root").getJSONObject("InfoList").getJSONArray("Info");
                List<Transferable> itemss = new ArrayList<Transferable>();
                for (int i = 0; i < Info.length(); i++) {
                    try {
                        JSONObject infoO = Info.getJSONObject(i);
                        // Entries with docId become key-value items (docId to docTitle). Entries
                        // with Account become profile items. Entries with neither are ignored, and
                        // a malformed entry is skipped without stopping the loop.
                        if (infoO.has("docId")) {
                            KeyValueItem keyValueItem = new KeyValueItem();
                            keyValueItem.setKey(infoO.getString("docId"));
                            keyValueItem.setValue(infoO.optString("docTitle", null));
                            itemss.add(keyValueItem);
                        } else if (infoO.has("Account")) {
                            ProfileItem profileItem = new ProfileItem();
                            profileItem.setId(infoO.getString("Account"));
                            profileItem.setName(infoO.getString("Name"));
                            // The profile fields are filled from differently named keys: ChatTime
                            // as avatar, ContentStr as department and Type as title.
                            profileItem.setAvatar(infoO.optString("ChatTime", null));
                            profileItem.setDepartment(infoO.optString("ContentStr", null));
                            profileItem.setTitle(infoO.optString("Type", null));
                            itemss.add(profileItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                collectionItem.setItems(itemss);
                // The forwarded message is sent from the current IM user, with a fixed text body
                // and the collection attached.
                ImMessage msg1 = ChatMessageSender.getInstance()
                        .createChatMessage(AccountHolder.getInstance().getUserId(),
                                new TextMessageBody(ctx.getString(R.string.msg_forward_content)),
                                collectionItem, false);
                doForwardMessage(ctx, msg1, pickerItems, callbackContext);
            } else {
                // Any msgType other than "1001" answers failure code 0 without sending anything.
                onMsgFroward(callbackContext, 0, ctx.getString(R.string.repeat_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().show(ctx.getString(R.string.repeat_fail));
            onMsgFroward(callbackContext, 0, ctx.getString(R.string.repeat_fail));
        }

    }

    /**
     * Sends one message to every picked target. A null message or an empty target list answers
     * code 0 at once. Reply codes across the forward flow are 1 for success, 0 for failure and 2
     * for cancel.
     */
    private void doForwardMessage(final Context ctx, final ImMessage msg, List<PickerIntents.PickerItem> items,
                                  final CallbackContext callbackContext) {
        if (msg == null) {
            onMsgFroward(callbackContext, 0, ctx.getString(R.string.repeat_fail));
            return;
        }
        if (items == null || items.size() == 0) {
            onMsgFroward(callbackContext, 0, ctx.getString(R.string.repeat_fail));
            return;
        }

        MessageForwarder.ForwardCallback forwardCallback = new MessageForwarder.ForwardCallback() {
            boolean showLoading = true;

            // The loading dialog is shown through showOnMainThread because the forward callbacks
            // are not assumed to arrive on the UI thread.
            @Override
            public void onStart() {
                if (showLoading) {
                    LoadingDialog.showOnMainThread(ctx, ctx.getString(R.string.repeat_begining), false);
                }
            }

            @Override
            public void onFailure(ImMessage imMessage, String errorInfo) {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                ToastHelper.getInstance().show(ctx.getString(R.string.repeat_fail));
                onMsgFroward(callbackContext, 0, ctx.getString(R.string.repeat_fail));
            }

            @Override
            public void onSuccess(ImMessage imMessage) {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                ToastHelper.getInstance().show(ctx.getString(R.string.repeat_success));
                onMsgFroward(callbackContext, 1, ctx.getString(R.string.repeat_success));
            }
        };

        List<StringFlagPair> accountsInfo = new ArrayList<StringFlagPair>();
        for (PickerIntents.PickerItem item : items) {
            // Each target id is paired with whether the picked item is a group.
            StringFlagPair stringFlagPair = new StringFlagPair(item.getId(), PickerIntents.isGroupItem(item));
            accountsInfo.add(stringFlagPair);
        }
        MessageForwarder.forwardOne(msg, accountsInfo, forwardCallback);
    }

    /**
     * The options and callback are stored first, so the permission path can reuse them. With
     * camera permission the camera opens at once; otherwise a request is made with code 3 and
     * onRequestPermissionResult continues. A missing options object fails with "-1".
     */
    private boolean executeOpenCameraWithFrame(JSONArray args, CallbackContext callbackContext) {
        JSONObject obj = args.optJSONObject(0);
        if (obj != null) {
            this.openCameraJsonObject = obj;
            this.openCameraCallback = callbackContext;
            if (AndPermission.hasPermissions(cordova.getActivity(), new String[]{Manifest.permission.CAMERA})) {
                openCameraWithFrame(openCameraJsonObject);
            } else {
                // Code 3 must match the check in onRequestPermissionResult.
                PermissionHelper.requestPermission(this, 3, Manifest.permission.CAMERA); // 调用授权回调是3
            }
        } else {
            openCameraWithFrameFail(callbackContext, "-1", "参数错误");
        }

        return true;
    }

    /**
     * The parent handles the result first. For code 3, the permission is checked again instead of
     * reading grantResults, so the decision reflects the actual granted state.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == 3) { //拍照授权回调
            if (AndPermission.hasPermissions(cordova.getActivity(), new String[]{Manifest.permission.CAMERA})) {
                openCameraWithFrame(openCameraJsonObject);
            } else {
                openCameraWithFrameFail(openCameraCallback, "-1", "没有摄像头权限");
            }
        }
    }

    /**
     * Defaults: quality 60, frame enabled, front camera. The result comes back through
     * REQUEST_MSG_OPENCAMERA.
     */
    private void openCameraWithFrame(JSONObject obj) {
        int quality = obj.optInt("quality", 60);
        boolean enableFrame = obj.optBoolean("enableFrame", true);
        boolean openFrontCamera = obj.optBoolean("openFrontCamera", true);
        Intent intent = CameraFrameActivity.createIntent(cordova.getActivity(), quality, enableFrame, openFrontCamera);
        cordova.startActivityForResult(DoudouPlugin.this, intent, REQUEST_MSG_OPENCAMERA);
    }

    /**
     * Sends an error object with code and message (a null message becomes empty) to the given
     * callback. openCameraCallback is always cleared, even when the callback passed in is a
     * different one, as on the bad-argument path.
     */
    public void openCameraWithFrameFail(CallbackContext callbackContext, String code, String msg) {
        if (callbackContext != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", code);
                jsonObject.put("msg", msg == null ? "" : msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.error(jsonObject);
            openCameraCallback = null;
        }
    }
}
