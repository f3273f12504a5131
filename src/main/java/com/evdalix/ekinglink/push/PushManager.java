/*
 * Singleton facade that picks one PushProvider when it is first created and forwards init, connect
 * and release to it. The choice is fixed for the life of the instance. Huawei is checked before
 * Xiaomi, so a device for which both checks pass gets the Huawei provider.
 */
package com.evdalix.ekinglink.push;

import android.app.Activity;
import android.app.Application;

import com.evdalix.ekinglink.base.AppSettings;

public class PushManager implements PushProvider{

    private static PushManager instance;
    private PushProvider provider;

    /**
     * Lazily creates the single instance, so provider selection runs only once.
     */
    public static PushManager getInstance ( ) {

            if ( instance == null ) {

                instance = new PushManager ( );
            }

            return instance;
    }

    /**
     * Every branch assigns a non-null provider, so the null checks in the forwarding methods do
     * not fire for an instance built here.
     */
    private PushManager ( ) {
        if(AppSettings.isHuawei()){
            provider = HuaweiPushProvider.getInstance();
        }
        else if(AppSettings.isXiaomi()){//判断是否是小米手机
            provider = new XiaoMiPushProvider();
        }else{
            provider = new NoopPushProvider();
        }
    }

    @Override
    public void init(Application application) {
        if (provider != null) {
            provider.init(application);
        }
    }

    @Override
    public void connect(Activity activity) {
        if (provider != null) {
            provider.connect(activity);
        }
    }

    @Override
    public void release() {
        if (provider != null) {
            provider.release();
        }
    }
}
