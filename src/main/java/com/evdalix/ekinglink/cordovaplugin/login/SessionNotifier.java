/*
 * Hands session events to whatever SessionListener ListenerRegistry holds and does nothing when
 * none is set. It also fixes the handler tag to the configured base URL.
 */
package com.evdalix.ekinglink.cordovaplugin.login;

import android.content.Context;

import com.evdalix.android.phone.framework.net.config.AppKeyConfig;

public class SessionNotifier extends BaseXmlHandler
{
    public SessionNotifier(ParserSettings settings)
    {
        // The tag is read from AppKeyConfig once, at construction, so a later base-URL change does
        // not reach instances that already exist.
        super(AppKeyConfig.getInstance().getBaseUrl(), settings);
    }

    public void notifyAccountKicked(Context context,String errorStr)
    {
        SessionListener sessionlistener = ListenerRegistry.getInstance().getListener();
        if(sessionlistener != null){
            sessionlistener.onAccountKicked(context,errorStr);
            return;
        }
    }

    public void notifySessionInvalid(Context context)
    {
        SessionListener sessionlistener = ListenerRegistry.getInstance().getListener();
        if(sessionlistener != null){
            sessionlistener.onSessionInvalid(context);
            return;
        }
    }
}
