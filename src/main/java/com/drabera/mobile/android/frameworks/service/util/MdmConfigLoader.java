/*
 * Singleton ServiceSettings whose getConfig loads the EncryptionConfig from assets on first use
 * and caches it in the inherited config field.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.util.DeviceUtils;
import com.evdalix.net.util.EncryptionConfig;

public class MdmConfigLoader extends ServiceSettings {
    private static MdmConfigLoader instance;

    public static MdmConfigLoader getInstance() {
        if (instance == null) {
            instance = new MdmConfigLoader();
        }
        return instance;
    }

    @Override
    public EncryptionConfig getConfig(Context context) {
        if (config == null) {
            String xml = DeviceUtils.readAssetFile(context, "MDMConfig.xml");
            // Falls back to the inherited configFileName asset when MDMConfig.xml is missing or
            // empty.
            if (TextUtils.isEmpty(xml)) {
                xml = DeviceUtils.readAssetFile(context, configFileName);
            }
            if (TextUtils.isEmpty(xml)) {
                // Nothing is cached on this path, so the next call tries both assets again.
                return null;
            }
            config = EncryptionConfig.parse(xml);
        }
        return config;
    }
}
