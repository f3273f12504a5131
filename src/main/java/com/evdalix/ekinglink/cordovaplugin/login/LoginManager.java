/*
 * Runs the login exchange and gates other XML requests on its outcome. A successful login reply
 * flips the shared loggedIn flag, stores the parsed LoginResponse in CurrentSession and then sends
 * every request that sendRequest queued while logged out; logout clears the flag and the response.
 * Callers learn of failures through MessageListener.onEvent and of success through onMessage with
 * the raw reply.
 */
package com.evdalix.ekinglink.cordovaplugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.android.phone.framework.net.config.AppKeyConfig;
import com.evdalix.ekinglink.cordovaplugin.utils.CurrentSession;
import com.evdalix.net.callback.MessageListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LoginManager
{

    /**
     * Static, so one login state is shared by every caller in the process; sendRequest sends
     * directly only while this is true.
     */
    private static boolean loggedIn = false;

    /**
     * Holds requests that sendRequest received with runLazy set while logged out. The next
     * successful login drains and clears it, and logout leaves it in place.
     */
    private static List<PendingRequest> pendingRequests = new ArrayList();

    public static void login(Context context, final String account, String password, String requestId, boolean remember, final MessageListener callback)
    {
        doLogin(context, account, password, requestId, remember, callback );
    }


    private static void doLogin(final Context context,final String account, String password, String requestId, boolean remember, final MessageListener callback)
    {
        // Account and password are wrapped in CDATA so markup characters in them stay out of the
        // request structure; a null value becomes an empty section.
        String rawXml = "<Params><Account>" + XmlResultParser.toCdata(account) + "</Account><PassWord>" + XmlResultParser.toCdata(password) + "</PassWord></Params>";
        // The session id is set to the account before the request goes out, whether or not the
        // login then succeeds.
        setSessionId(account);
        HNANetWorkUtil.getInstance(context).sendXmlRequest("LoginCheck", rawXml,new MessageListener()
        {
            public void onEvent(String retCode, String status, String msg)
            {
                if(callback != null){
                    callback.onEvent(retCode,status,msg);
                }
            }

            public void onMessage(String xml)
            {
                if(!TextUtils.isEmpty(xml)){
                    try {
                        // Because the settings object is non-null, process turns &lt; and &gt; in
                        // the reply back into brackets before the pull parser sees it.
                        LoginResponseParser parser = new LoginResponseParser(new ParserSettings(),context);
                        parser.process(xml);
                        LoginResponse loginresponse = parser.result;
                        if(loginresponse == null){
                            if(callback != null){
                                callback.onEvent("0","0","返回值为空");
                            }
                            return;
                        }else if(!TextUtils.isEmpty(loginresponse.getErrorNo())){
                            if(!loginresponse.getErrorNo().equals("0")){
                                String message = loginresponse.getMessage();
                                if(callback != null){
                                    callback.onEvent(loginresponse.getErrorNo(),loginresponse.getErrorNo(),message);
                                }
                                return;
                            }
                        }
                        // The flag must be set before the queue is drained, so that sendRequest
                        // sends each entry directly. Otherwise it would add the entry back to the
                        // list being iterated, and the loop would throw
                        // ConcurrentModificationException.
                        loggedIn = true;
                        CurrentSession.setCurrentLoginResponse(context,loginresponse);
                        if(callback != null){
                            callback.onMessage(xml);
                        }
                        // requests queued before login are sent now
                        if(pendingRequests != null && pendingRequests.size() > 0){
                            for (PendingRequest pendingrequest : pendingRequests) {
                                sendRequest(context,pendingrequest.path, pendingrequest.params, pendingrequest.callback, true);
                            }
                            pendingRequests.clear();
                        }
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Reached for an empty reply or after a caught exception.
                if(callback != null){
                    callback.onEvent("0","0","解析报文出错");
                }
            }

        });
        return;
    }

    public static void logout(Context context)
    {
        CurrentSession.setCurrentLoginResponse(context,null);
        loggedIn = false;
    }

    /**
     * Returns the OkHttp Call only when the request is actually sent. When logged out it returns
     * null and either queues the request (runLazy) or reports a not-logged-in event to the
     * listener at once.
     */
    public static Call sendRequest(Context context, String path, String params, MessageListener listener, boolean runLazy)
    {
        if(loggedIn){
            return HNANetWorkUtil.getInstance(context).sendXmlRequest(path,params,listener);
        }
        if(runLazy){
            pendingRequests.add(new PendingRequest(path, params, listener));
            return null;
        }else{
            if(listener != null){
                listener.onEvent("0","0","用户未登录");
            }
            return null;
        }
    }

    public static void setSessionId(String account){
        AppKeyConfig.getInstance().setSessionId(account);
    }

    /**
     * Plain holder for a deferred request; LoginManager reads its private fields directly when the
     * queue is drained.
     */
    public static class PendingRequest
    {
        private String path;
        private String params;
        private MessageListener callback;

        public PendingRequest(String path, String params, MessageListener callback)
        {
            this.path = path;
            this.params = params;
            this.callback = callback;
        }
    }
}
