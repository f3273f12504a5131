/*
 * Callback contract that SessionNotifier uses to report an invalid session or a kicked account.
 */
package com.evdalix.ekinglink.cordovaplugin.login;

import android.content.Context;

public interface SessionListener
{
    public abstract void onSessionInvalid(Context context);

    public abstract void onAccountKicked(Context context,String errorStr);
}
