/*
 * A Cordova plugin that answers a fixed set of host-app actions, mostly with placeholder replies.
 * Many actions post a long toast to the UI thread and then return a canned success payload. Others
 * return default JSON with empty or failure fields. A few do real work: they store and read back
 * the doc-list sort order in preferences, capture the WebView as base64 PNG, pass a request to the
 * shared ServiceInvoker, set the activity result, or finish the activity. The public helper
 * methods build the canned JSON replies that several branches share.
 */
package com.evdalix.cordova.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdalix.cordova.util.PreferenceUtils;
import com.evdalix.cordova.util.ScreenshotUtils;
import com.evdalix.cordova.util.ServiceInvokerHolder;
import com.evdalix.net.callback.MessageListener;
import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoudouPlugin extends CordovaPlugin {

    /**
     * Dispatches on the exact action string, except sentMsgToDoudou, which ignores case. Every
     * matched branch returns true, even when it reports an error through the callback. False
     * therefore only means an unknown action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("startDoudouGroupChat")) {
            // Cordova calls execute off the UI thread, so the toast is posted to it. Because the
            // runnable is only queued, the callback below can be sent before the toast appears.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            // Replies through success with resultCode 0, the same as the startDoudouGroup branch.
            onOneKeyPullSuccess(callbackContext);
            return true;
        } else if (action.equals("startDoudouGroup")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            onOneKeyPullSuccess(callbackContext);
            return true;
        } else if (action.equals("getLoginPassword")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            // success(int) delivers the bare number 0 to the JS side, not a JSON object.
            callbackContext.success(0);
            return true;
        } else if (action.equals("showPersonalInfoPanel")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            callbackContext.success(0);
            return true;
        } else if (action.equals("docAltered")) {
            callbackContext.success();
            return true;
        } else if (action.equals("invokeViaDoudou")) {
            // This read sits outside the try, so a missing first argument throws JSONException out
            // of execute instead of reaching the error reply below.
            Object msg = args.get(0);

            // Only a JSONObject with string keys RT and requestXml, plus a registered service,
            // reaches the success path. Any other shape, a missing key or no service falls through
            // to the error reply.
            if (msg instanceof JSONObject) {
                try {
                    String RT = ((JSONObject) msg).getString("RT");
                    String requestXml = ((JSONObject) msg).getString("requestXml");

                    if (ServiceInvokerHolder.getInstance().getService() != null) {
                        // The request uses the "XML" response type, and the listener ignores both
                        // the message and the event. Success is sent as soon as invoke returns, so
                        // the JS side learns only that the request was handed off, not its
                        // outcome.
                        ServiceInvokerHolder.getInstance().getService().invoke(RT, requestXml, "XML", new MessageListener() {
                            @Override
                            public void onMessage(String response) {
                            }

                            @Override
                            public void onEvent(String code, String rt, String message) {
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
        } else if (action.equals("openHnaDoc")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            // Replies through onCloseHnaDoc with result "1", the toast text as message and an
            // empty collectState.
            onCloseHnaDoc(callbackContext, "1", "请在兜兜里面执行该接口", "");
            return true;
        } else if (action.equals("getLightAppInfo")) {
            // Returns empty strings for both fields, so callers get the keys with no values.
            JSONObject msg = new JSONObject();
            msg.put("lightAppID", "");
            msg.put("lightAppVersionNo", "");
            callbackContext.success(msg);
            return true;
        } else if (action.equals("msgForward")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            // Replies with code 0 and the toast text as msg.
            onMsgFroward(callbackContext, 0, "请在兜兜里面执行该接口");
            return true;
        } else if (action.equals("getEncryptedLoginPassword")) {
            JSONObject msg = new JSONObject();
            msg.put("pwd", "");
            callbackContext.success(msg);
            return true;
        } else if (action.equals("selectPanel")) {
            // Sends a success reply with resultCode "0" and an empty select object, not an error.
            selectPanelFail(callbackContext);
            return true;
        } else if (action.equals("updateSuperscript")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            callbackContext.success(0);
            return true;
        } else if (action.equals("getEncryptedLoginInfo")) {
            JSONObject msg = new JSONObject();
            msg.put("account", "");
            msg.put("password", "");
            callbackContext.success(msg);
            return true;
        } else if (action.equals("HnaSelectPanel")) {
            // This is the only fixed branch that answers through error rather than success.
            callbackContext.error("Not Implemented!");
            return true;
        } else if (action.equals("updateMessagePanel")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            callbackContext.success(0);
            return true;
        } else if (action.equals("setDocListSortType")) {
            try {
                // Both values are read before either one is written, so a missing key leaves the
                // stored order unchanged and goes to the error reply.
                JSONObject json = args.getJSONObject(0);
                String sortField = json.getString("sortField");
                String sortDirection = json.getString("sortDirection");

                PreferenceUtils.putString(cordova.getActivity(),"sortField",sortField);
                PreferenceUtils.putString(cordova.getActivity(),"sortDirection",sortDirection);

            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("参数出错");
                return true;
            }

            callbackContext.success(0);
            return true;
        } else if (action.equals("getDocSignListSortType")) {
            JSONObject msg = new JSONObject();
            try {
                // Errors are only logged, so the reply still goes out with whatever keys were
                // added before the failure.
                String sortField = PreferenceUtils.getString(cordova.getActivity(),"sortField");
                String sortDirection = PreferenceUtils.getString(cordova.getActivity(),"sortDirection");

                msg.put("sortField", sortField);
                msg.put("sortDirection", sortDirection);

            } catch (Exception e) {
                e.printStackTrace();
            }

            callbackContext.success(msg);
            return true;
        } else if (action.equals("getDailyStep")) {
            JSONObject msg = new JSONObject();
            // A canned failure: count is the string "0" and code is the number -1, and it is still
            // delivered through success.
            msg.put("count", "0");
            msg.put("code", -1);
            msg.put("message", "获取失败");
            callbackContext.success(msg);
            return true;
        } else if (action.equals("startRecordMovement")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                        }
                    });
            JSONObject msg = new JSONObject();
            // The code is sent as the string "-1001", not a number, and is delivered through
            // success.
            msg.put("code", "-1001");
            callbackContext.success(msg);
            return true;
        } else if (action.equals("stopRecordMovement")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                        }
                    });
            callbackContext.success();
            return true;
        } else if (action.equals("getRecordGps")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                        }
                    });
            callbackContext.success();
            return true;
        } else if (action.equals("getScreenShot")) {
            // The first argument is a JSON string that is parsed here, not a JSON object.
            // ifSaveToAlbum is required, and getBoolean throws out of execute if it is missing.
            JSONObject param = new JSONObject(args.getString(0));
            boolean ifSaveToAlbum = param.getBoolean("ifSaveToAlbum");
            Bitmap bitmap;
            String base64;
            // The timestamp and ".png" are appended directly to the directory string, with no
            // separator added in between.
            String path = ScreenshotUtils.getSaveDirectory() + ScreenshotUtils.getTimestamp() + ".png";
            // The Cordova view is cast to the com.tencent.smtt WebView. With any other engine view
            // the cast throws ClassCastException.
            bitmap = ScreenshotUtils.saveWebViewScreenshot(ifSaveToAlbum, (WebView) webView.getView(), path);
            base64 = ScreenshotUtils.bitmapToBase64(bitmap);

            JSONObject msg = new JSONObject();
            msg.put("base64String", base64);
            callbackContext.success(msg);
            return true;
        } else if (action.equals("getRecordStep")) {
            JSONObject msg = new JSONObject();
            msg.put("count", "0");
            msg.put("code", -1);
            msg.put("message", "获取失败");
            callbackContext.success(msg);
            return true;
        } else if (action.equals("startRecordMovement_test")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            JSONObject msg = new JSONObject();
            msg.put("code", "-1001");
            callbackContext.success(msg);
            return true;
        } else if (action.equals("checkBluetooth")) {
            JSONObject msg = new JSONObject();
            // Both result and message are the number 0.
            msg.put("result", 0);
            msg.put("message", 0);
            callbackContext.success(msg);
            return true;
        }
        else if(action.equals("turnoffBluetooth")) {
            JSONObject msg = new JSONObject();
            msg.put("result", 1);
            msg.put("message", "关闭成功");
            callbackContext.success(msg);
            return true;
        } else if (action.equals("exitCurrentLightApp")) {
            // Finishes the hosting activity without sending anything to the callback.
            cordova.getActivity().finish();
            return true;
        } else if(action.equals("trackEvent")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            callbackContext.success(0);
            return true;
        } else if (action.equalsIgnoreCase("sentMsgToDoudou")) {
            try {
                // optJSONObject yields null when the first argument is missing or is not an
                // object. That case sets RESULT_CANCELED instead.
                JSONObject param = args.optJSONObject(0);
                if (param != null) {
                    String msg = param.optString("msg");

                    // The intent carries msg under "Result" for the activity that started this
                    // one, and it takes effect when this activity finishes. optString gives "" if
                    // the msg key is absent.
                    Intent touDou = new Intent();
                    touDou.putExtra("Result", msg);
                    cordova.getActivity().setResult(Activity.RESULT_OK, touDou);
                } else {
                    cordova.getActivity().setResult(Activity.RESULT_CANCELED);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            callbackContext.success(0);
            return true;
        } else if (action.equals("openCameraWithFrame")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "请在兜兜里面执行该接口", Toast.LENGTH_LONG).show();
                }
            });
            callbackContext.success(0);
            return true;
        }

        // Returning false lets Cordova report the action as not found.
        return false;
    }

    /**
     * Sends resultCode 0 with a fixed message through success. A null callback is skipped, and any
     * exception is only logged.
     */
    public void onOneKeyPullSuccess(CallbackContext callbackContext) {
        if (callbackContext != null) {
            try {
                JSONObject errorMsg = new JSONObject();
                errorMsg.put("resultCode", 0);
                errorMsg.put("message", "群组聊天已结束");
                callbackContext.success(errorMsg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the given resultCode through success, not error. A null or empty message is replaced
     * by the default text.
     */
    public void oneKeyPullFail(CallbackContext callbackContext, int resultCode, String message) {
        if (callbackContext != null) {
            try {
                JSONObject errorMsg = new JSONObject();
                errorMsg.put("resultCode", resultCode);
                errorMsg.put("message", TextUtils.isEmpty(message) ? "一键拉起失败" : message);
                callbackContext.success(errorMsg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a trace log line, then sends result, message and collectState as a success payload.
     * Nothing is sent if the callback is null.
     */
    public void onCloseHnaDoc(CallbackContext callbackContext, String result, String message, String collectState) {
        if (callbackContext != null) {
            try {
                JSONObject errorMsg = new JSONObject();
                errorMsg.put("result", result);
                errorMsg.put("message", message);
                errorMsg.put("collectState", collectState);

                com.evdalix.android.ekingutils.TraceLog.debug("-----CallBack REQUEST_HNA_DOC");

                callbackContext.success(errorMsg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends code and msg through success. Unlike the helpers above there is no null check, so a
     * null callback throws inside the try and is only logged.
     */
    public void onMsgFroward(CallbackContext callbackContext, int code, String msg) {
        try {
            JSONObject msgResult = new JSONObject();
            msgResult.put("code", code);
            msgResult.put("msg", msg);
            callbackContext.success(msgResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resultCode is the string "0", not a number, and select is always an empty object.
     */
    public void selectPanelFail(CallbackContext callbackContext) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("resultCode", "0");
            JSONObject select=new JSONObject();
            msg.put("select",select);
            callbackContext.success(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
