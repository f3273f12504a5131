/*
 * Wraps LoginManager for a single caller and reports the outcome through a LoginCallback. Each
 * login attempt logs out first, so no earlier login state carries over. It also offers startup
 * steps that mark the login database not ready and blank the saved password of the current user.
 */
package com.evdalix.ekinglink.cordovaplugin.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.net.callback.MessageListener;

import java.util.UUID;

public class CordovaLoginHelper {

    private Context context;
    /**
     * Set through setLoginCallback; if it is still null when the reply arrives, the result is
     * dropped.
     */
    private LoginCallback callback;
    private String requestId = "";
    long loginTime=0;

    public CordovaLoginHelper(Context context){
        this.context=context;
    }

    public void login(final String account,final String password){
        loginRemember(account,password,false);
    }

    public void loginRemember(final String account,final String password,boolean isRemember){
        requestId = "" + UUID.randomUUID();
        // Logging out first clears the stored login response and the logged-in flag, so requests
        // sent during this attempt are queued or refused rather than sent under the old login.
        com.evdalix.ekinglink.cordovaplugin.login.LoginManager.logout(context);
        loginTime = System.currentTimeMillis();
        com.evdalix.ekinglink.cordovaplugin.login.LoginManager.login(context,account,password, requestId, isRemember,new MessageListener() {
            @Override
            public void onEvent(String code, String status, String message) {
                onLoginError(message);
            }
            @Override
            public void onMessage(String xml) {
                onLoginSuccess();
            }
        });

    }

    public void onLoginSuccess(){
        clearLoginCallback();
    }

    /**
     * Installs a fresh LoginListenerHolder listener that overrides nothing, then reports success
     * to the callback, if one is set.
     */
    private void clearLoginCallback() {
        LoginListenerHolder.getInstance().setListener(new LoginListenerHolder.Listener() {
        });
        if(callback != null){
            callback.onSuccess();
        }
    }


    private void onLoginError(String errors){
        if (callback != null) {
            callback.onFailure(errors);
        }
    }

    public void setLoginCallback(LoginCallback callback){
        this.callback=callback;
    }


    /**
     * Does nothing unless the application is a MainApplication. If the current user has a
     * non-empty id and a row in the login database, that row's password is set to "", saved, and
     * the row becomes the current user.
     */
    public static void initFromActivity(Activity activity){
        Application application = activity.getApplication();
        if(application instanceof MainApplication){
            initApplication((MainApplication) application);
        }else{
            return;
        }

        if(CurrentSession.getCurrentUser() != null){
            if(!TextUtils.isEmpty(CurrentSession.getCurrentUser().getUserId())){
                String currentUserName = CurrentSession.getCurrentUser().getUserId();
                UserInfo existUserInfo = LoginDbHolder.getInstance().getUserDbManager().findUser(currentUserName);
                if(existUserInfo != null){
                    existUserInfo.setPassword("");
                    LoginDbHolder.getInstance().getUserDbManager().saveUser(existUserInfo);
                    CurrentSession.setCurrentUser(existUserInfo);
                }
            }
        }
    }

    public static void initApplication(MainApplication application) {
        // LoginDbHolder.getInstance may create the holder and open the database here; any
        // exception is printed and startup continues.
        try {
            LoginDbHolder.getInstance().setReady(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface LoginCallback{
        void onSuccess();
        void onFailure(String errors);

    }
}
