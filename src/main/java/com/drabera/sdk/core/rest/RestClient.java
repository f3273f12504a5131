/*
 * Builds requests to the configured server, sends them, and turns replies into typed objects. init
 * must run first, because it stores the application context and client key that the header
 * builders and senders read. On the encrypted path, device and runtime headers plus the body are
 * put in JSON, which is encrypted with a fresh random AES key. That key is itself encrypted with
 * an embedded RSA public key, and both sit in a FIDO-style body. On the plain path, headers are
 * copied as strings and the body is attached as is. parseResponse returns a success result or
 * throws RemoteException.
 */
package com.drabera.sdk.core.rest;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.drabera.sdk.core.CoreLibConfig;
import com.drabera.sdk.core.battery.BatteryManager;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.core.exception.RemoteException;
import com.drabera.sdk.core.exception.SdkException;
import com.drabera.sdk.core.logger.Logger;
import com.drabera.sdk.core.utils.AppUtils;
import com.drabera.sdk.core.utils.CollectionUtils;
import com.drabera.sdk.core.utils.GsonUtils;
import com.drabera.sdk.core.utils.HardwareUtils;
import com.drabera.sdk.core.utils.ShellUtils;
import com.drabera.sdk.core.utils.security.SecurityManager;
import com.drabera.sdk.core.wifi.WifiInfo;
import com.drabera.sdk.core.wifi.WifiManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RestClient {

	/**
	 * One eager instance, so the context and client key set by init are shared by every caller of
	 * getInstance.
	 */
	private static final RestClient INSTANCE = new RestClient();
	private static final String AES_KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * Becomes true only after a non-empty client key is found; until then init redoes the whole
	 * setup.
	 */
	private boolean isInited = false;
	private String mClientKey;
	private Context mCtx;

	private RestClient() {
	}

	public static final RestClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Later calls after a successful one do nothing, even with a different context. If the client
	 * key is empty, the context and config are already set but isInited stays false, so the next
	 * call retries. ctx must be non-null.
	 */
	public void init(Context ctx) {
		if (!this.isInited || mCtx == null) {
			this.mCtx = ctx.getApplicationContext();
			CoreLibConfig.init(this.mCtx);
			this.mClientKey = AppUtils.getClientKey(this.mCtx);
			if (TextUtils.isEmpty(this.mClientKey)) {
				throw new SdkException(SdkErrorCode.CLIENTKEY_NOT_EXTIS);
			}
			this.isInited = true;
		}
	}

	private String getFullUrl(String url){
		return CoreLibConfig.HTTP_URL_SERVER.concat(url);
	}

	/**
	 * All puts share one try, so a failure stops the later keys and the map is returned partly
	 * filled; e.g. if the battery read throws, "isRoot" is absent. "imei" actually holds the
	 * filtered device fingerprint and "liscense" its MD5. Reads mCtx, so init must have run.
	 */
	public Map<String, Object> getClientHeaders(){
		Map<String, Object> headers = new HashMap<String, Object>(0);
		try {
			//device model
			headers.put("device", Build.MANUFACTURER + Build.MODEL);

			//imei
			headers.put("imei", getDeviceImei(mCtx));

			//license
			headers.put("liscense", getDeviceLicence(mCtx));

			//os
			headers.put("os", "android");

			//osversion
			headers.put("osversion", Build.VERSION.RELEASE);

			//battery
			headers.put("battery", String.valueOf(BatteryManager.getLevel(mCtx)));

			//isroot
			headers.put("isRoot", ShellUtils.checkRootPermissionWithoutPrompt());

		}catch (Exception e){
			Logger.d("fail to build some client header", e);
		}
		return headers;
	}

	/**
	 * "wifi" is added only when a connection with a non-empty name is found; "clientapikey" is
	 * null if init has not succeeded.
	 */
	public Map<String, Object> getRuntimeHeaders(){
		Map<String, Object> headers = new HashMap<String, Object>(0);
		try {
			//wifi
			WifiInfo wifiInfo = WifiManager.getConnectInfo(mCtx);
			if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getName())) {
				headers.put("wifi", wifiInfo.getName());
			}

			//client api key
			headers.put("clientapikey", mClientKey);
		}catch (Exception e){
			Logger.d("fail to build some runtime header", e);
		}
		return headers;
	}

	/**
	 * The two maps stay nested under "Client-Profile" and "Runtime-Profile", not flattened.
	 */
	public Map<String, Object> getDefaultHeaders(){
		return getHeaders(getClientHeaders(), getRuntimeHeaders());
	}

	/**
	 * A null argument just omits its key, so passing two nulls yields an empty map.
	 */
	public Map<String, Object> getHeaders(Map<String, Object> clientProfile, Map<String, Object> runtimeProfile){
		Map<String, Object> headers = new HashMap<String, Object>(0);
		if(clientProfile != null){
			headers.put("Client-Profile", clientProfile);
		}

		if(runtimeProfile != null){
			headers.put("Runtime-Profile", runtimeProfile);
		}
		return headers;
	}

	/**
	 * Derived from the same fingerprint sent as "imei", so the two headers always agree.
	 */
	private String getDeviceLicence(Context ctx){
		String imei = getDeviceImei(ctx);
		return SecurityManager.md5(imei);
	}

	private String getDeviceImei(Context ctx){
		String deviceFingerPrint = HardwareUtils.getDeviceFingerPrintFilter(ctx);
		return deviceFingerPrint;
	}

	/**
	 * The method is passed as null, so buildRequest skips setMethod and the request keeps whatever
	 * method RestRequest already holds.
	 */
	public RestRequest buildRequestEncrypt(String url, Map<String, Object> headers, Object body){
		return buildRequest(url, headers, body, null, true);
	}

	public RestRequest buildRequestEncrypt(String url, Object body){
		return buildRequest(url, getDefaultHeaders(), body, null, true);
	}

	public RestRequest buildRequestUnEncrypt(String url, Map<String, Object> headers, Object body){
		return buildRequest(url, headers, body, null, false);
	}

	private RestRequest buildRequest(String url, Map<String, Object> headers, Object body, String method, boolean isEncrypt) {

		RestRequest request;
		if (isEncrypt) {
			request = buildRequestEncrypt(headers, body);
		} else {
			request = buildRequestUnEncrypt(headers, body);
		}

		request.setUrl(getFullUrl(url));
		// Null or empty leaves the method already on the request untouched.
		if (!TextUtils.isEmpty(method)) {
			request.setMethod(method);
		}

		return request;
	}

	/**
	 * 复杂请求生成加密request
	 */
	private RestRequest buildRequestEncrypt(Map<String, Object> headers, Object body) {

		// Fixed id and type, identical on every encrypted request.
		RestRequest.Credential credential = new RestRequest.Credential();
		credential.setId("2.0");
		credential.setType("FIDO");

		RestRequest.ClientData clientData = new RestRequest.ClientData();

		// 生成aes key
		String key = generateAesKey();

		// An empty header map and a null body are both left out, so with neither the encrypted
		// plaintext is just "{}".
		Map<String, Object> clientExt = new HashMap<String, Object>(0);
		if(!CollectionUtils.isEmpty(headers)){
			clientExt.put("header", headers);
		}
		if(body != null){
			clientExt.put("data", body);
		}

		// 生成文本
		String text;
		try {
			text = GsonUtils.toJson(clientExt);
		} catch (Exception e) {
			throw new RemoteException(e, RemoteException.RemoteErrorCode.REQUEST_PARSE_ERROR);
		}

		// 加密
		String cryptText;
		try {
			// Key length comes from config, so it must agree with generateAesKey; the cipher bytes
			// are Base64-encoded to fit a JSON string.
			cryptText = SecurityManager.encryptByBase64ToString(SecurityManager.encryptByAes(key, text, CoreLibConfig.AES_KEY_LEN));
		} catch (Exception e) {
			throw new RemoteException(e, RemoteException.RemoteErrorCode.REQUEST_ENCRYPT_ERROR);
		}

		RestRequest.AuthenticatorData authenticatorData = new RestRequest.AuthenticatorData();
		authenticatorData.setData(cryptText);

		// 用公钥加密aes key
		String sign;
		try {
			// The per-request AES key is encrypted with the embedded RSA public key so the
			// receiver can recover it with the matching private key. Throwable is caught, so even
			// errors are reported as REQUEST_ENCRYPT_ERROR.
			String publicKej = SecurityManager.encryptByBase64ToString(SecurityManager.encryptByRsa("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCy7wHRqK+irbU6NK7iJxkaDYaFgKL28IgBU4Tlpx7P0asKDsfs76q0zURs+0XpuyFAWPInQBA/J1fTWNjUXWxWduD1SGyHvn6VsCP2pMhvazttCFmaRk3sxj+6NSib1h7U82GH0aXcmt4WBfwW6P6NgluAeFKiBlus+4cZJ2wA3QIDAQAB", key));
			sign = publicKej;
		} catch (Throwable e) {
			throw new RemoteException(e, RemoteException.RemoteErrorCode.REQUEST_ENCRYPT_ERROR);
		}

		RestRequest.Signature signature = new RestRequest.Signature();
		signature.setKey(sign);

		RestRequest.FidoAssertion fidoAssertion = new RestRequest.FidoAssertion();
		fidoAssertion.setCredential(credential);
		fidoAssertion.setClientData(clientData);
		fidoAssertion.setAuthenticatorData(authenticatorData);
		fidoAssertion.setSignature(signature);

		RestRequest.RestRequestBody requestBody = new RestRequest.RestRequestBody();
		requestBody.setFIDOAssertion(fidoAssertion);

		// Only content-type headers travel in the clear; device headers ride inside the encrypted
		// data.
		Map<String, String> reqHeaders = new HashMap<String, String>(0);
		reqHeaders.put("Content-Type", "application/json");
		reqHeaders.put("Accept", "application/json");

		RestRequest request = new RestRequest();
		request.setHeaders(reqHeaders);
		request.setBody(requestBody);
		// Keeps the plaintext AES key on the request object beside the encrypted body.
		request.setSourceKey(key);

		return request;
	}

	/**
	 * 复杂请求生成非加密request
	 */
	public RestRequest buildRequestUnEncrypt(Map<String, Object> headers, Object body) {
		// Caller keys are put after the defaults and can overwrite Content-Type or Accept. Null
		// values stay null, Strings are copied, and anything else becomes Gson JSON, or toString
		// if that fails; e.g. a nested profile map becomes a JSON object string.
		Map<String, String> reqHeaders = new HashMap<String, String>(0);
		reqHeaders.put("Content-Type", "application/json");
		reqHeaders.put("Accept", "application/json");
		if(!CollectionUtils.isEmpty(headers)) {
			for (String key : headers.keySet()) {
				Object val = headers.get(key);
				if(val == null) {
					reqHeaders.put(key, null);
				}else if (val instanceof String) {
					reqHeaders.put(key, val.toString());
				} else {
					try {
						reqHeaders.put(key, GsonUtils.toJson(val));
					} catch (Exception e) {
						reqHeaders.put(key, val.toString());
					}
				}
			}
		}
		RestRequest request = new RestRequest();
		request.setHeaders(reqHeaders);
		request.setBodyUnEncrypt(body);
		return request;
	}

	/**
	 * A configured length of 256 gives 32 characters; any other value, such as 128, gives 16.
	 */
	private String generateAesKey() {
		int len = 0;
		if (CoreLibConfig.AES_KEY_LEN == 256) {
			len = 32;
		} else {
			len = 16;
		}

		// 使用安全随机数生成aes key
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			// Each character is drawn uniformly from the 62 letters and digits.
			key.append(AES_KEY_CHARS.charAt(random.nextInt(AES_KEY_CHARS.length())));
		}
		return key.toString();
	}

	/**
	 * The request is encrypted and carries the default headers. parseResponse runs before the Void
	 * check, so server errors still throw even when no result is wanted. requestCls must be
	 * non-null, and the data is parsed into it, with failures reported as RESPONSE_PARSE_ERROR.
	 */
	public Object request(String url, Object body, Class requestCls){
		RestMethodResponse response;
		RestResult result;

		RestRequest request = buildRequestEncrypt(url, body);

		response = doRequest(request);

		result = parseResponse(response);

		if (Void.class.isAssignableFrom(requestCls)) {
			return null;
		}

		try {
			return GsonUtils.fromJson(result.getData(), requestCls);
		} catch (Exception e) {
			throw new RemoteException(e, RemoteException.RemoteErrorCode.RESPONSE_PARSE_ERROR);
		}

	}

	/**
	 * Same steps as the public request, but for a request built beforehand.
	 */
	private Object request(RestRequest request, Class requestCls) {
		RestMethodResponse response;
		RestResult result;

		response = doRequest(request);

		result = parseResponse(response);

		if (Void.class.isAssignableFrom(requestCls)) {
			return null;
		}

		try {
			return GsonUtils.fromJson(result.getData(), requestCls);
		} catch (Exception e) {
			throw new RemoteException(e, RemoteException.RemoteErrorCode.RESPONSE_PARSE_ERROR);
		}
	}

	private RestMethodResponse doRequest(RestRequest request) {
		// A new executor is made per call and receives the application context stored by init.
		RestMethod method = getRestMethod(request.getMethod());
		RestMethodResponse response = method.execute(mCtx, request);
		return response;
	}

	private RestMethod getRestMethod(String httpMethod) {
		// Switching on a null String throws NullPointerException, and any other method, e.g.
		// "PUT", throws RemoteException.
		switch (httpMethod) {
			case "GET":
				return new GetRestMethod();
			case "POST":
				return new PostRestMethod();
			default:
				throw new RemoteException("un supported http method: " + httpMethod);
		}
	}

	private RestResult parseResponse(RestMethodResponse response) {

		int statusCode = response.getStatusCode();

		RestResult result = null;
		Exception error = null;
		// Success needs both HTTP 200 and a SUCCESS code; a 200 with another code falls through to
		// the error path.
		if (statusCode == 200) {
			try {
				result = GsonUtils.fromJson(response.getResponse(), new TypeToken<RestResult>() {
				});
			} catch (Exception e) {
				error = e;
			}
			if (result != null && result.getCode() == RestResultCode.SUCCESS) {
				return result;
			}
		}

		RemoteException remoteException;
		// The exception wraps the parse failure only when the 200 body could not be read.
		if (error == null) {
			remoteException = new RemoteException();
		} else {
			remoteException = new RemoteException(error);
		}

		try {
			// The body is parsed again to pull the server's error code and message out of its data
			// field; if data is null, no code is set.
			RestResult errorResult = GsonUtils.fromJson(response.getResponse(), new TypeToken<RestResult>() {});
			if(errorResult.getData() != null) {
				RestErrorData errorData = GsonUtils.fromJson(errorResult.getData(), RestErrorData.class);
				remoteException.setErrorCode(errorData.getCode());
				remoteException.setErrorMsg(errorData.getErrorMsg());
			}
		} catch (Exception e) {
			// Any failure here, e.g. a non-JSON body on a 500, sets the code to the status as
			// text, "500".
			remoteException.setErrorCode(String.valueOf(response.getStatusCode()));
		}
		throw remoteException;
	}

	public String getClientKey() {
		return mClientKey;
	}
}
