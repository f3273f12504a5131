/*
 * Sends requests to one configured service URL, either queued with a listener or run on the
 * calling thread. On construction it compares the running app version with the one saved in
 * preferences and sets the shared force-reload flag. Both paths build parameters with
 * RequestBuilder and wrap them in a WebRequest. The synchronous path reads the body, strips an XML
 * string envelope and checks ResultCode. It then decrypts EncodeResult, checks the inner
 * ResultCode again, and logs the outcome through RequestLogger. The appConfig and appInfo
 * singletons supply the URL, language and app data used on every path.
 */
package com.drabera.mobile.android.frameworks.service.httpimpl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.evdalix.net.client.HttpRequestManager;
import com.evdalix.net.request.BaseRequest;
import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.log.RequestLogger;
import com.evdalix.net.util.ApiException;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.mobile.android.frameworks.service.parser.RequestBuilder;
import com.drabera.mobile.android.frameworks.service.parser.RequestParams2;
import com.drabera.mobile.android.frameworks.service.parser.WebRequest;
import com.drabera.mobile.android.frameworks.service.response.ServiceResultHandler;
import com.drabera.mobile.android.frameworks.service.util.AppEnvironment;
import com.drabera.mobile.android.frameworks.service.util.LanguageConstants;
import com.drabera.mobile.android.frameworks.service.util.MdmConfigLoader;
import com.drabera.mobile.android.frameworks.service.util.PreferenceHelper;
import com.drabera.mobile.android.frameworks.service.util.ServiceSettings;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求实现
 */
public class GKHttpImpl extends HttpRequestManager {

	/**
	 * Exposes the same settings singleton used to build every request here, including the service
	 * URL and the language that picks message tags.
	 */
	public ServiceSettings getAppConfig() {
		return appConfig;
	}

	// 接口设置（集中）
	protected ServiceSettings appConfig = MdmConfigLoader.getInstance();
	// App信息
	protected AppInfoProvider appInfo = AppInfoProvider.getInstance();

	/**
	 * Field initializers for appConfig and appInfo run after super returns and before
	 * checkAppVersion, so the version check can already use appInfo together with the inherited
	 * appContext.
	 */
	public GKHttpImpl(Context context, long maxIdleConnectionTimeoutInMs) {
		super(context, null, null, maxIdleConnectionTimeoutInMs);
		checkAppVersion();
	}
	
	public GKHttpImpl(Context context) {
		// Defaults the idle connection timeout to 30000 ms, i.e. 30 seconds.
		this(context, 30000);
	}
	
	@Override
	public Handler getMainHandler() {
		return mainHandler;
	}
	
	@Override
	public Context getContext() {
		return appContext;
	}

	/***
	 * 版本信息检测
	 */
	private void checkAppVersion() {
		// Raises the force-reload flag only when the running version differs from the one stored
		// under KEY_APP_VERSION; a null stored value makes equalsIgnoreCase return false, so a
		// first run counts as a change.
		AppEnvironment.getInstance().markMdmByPackage(appInfo.getPackageName(appContext));
		String preVersion = (String) PreferenceHelper.getValue(appContext,
				"PRE_APP_GKCONFIG", "KEY_APP_VERSION", "String");
		if (!appInfo.getAppVersion(appContext).equalsIgnoreCase(preVersion)) {
			SharedPreferences.Editor editor = PreferenceHelper.getPrefs(appContext, "PRE_APP_GKCONFIG").edit();
			editor.putString("KEY_APP_VERSION", appInfo.getAppVersion(appContext));
			// commit writes synchronously, so the new version is saved before the flag is set, and
			// the next start with the same version clears the flag.
			editor.commit();
			AppEnvironment.getInstance().setForceReload(true); //主动刷新
		} else {
			AppEnvironment.getInstance().setForceReload(false);
		}
	}

	/**
	 * 请求服务
	 */
	public Call requestApi(String methodName, String requestParams, RequestListener listener) {
		// The listener is bound to this client before the network check, so it holds the client
		// even when no request is sent.
		if (listener != null) {
			listener.setHttpClient(this);
		}
		// When checkNetwork returns false nothing is enqueued and null is returned, so callers
		// must accept a null Call.
		if (checkNetwork(appContext, listener)) {
			// 构建请求参数
			RequestParams2 paramsMap = RequestBuilder.buildParams(appContext, appConfig, appInfo, methodName, requestParams);
			// 发送请求
			return this.enqueueRequest(new WebRequest(appConfig.getServiceUrl(), paramsMap), listener);
		}
		return null;
	}

	/**
	 * 加入请求队列
	 */
    public Call enqueueRequest(BaseRequest request, RequestListener listener) {
        // 发送请求
        return this.enqueueWithListener(request, new ServiceResultHandler(this, listener));
    }

    /**
     * 执行Json请求操作
     */
    public String executeRequest(String method, String requestParams) throws ApiException {
		// Synchronous counterpart of requestApi: it returns the decrypted JSON or throws
		// ApiException, and the network is checked here and again in sendAndParse.
		if (!DeviceUtils.isNetworkAvailable(appContext)) {
			throw new ApiException("ERROR_NETWORK_NULL", "网络不通,请设置网络后重试");
		}
		// 构建请求参数
		RequestParams2 paramsMap = RequestBuilder.buildParams(appContext, appConfig, appInfo, method, requestParams);
		// 发送请求
		WebRequest serviceRequest = new WebRequest(appConfig.getServiceUrl(), paramsMap);
		// 日志记录器
		RequestLogger logger = new RequestLogger();
		logger.setRequest(serviceRequest);
		try {
			String ret = sendAndParse(serviceRequest, logger);
			// On success the returned JSON is stored with setParams before logSuccess is called.
			logger.setParams(ret);
			logger.logSuccess();
			return ret;
		} catch (ApiException e) {
			// Errors from the logger are swallowed so the original ApiException, not a logging
			// failure, reaches the caller.
			try {
				logger.setErrorCode(e.getCode());
				logger.setErrorMessage(e.getDetail());
				logger.logFailure();
			} catch (Exception e2) {}
			throw e;
		}
	}

	/***
	 * 执行业务，并返回Json字符串
	 */
	private String sendAndParse(WebRequest serviceRequest, RequestLogger logger) throws ApiException {
		if (!DeviceUtils.isNetworkAvailable(appContext)) {
			throw new ApiException("ERROR_NETWORK_NULL", "网络不通,请设置网络后重试");
		}
		// A request is rejected as ERROR_INTERFACE before anything is sent unless its retry count
		// is exactly 3.
		if (serviceRequest == null || serviceRequest.getRetryCount() != 3) {
			throw new ApiException("ERROR_INTERFACE", "接口异常");
		}
		try {
			// 同步执行
			Response result = this.execute(serviceRequest);
			if (result == null) {
				throw new ApiException("ERROR_INTERFACE", "接口异常");
			}
			if (result.isSuccessful()) {
				// string() reads the whole body into memory and closes it; the logger first gets
				// this raw text, then the parsed result replaces it.
				String json = result.body().string();
				if (logger != null) {
					logger.setResponse(json);
				}
				String parsedJson = parseResponse(appContext, json);
				if (logger != null && !TextUtils.isEmpty(parsedJson)) {
					logger.setResponse(parsedJson);
				}
				return parsedJson;
			} else {
				// On a non-success status the response is closed and the HTTP status code becomes
				// the error code, e.g. a 500 gives ApiException("500", message).
				result.close();
				throw new ApiException(result.code() + "", result.message());
			}
		} catch (ApiException apiException) {
			apiException.printStackTrace();
			throw apiException;
		} catch (Exception exception) {
            exception.printStackTrace();
			throw new ApiException("UN_KNOW", "未知错误");
		} 
	}

    private String parseResponse(Context context,String json) throws ApiException {
        // Unwraps the response in two layers: first an XML string envelope whose ResultCode is
        // checked, then the decrypted EncodeResult, whose own ResultCode is checked again.
        if (TextUtils.isEmpty(json)) {
            throw new ApiException("ERROR_INVOKE_RESULT_NULL", "返回值为空");
        }

        // These sentinel bodies are matched exactly, while ERROR_INTERFACE below is matched as a
        // prefix.
        if (json.equals("ERROR_INVOKE_CONNECT") || json.equals("ERROR_INVOKE_SOCKET")) {
            throw new ApiException("ERROR_INVOKE_CONNECT", "您的网速不太给力噢!");
        }

        if (json.startsWith("ERROR_INTERFACE")) {
            throw new ApiException("ERROR_INTERFACE", "接口异常");
        }

        json = DeviceUtils.unescapeXml(json);
        // The text inside the tempuri string element is used when found; otherwise the unescaped
        // body is parsed as it is.
        String noHeadJson = DeviceUtils.extractTagBetween(json, "string xmlns=\"http://tempuri.org/\"", "string");
        if (!TextUtils.isEmpty(noHeadJson)) {
            json = noHeadJson;
        }
        if (TextUtils.isEmpty(json)) {
            throw new ApiException("ERROR_INTERFACE_RESULT_NULL", "业务接口无返回数据");
        }

        String resultCode = DeviceUtils.extractTag(json, "ResultCode");
        // Chinese selects MessageCN and any other language MessageEN; the same choice picks
        // DetailCN or DetailEN below.
        String msg = DeviceUtils.extractTag(json, appConfig.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? "MessageCN" : "MessageEN");
        // An empty or missing ResultCode counts as success, as do "0", "Suc-A-001-0001" and
        // "Success"; for example ResultCode E-1 skips this block and ends in ApiException("E-1",
        // msg).
        if (TextUtils.isEmpty(resultCode) || "0".equals(resultCode) || "Suc-A-001-0001".equals(resultCode) || "Success".equals(resultCode)) {
            // 接口调用成功
            json = DeviceUtils.extractTag(json, "EncodeResult");
            if (TextUtils.isEmpty(json)) {
                throw new ApiException("ERROR_INTERFACE_RESULT_NULL", "业务接口无返回数据");
            }

            json = RequestBuilder.decryptResponse(context, appConfig, json);

            if (TextUtils.isEmpty(json)) {
                throw new ApiException("UN_KNOW", "未知错误");
            }

            // After decryption the code, message and later the detail are read from the inner
            // JSON, so an inner failure reports the inner values.
            resultCode = DeviceUtils.extractTag(json, "ResultCode");
            msg = DeviceUtils.extractTag(json, appConfig.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? "MessageCN" : "MessageEN");

            if (TextUtils.isEmpty(resultCode) || "0".equals(resultCode) || "Suc-A-001-0001".equals(resultCode) || "Success".equals(resultCode)) {
                return json;
            }
        }

        if (resultCode == null) {
            resultCode = "UN_KNOW";
        }
        // A failing response without a message tag still throws with a readable fallback text.
        if (msg == null) {
            msg = "未知错误";
        }

        String detail = DeviceUtils.extractTag(json, appConfig.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? "DetailCN" : "DetailEN");

        // The detail text is only logged; the thrown exception carries just the code and message.
        TraceLog.error(detail);

        throw new ApiException(resultCode, msg);

    }

}
