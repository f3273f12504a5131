/*
 * A Cordova plugin that sends JS service calls through one process-wide ServiceInvoker held in
 * ServiceInvokerHolder. initialize builds that invoker from stored addresses, or from builder
 * defaults, unless one already exists; setEKNetwork replaces it. invoke sends the request with or
 * without the current account key, and InvokeListener relays the reply and restores the invoker's
 * token. invokeForDebugging wraps the reply with three formatted timestamps, and getWebService
 * does a plain asynchronous OkHttp GET. The static userId is shared by all instances and is
 * refreshed on each invoke.
 */
package com.evdalix.cordova.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.evdalix.cordova.WebAppActivity;
import com.evdalix.cordova.util.PreferenceUtils;
import com.evdalix.cordova.util.ServiceInvoker;
import com.evdalix.cordova.util.ServiceInvokerHolder;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.log.RequestLogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class EKNetworkPlugin extends CordovaPlugin {
    private static final String TAG = "EKNetworkPlugin";

    private static final String RESP_JSON = "json"; // JSON格式响应结果
    private static final String RESP_XML = "XML"; // XML格式响应结果

    /**
     * Static and shared by every plugin instance, and read by the InvokeListener constructor. It
     * keeps its previous value when the activity is not a WebAppActivity.
     */
    private static String userId = "";
    /**
     * Shared formatter that turns epoch millis into second-precision local time for the timing
     * replies.
     */
    private static SimpleDateFormat fullFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Only the first plugin to initialize builds the invoker. Later instances reuse it, so
        // changed preferences only take effect through setEKNetwork.
        if (ServiceInvokerHolder.getInstance().getService() != null) {
            return;
        }

        String token = "";
        String keyAddress = "";

        // The stored DEBUG_ADDRESS value becomes the API URL, even though the variable is called
        // token.
        if (!TextUtils.isEmpty(PreferenceUtils.getString(cordova.getActivity(), "DEBUG_ADDRESS"))) {
            token = PreferenceUtils.getString(cordova.getActivity(), "DEBUG_ADDRESS");
        }

        if (!TextUtils.isEmpty(PreferenceUtils.getString(cordova.getActivity(), "KEY_ADDRESS"))) {
            keyAddress = PreferenceUtils.getString(cordova.getActivity(), "KEY_ADDRESS");
        }

        ServiceInvoker service;
        // Both addresses must be non-empty to override. If only one is stored, the builder
        // defaults are used for both.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(keyAddress)) {
            service = ServiceInvoker.builder(cordova.getActivity()).build();
        } else {
            service = ServiceInvoker.builder(cordova.getActivity())
                    .setApiUrl(token)
                    .setKeyUrl(keyAddress)
                    .build();
        }

        ServiceInvokerHolder.getInstance().setService(service);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if ("invoke".equals(action)) {
            String RT = args.getString(0); // 服务编码
            String requestXml = args.getString(1); // 请求参数
            // optBoolean gives false when the third argument is missing, which selects the XML
            // response type.
            boolean isJson = args.optBoolean(2); // 响应结果是否JSON格式

            if (cordova.getActivity() instanceof WebAppActivity) {
                userId = ((WebAppActivity)cordova.getActivity()).getAccountKey();
            }

            ServiceInvoker service = ServiceInvokerHolder.getInstance().getService();

            // With no service registered, true is returned and the callback is never answered.
            if (service != null) {
                if(TextUtils.isEmpty(userId)) {
                    //无登录用户走原调用方法
                    service.invoke(RT, requestXml, isJson ? RESP_JSON : RESP_XML, new InvokeListener(callbackContext));
                } else {
                    // The listener gets the service so it can reset the token once the reply
                    // arrives.
                    service.invokeWithToken(RT, requestXml, isJson ? RESP_JSON : RESP_XML, userId, new InvokeListener(callbackContext, service));
                }
            }

            return true;
        } else if ("invokeForDebugging".equals(action)) {
            String RT = args.getString(0); // 服务编码
            String requestXml = args.getString(1); // 请求参数
            boolean isJson = args.optBoolean(2); // 响应结果是否JSON格式

            ServiceInvoker service = ServiceInvokerHolder.getInstance().getService();

            if (service != null) {
                // The listener's construction time is recorded just before the request is started.
                service.invokeWithCallback(RT, requestXml, isJson ? RESP_JSON : RESP_XML, new TimingRequestListener(
                        cordova.getActivity(),this.webView,RT,callbackContext, EKNetworkPlugin.this));
            }

            return true;
        } else if ("setEKNetwork".equals(action)) {
            // The first argument is the API URL and the second the key URL. The new invoker
            // replaces the shared one for all plugin instances, and the callback is not answered.
            ServiceInvoker service = ServiceInvoker.builder(cordova.getActivity())
                    .setApiUrl(args.getString(0))
                    .setKeyUrl(args.getString(1)).build();
            ServiceInvokerHolder.getInstance().setService(service);
            return true;
        } else if (action.equals("getWebService")) {
            String url = args.getString(0);

            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder().get().url(url).build();
            // enqueue returns at once, and the callback is answered later from OkHttp's worker
            // thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callbackContext.error(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check so that error replies carry the
                    // server's text. string() consumes the body.
                    String result = response.body().string();
                    if (!response.isSuccessful()) {
                        callbackContext.error(result);
                        return;
                    }
                    callbackContext.success(result);
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Records three wall-clock times: at construction, at onStart and at completion. It reports
     * them as formatted strings alongside the response or error text.
     */
    public static class TimingRequestListener extends RequestListener{
        private String url;
        private EKNetworkPlugin plugin;
        private CallbackContext callback;
        private Activity activity;
        private CordovaWebView webView;
        private long startedAt=0;
        private long responseAt=0;
        private long returnedAt=0;

        public TimingRequestListener(Activity activity, CordovaWebView webView, String rt, CallbackContext callback, EKNetworkPlugin plugin) {
            super();
            this.activity = activity;
            this.webView = webView;
            this.url = rt;
            this.callback = callback;
            this.plugin = plugin;
            this.startedAt=System.currentTimeMillis();
        }

        @Override
        public void onStart() {
            super.onStart();
            // This time is reported under the key getResponse.
            this.responseAt=System.currentTimeMillis();
        }

        @Override
        public void onSuccess(RequestLogger requestLogger) {
            this.returnedAt=System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            try{
                // JSON errors are swallowed, so the callback still gets whatever keys were added
                // before the failure.
                jsonObject.put("response",requestLogger.getParams());
                JSONObject timeStamp=new JSONObject();
                timeStamp.put("startToInvokeWpt",fullFormatter.format(new Date(this.startedAt)));
                timeStamp.put("getResponse",fullFormatter.format(new Date(this.responseAt)));
                timeStamp.put("returnCallback",fullFormatter.format(new Date(this.returnedAt)));
                jsonObject.put("timeStamp",timeStamp);
            } catch (Exception e) {
            }

            this.callback.success(jsonObject);
        }

        @Override
        public void onError(RequestLogger requestLogger) {
            String errormsg=requestLogger.getErrorMessage();
            // A null error message is sent as "" so that the response key is always present.
            if(errormsg==null) {errormsg="";}
            this.returnedAt=System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("response", errormsg);
                JSONObject timeStamp=new JSONObject();
                timeStamp.put("startToInvokeWpt",fullFormatter.format(new Date(this.startedAt)));
                timeStamp.put("getResponse",fullFormatter.format(new Date(this.responseAt)));
                timeStamp.put("returnCallback",fullFormatter.format(new Date(this.returnedAt)));
                jsonObject.put("timeStamp",timeStamp);
            }catch (Exception e) {
            }
            // The error payload has the same shape as the success payload, with the error text
            // under response.
            this.callback.error(jsonObject);
        }
    }

    /**
     * Relays MessageListener results to the JS callback. When built with a service, it sets that
     * service's token to the user prefix on each event and message.
     */
    public static class InvokeListener implements MessageListener {
        private CallbackContext callback;
        private String userPrefix;
        private ServiceInvoker config;

        public InvokeListener(CallbackContext callback) {
            super();
            userPrefix="";
            config=null;
            this.callback = callback;
        }

        // 调用结束后用用户标识前缀重新设置config的token
        public InvokeListener(CallbackContext callback, ServiceInvoker config) {
            super();
            userPrefix="";
            this.callback = callback;
            this.config=config;
            if(!TextUtils.isEmpty(EKNetworkPlugin.userId)){
                // The prefix is the part of userId before the first literal "#*#". Pattern.quote
                // is needed because * is a regex metacharacter. For example, "abc#*#xyz" gives
                // "abc", and an id without the separator is used whole.
                this.userPrefix=EKNetworkPlugin.userId.split(Pattern.quote("#*#"))[0];
            }
        }

        @Override
        public void onEvent(String code, String rt, String msg) {
            if(!TextUtils.isEmpty(this.userPrefix) && this.config!=null){
                this.config.setToken(this.userPrefix);
            }

            // Only a non-"0" code becomes an error. Code "0" leaves the reply to onMessage.
            if (!"0".equals(code)) {
                callback.error(msg);
            }
        }

        @Override
        public void onMessage(String response) {
            // The token is restored before the success reply is sent.
            if(!TextUtils.isEmpty(this.userPrefix) && this.config!=null){
                this.config.setToken(this.userPrefix);
            }

            callback.success(response);
        }
    }
}
