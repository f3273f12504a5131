/*
 * Static, process-wide holders for the current UserInfo and the last LoginResponse. LoginManager
 * stores the response on a successful login, and logout sets it back to null.
 */
package com.evdalix.ekinglink.cordovaplugin.utils;

import android.content.Context;

import com.evdalix.ekinglink.cordovaplugin.login.LoginResponse;

public class CurrentSession
{
    private static UserInfo currentUser;
    private static LoginResponse currentLoginResponse;

    public CurrentSession()
    {
    }

    public static UserInfo getCurrentUser()
    {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo userinfo)
    {
        currentUser = userinfo;
    }

    public static void setCurrentLoginResponse(Context context, LoginResponse loginresponse)
    {
        currentLoginResponse = loginresponse;
    }
}
