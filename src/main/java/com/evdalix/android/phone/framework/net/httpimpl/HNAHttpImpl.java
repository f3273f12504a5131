/*
 * Sends route-based form requests to the configured base URL, first through an Init call and then
 * through asynchronous or synchronous invocations. initialize parses the Init reply into a
 * RequestInfo and stores it in netConfig, and the later invoke and invokeSyncWithType calls refuse
 * to run until it is stored, reporting code -10. Requests are built by RequestXmlUtil.buildFields
 * from netConfig and the app info provider, and asynchronous replies pass through ResultCallback.
 * The synchronous path checks the HTTP status, the outer ReturnCode, known error markers and the
 * decrypted inner ReturnCode, and returns the decrypted XML only when that code is 0.
 */
package com.evdalix.android.phone.framework.net.httpimpl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evdalix.net.client.HttpRequestManager;
import com.evdalix.net.request.BaseRequest;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.log.RequestLogger;
import com.evdalix.net.util.ApiException;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.android.phone.framework.net.callback.ResultCallback;
import com.evdalix.android.phone.framework.net.model.RequestInfo;
import com.evdalix.android.phone.framework.net.config.AppKeyConfig;
import com.evdalix.android.phone.framework.net.config.InitResponseParser;
import com.evdalix.android.phone.framework.net.config.NetConfig;
import com.evdalix.android.phone.framework.net.request.FormRequest;
import com.evdalix.android.phone.framework.net.request.RequestFields;
import com.evdalix.android.phone.framework.net.request.RequestXmlUtil;

import okhttp3.Call;
import okhttp3.Response;

public class HNAHttpImpl extends HttpRequestManager
{

    /**
     * Defaults to the AppKeyConfig singleton, so instances share its init info and session id
     * unless setNetConfig replaces it.
     */
    protected NetConfig netConfig = AppKeyConfig.getInstance ();

    protected AppInfoProvider agent = AppInfoProvider.getInstance ();

    public HNAHttpImpl (Context context, long timeOut)
    {
        super (context, null, null, timeOut);
    }

    public HNAHttpImpl (Context context)
    {
        // The default timeout passed to the superclass is 60 * 1000 = 60000.
        this (context, 60 * 1000);
    }

    @Override
    public Handler getMainHandler ()
    {
        return mainHandler;
    }

    public NetConfig getNetConfig ()
    {
        return netConfig;
    }

    public void setNetConfig (NetConfig config)
    {
        this.netConfig = config;
    }

    @Override
    public Context getContext ()
    {
        return appContext;
    }

    public Call initialize (final RequestListener listener)
    {
        if (listener != null)
            listener.setHttpClient (this);
        // Wraps the caller's listener so that the Init reply is parsed and stored in netConfig
        // before the caller hears of success. An empty or unparseable reply becomes a -10 error
        // instead.
        RequestListener initListener = new RequestListener ()
        {
            @Override
            public void onError (RequestLogger error)
            {
                if (listener != null)
                {
                    // Copies the wrapper's delivery mode and request onto the caller's listener
                    // before forwarding, so the caller sees the same context as the wrapper.
                    listener.setPostToMain (isPostToMain ());
                    listener.setRequest (getRequest ());
                    listener.onError (error);
                }
            }

            @Override
            public void onSuccess (RequestLogger result)
            {
                if (listener != null)
                {
                    listener.setPostToMain (isPostToMain ());
                    listener.setRequest (getRequest ());
                }
                if (TextUtils.isEmpty (result.getResponse ()))
                {
                    result.setErrorCode ("-10");
                    result.setErrorMessage ("初始化失败,请先完成初始化接口调用");
                    if (listener != null)
                        listener.onError (result);
                }
                else
                {
                    RequestInfo init = InitResponseParser.parseInit (result.getResponse ());

                    if (init == null)
                    {
                        result.setErrorCode ("-10");
                        result.setErrorMessage ("初始化失败,请先完成初始化接口调用");
                        if (listener != null)
                            listener.onError (result);
                        return;
                    }

                    // Storing init here is what makes isInitialized true for every later invoke on
                    // this netConfig.
                    HNAHttpImpl.this.getNetConfig ().setInitInfo (init);

                    // The result params are replaced with "0" before the caller is notified.
                    result.setParams ("0");
                    if (listener != null)
                        listener.onSuccess (result);

                    // This runs after success is reported. A QueryDev value of exactly "true"
                    // sends the device info with a null listener, so its outcome reaches no
                    // listener.
                    if (init.getQueryDev ().equals ("true"))
                    {
                        queryDeviceInfo ();
                    }
                }
            }
        };
        initListener.setHttpClient (this);
        // Init skips checkInitialized, because it is the call that creates the state that check
        // requires.
        if (!checkNetwork (appContext, listener))
            return null;

        // The Init request uses the route Init, the XML response type and empty params.
        RequestFields fields = RequestXmlUtil.buildFields (appContext, netConfig, agent, "Init", "XML", "");
        FormRequest request = new FormRequest (netConfig.getBaseUrl (), fields);
        return invokeRequest (request, initListener);
    }

    private void queryDeviceInfo ()
    {
        String params = "<Parameters>" + DeviceUtils.buildDeviceInfoXml (appContext) + "</Parameters>";
        invokeXml ("QueryDeviceInfo", params, null);
    }

    public Call invokeXml (String routeName, String params, RequestListener listener)
    {
        return invoke (routeName, "XML", params, listener);
    }

    public Call invoke (String routeName, String responseType, String params, RequestListener listener)
    {
        if (listener != null)
            listener.setHttpClient (this);
        // The network is checked before the init state. Either failure returns null instead of a
        // Call.
        if (!checkNetwork (appContext, listener) || !checkInitialized (listener))
            return null;

        RequestFields fields = RequestXmlUtil.buildFields (appContext, netConfig, agent, routeName, responseType, params);
        FormRequest request = new FormRequest (netConfig.getBaseUrl (), fields);
        return invokeRequest (request, listener);
    }

    public Call invokeRequest (BaseRequest request, RequestListener listener)
    {
        return enqueueWithListener (request, new ResultCallback (this, listener));
    }

    public String invokeSync (String routeName, String params) throws ApiException
    {
        return invokeSyncWithType (routeName, "XML", params);
    }

    public String invokeSyncWithType (String routeName, String responseType, String params) throws ApiException
    {
        // Failures are thrown as ApiException on the calling thread rather than delivered to a
        // listener, and the init state is checked before the network.
        if (!netConfig.isInitialized ())
        {
            throw new ApiException ("-10", "初始化失败,请先完成初始化接口调用");
        }
        if (!DeviceUtils.isNetworkAvailable (appContext))
        {
            throw new ApiException ("ERROR_NETWORK_NULL", "网络不通,请设置网络后重试");
        }
        RequestFields fields = RequestXmlUtil.buildFields (appContext, netConfig, agent, routeName, responseType, params);
        FormRequest request = new FormRequest (netConfig.getBaseUrl (), fields);
        RequestLogger logger = new RequestLogger ();
        logger.setRequest (request);
        try
        {
            String result = sendAndParse (request, logger);
            logger.setParams (result);
            logger.logSuccess ();
            return result;
        }
        catch (ApiException e)
        {
            // Errors raised while logging are ignored, so the original ApiException is still
            // rethrown.
            try
            {
                logger.setErrorCode (e.getCode ());
                logger.setErrorMessage (e.getDetail ());
                logger.logFailure ();
            }
            catch (Exception ex)
            {
            }
            throw e;
        }
    }

    private String sendAndParse (FormRequest request, final RequestLogger logger) throws ApiException
    {
        if (!DeviceUtils.isNetworkAvailable (appContext))
        {
            throw new ApiException ("ERROR_NETWORK_NULL", "网络不通,请设置网络后重试");
        }
        // A null request, or one whose retry count is not exactly 3, is rejected before any
        // network call.
        if (request == null || request.getRetryCount () != 3)
        {
            throw new ApiException ("ERROR_INTERFACE", "接口异常");
        }
        try
        {
            Response response = execute (request);
            if (response == null)
            {
                throw new ApiException ("ERROR_INTERFACE", "接口异常");
            }
            if (!response.isSuccessful ())
            {
                // The response is closed before throwing, and the HTTP status becomes the error
                // code; for example, 404 gives the code "404" with the status message.
                response.close ();
                throw new ApiException (response.code () + "", response.message ());
            }
            String result = response.body ().string ();
            if (logger != null)
                logger.setResponse (result);
            return parseResponse (appContext, logger, result);
        }
        catch (ApiException e)
        {
            e.printStackTrace ();
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            // Any other exception, such as an IOException while reading the body, is reported as
            // UN_KNOW.
            throw new ApiException ("UN_KNOW", "未知错误");
        }
    }

    private String parseResponse (Context context, RequestLogger logger, String response) throws ApiException
    {
        if (TextUtils.isEmpty (response))
        {
            throw new ApiException ("ERROR_INVOKE_RESULT_NULL", "返回值为空");
        }
        // An outer ReturnCode is read after unescaping, and any value other than "0" stops here
        // with that code and its ReturnMsg.
        if (response.contains ("ReturnCode"))
        {
            response = DeviceUtils.unescapeXml (response);
            String code = DeviceUtils.extractTag (response, "ReturnCode");
            if (!code.equals ("0"))
            {
                throw new ApiException (code, DeviceUtils.extractTag (response, "ReturnMsg"));
            }
        }

        if (response.equals ("ERROR_INVOKE_CONNECT") || response.equals ("ERROR_INVOKE_SOCKET"))
        {
            throw new ApiException ("ERROR_INVOKE_CONNECT", "您的网速不太给力噢!");
        }
        if (response.startsWith ("ERROR_INTERFACE"))
        {
            // The message is the second line of the reply, so "ERROR_INTERFACE\nTimeout" gives the
            // message "Timeout" with an empty code.
            throw new ApiException ("", response.split ("\n")[1]);
        }

        // If the reply is wrapped in a string element with the tempuri.org namespace, its inner
        // text replaces the whole reply; otherwise the reply is kept as it is.
        String text = DeviceUtils.extractTagBetween (response, "string xmlns=\"http://tempuri.org/\"", "string");
        if (!TextUtils.isEmpty (text))
        {
            response = text;
        }
        if (TextUtils.isEmpty (response))
        {
            throw new ApiException ("ERROR_INTERFACE_RESULT_NULL", "业务接口无返回数据");
        }
        // Decryption uses netConfig and the URL of the logged request, so logger must not be null
        // here. The decrypted text also replaces the logged response.
        String correctXml = RequestXmlUtil.decryptPayload (context, netConfig, logger.getRequest ().getUrl (), response);
        logger.setResponse (correctXml);
        if (TextUtils.isEmpty (correctXml))
            throw new ApiException ("ERROR_INTERFACE_RESULT_NULL", "业务接口无返回数据");
        String rc = DeviceUtils.extractTag (correctXml, "ReturnCode");
        // Only a ReturnCode of "0" returns the XML. "1", "-1" and any other value throw with that
        // code and the ReturnMsg.
        if ("0".equals (rc))
        {
            return correctXml;
        }
        else if ("1".equals (rc))
        {
            throw new ApiException (rc, DeviceUtils.extractTag (correctXml, "ReturnMsg"));
        }
        else if ("-1".equals (rc))
        {
            throw new ApiException (rc, DeviceUtils.extractTag (correctXml, "ReturnMsg"));
        }
        else
        {
            // 其他未知错误
            throw new ApiException (rc, DeviceUtils.extractTag (correctXml, "ReturnMsg"));
        }
    }

    /**
     * Delivers a -10 error through deliverError when no init info is stored. It returns false
     * whether or not a listener was given.
     */
    private Boolean checkInitialized (RequestListener listener)
    {
        if (!netConfig.isInitialized ())
        {
            if (listener != null)
                listener.deliverError (new RequestLogger ("-10", "初始化失败,请先完成初始化接口调用"));
            return false;
        }
        return true;
    }
}
