package com.evdalix.net.util;

import android.text.TextUtils;

/**
 * 加密配置: &lt;Key&gt;&lt;reqEncrpytType/&gt;&lt;respEncrpytType/&gt;&lt;publicKey1/&gt;&lt;privateKey1/&gt;&lt;publicKey2/&gt;&lt;privateKey2/&gt;&lt;/Key&gt;
 */
public class EncryptionConfig {

    private String reqEncryptType = "";
    private String respEncryptType = "";
    private String publicKey1 = "";
    private String privateKey1 = "";
    private String publicKey2 = "";
    private String privateKey2 = "";

    /**
     * 缺少的标签取 ""
     */
    public static EncryptionConfig parse(String xml) {
        EncryptionConfig config = new EncryptionConfig();
        if (TextUtils.isEmpty(xml)) {
            return config;
        }
        config.reqEncryptType = value(xml, "reqEncrpytType");
        config.respEncryptType = value(xml, "respEncrpytType");
        config.publicKey1 = value(xml, "publicKey1");
        config.privateKey1 = value(xml, "privateKey1");
        config.publicKey2 = value(xml, "publicKey2");
        config.privateKey2 = value(xml, "privateKey2");
        return config;
    }

    private static String value(String xml, String tag) {
        String v = DeviceUtils.extractTag(xml, tag);
        return v == null ? "" : v.trim();
    }

    public String getReqEncryptType() {
        return reqEncryptType;
    }

    public String getRespEncryptType() {
        return respEncryptType;
    }

    public String getPublicKey1() {
        return publicKey1;
    }

    public String getPrivateKey1() {
        return privateKey1;
    }

    public String getPublicKey2() {
        return publicKey2;
    }

    public String getPrivateKey2() {
        return privateKey2;
    }
}
