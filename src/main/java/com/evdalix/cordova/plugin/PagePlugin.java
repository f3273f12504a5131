/*
 * Page navigation and session actions for a JavaScript page hosted in CordovaPageActivity. For
 * pushes, execute reads the arguments, hides the soft keyboard and builds a PageParams. For back
 * and clear it delegates to the activity's pop and collapse methods. Push and back share one
 * one-second click guard through lastClickTime. Other actions read the page stack, the current
 * URL, the AppSession login fields or a bundled default avatar and answer the callback. The
 * navigation, refresh and clear actions send no callback result.
 */
package com.evdalix.cordova.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evdalix.cordova.CordovaPageActivity;
import com.evdalix.cordova.PageParams;
import com.evdalix.cordova.util.AppSession;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagePlugin extends CordovaPlugin {

    /**
     * Time of the last accepted push or back. Fast clicks do not update it, so the one-second
     * window runs from the last navigation that went through.
     */
    private long lastClickTime;

    private void getPageParams(CallbackContext callbackContext) {
        try {
            CordovaPageActivity activity = (CordovaPageActivity) cordova.getActivity();
            // An empty stack means the page was opened on its own, so its parameters come from the
            // launching intent's Params extra. Otherwise the top entry's params are used.
            if (activity.pageStack.size() <= 0) {
                //单页模式
                String intentParams = cordova.getActivity().getIntent().getStringExtra("Params");

                callbackContext.success(intentParams);

                return;
            } else {
                PageParams pageParams = activity.pageStack.lastElement();
                if (pageParams.getParams() != null) {
                    callbackContext.success(pageParams.getParams());
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the top page has no params or the lookup threw. The callback still
        // succeeds, with null.
        callbackContext.success((String) null);
    }
    
    private void getUri(final CallbackContext callbackContext) {
    	try {
			// getUrl is read on the UI thread, and the callback is answered from there.
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String url = webView.getUrl();
					callbackContext.success(url);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void refreshPage() {
		// The refresh flag is posted to other plugins before the reload. The reload happens only
		// when the underlying view is the imported WebView type.
		webView.postMessage("isRefresh", true);
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View view = webView.getView();
				if (view != null && view instanceof WebView) {
					((WebView)view).reload();
				}
			}
		});
    }
    
    /**
     * 判断是否是快速点击，如果是，提前返回，不往下执行代码
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: after an accepted click at 10000 ms, a click at 10600 gives 600, so it is
        // rejected without moving lastClickTime. A click at 11200 gives 1200 and is accepted. A
        // difference of zero or less, as with a clock set backwards, counts as not fast.
        if ( 0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private void loadBack(String title, int index, CallbackContext callbackContext) {
        CordovaPageActivity activity = (CordovaPageActivity) cordova.getActivity();

        //防止两次点击
        if (isFastDoubleClick()) {
            return;
        }
        // callbackContext is not used, so the caller gets no result whether the pop runs or is
        // skipped.
        activity.popTo(title, index);
    }

    public void loadPage(PageParams params, CallbackContext callbackContext) {
        CordovaPageActivity activity = (CordovaPageActivity) cordova.getActivity();

        //防止两次点击
        if (isFastDoubleClick()) {
            return;
        }

        activity.pushPage(params);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("loadUrl")) {
            String url = null;
            try {
                url = args.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String params = null;
            try {
                params = args.getString(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String animations = null;
            try {
                animations = args.getString(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String portraitStr = null;
            try {
                // Index 3 is not read, and null goes into that constructor slot. Indexes 4 and 5
                // are optional and stay null when missing.
                portraitStr = args.getString(4);
            } catch (Exception e) {
            }
            String navbarColor = null;
            try {
                navbarColor = args.getString(5);
            } catch (Exception e) {
            }

            View view = cordova.getActivity().getCurrentFocus();
            if (view != null) {
                // The keyboard is hidden before pushing so it does not stay open over the new
                // page.
                InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The seventh constructor argument is false here and true for loadUrlWithNavBar.
            PageParams page = new PageParams(url, params, animations, null, portraitStr, navbarColor, false, null, null);
            loadPage(page, callbackContext);

            return true;
        } else if (action.equals("loadUrlWithNavBar")) {

            // The same values come from a JSON object, and each missing key leaves its variable
            // null. The infoUrl key fills the slot that loadUrl fills from index 5.
            JSONObject jParams = args.getJSONObject(0);
            String url = null;
            String params = null;
            String animations = null;
            String portraitStr = null;
            String navbarColor = null;
            if (jParams != null) {
                try {
                    url = jParams.getString("url");
                } catch (Exception e) {

                }
                try {
                    params = jParams.getString("params");
                } catch (Exception e) {

                }
                try {
                    animations = jParams.getString("slideType");
                } catch (Exception e) {

                }
                try {
                    portraitStr = jParams.getString("ifOnSensor");
                } catch (Exception e) {
                }
                try {
                    navbarColor = jParams.getString("infoUrl");
                } catch (Exception e) {
                }
            }

            View view = cordova.getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            PageParams page = new PageParams(url, params, animations, null, portraitStr, navbarColor, true, null, null);
            loadPage(page, callbackContext);

            return true;
        } else if (action.equals("getPageParams")) {
            getPageParams(callbackContext);
            return true;
        } else if (action.equals("back")) {
            String title = "";
            try {
                title = args.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int count = 0;
            try {
                // The count arrives as a string, and a missing or non-numeric value leaves it at
                // 0.
                count = Integer.parseInt(args.getString(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadBack(title, count, callbackContext);
            return true;
        } else if (action.equals("refresh")) {
        	refreshPage();
        	return true;
        } else if (action.equals("getCurrentUri")) {
        	getUri(callbackContext);
        	return true;
        } else if (action.equals("clearPageStack")) {
            CordovaPageActivity activity = (CordovaPageActivity) cordova.getActivity();
            activity.collapseToTop();//清空跳转栈

            return true;
        } else if (action.equals("getLoginInfo")) {
            AppSession appSession = AppSession.getInstance();
            JSONObject jobject = new JSONObject();
            jobject.put("account", appSession.getAccount()); //account
            jobject.put("name", appSession.getName()); //name
            jobject.put("number", appSession.getNumber());//number
            jobject.put("organFullName", appSession.getOrganFullName());//organFullName
            jobject.put("tel", appSession.getTel());//tel
            jobject.put("loginToken", appSession.getToken());//loginToken
            jobject.put("nodeID", appSession.getNodeId());//nodeID
            // organID carries the session's organ path value.
            jobject.put("organID", appSession.getOrganPath());//organID

            callbackContext.success(jobject);
            return true;
        } else if (action.equals("getAvatarBase64")) {
            String account = "";
            try {
                account = args.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", account);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Resources resources = cordova.getActivity().getResources();
                // The same bundled default avatar is encoded for every account; account is only
                // echoed back. A failed decode gives an empty Base64String, and an exception
                // leaves that key out entirely.
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.light_defaultavatar);
                if (bitmap != null) {
                    jsonObject.put("Base64String", bitmapToPngBase64(bitmap));
                } else {
                    jsonObject.put("Base64String", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callbackContext.success(jsonObject);
            return true;
        }
        return false;
    }
    /**
     * 将bitmap转换成base64字符串，采用PNG图片压缩格式
     *
     * @param bit  Bitmap
     */
    public static String bitmapToPngBase64(Bitmap bit) {
        // Returns null for a null bitmap or on IOException.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bit != null) {
                baos = new ByteArrayOutputStream();
                //将bit使用PNG进行压缩 质量为100%，0代表最差 100代表最好 存储到baos中
                bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                // Reading the bytes after close works because closing a ByteArrayOutputStream does
                // not affect its buffer. The second flush and close in finally have no effect
                // either.
                byte[] bytes = baos.toByteArray();
                // DEFAULT wraps lines, so the result contains a newline after every 76 output
                // characters.
                result = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
