/*
 * Singleton network configuration that loads its AppKey encryption settings lazily from the asset
 * file named by appKeyFileName and caches them in the inherited appKey field.
 */
package com.evdalix.android.phone.framework.net.config;

import android.content.Context;

import com.evdalix.net.util.DeviceUtils;
import com.evdalix.net.util.EncryptionConfig;

/**
 * 网络配置单例，AppKey 从配置文件读取
 */
public class AppKeyConfig extends NetConfig
{

    private static AppKeyConfig instance;

    public static AppKeyConfig getInstance ()
    {
        if (instance == null)
            instance = new AppKeyConfig ();
        return instance;
    }

    @Override
    public EncryptionConfig getAppKey (Context context)
    {
        if (appKey == null)
        {
            String key = DeviceUtils.readAssetFile (context, appKeyFileName);
            // DeviceUtils.readAssetFile reports a read failure with this marker string, and
            // returning null leaves appKey unset, so the next call tries the read again.
            if (key.equalsIgnoreCase ("ERROR_FILE_READ"))
            {
                return null;
            }
            appKey = EncryptionConfig.parse (key);
        }
        return appKey;
    }
}
