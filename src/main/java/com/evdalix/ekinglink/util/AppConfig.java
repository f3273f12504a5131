/*
 * Holds app-wide static settings: an XML key block, an encoded config string and several module id
 * strings, each starting with a compiled-in default. loadConfig replaces most of them with string
 * resources and then initializes ServerConfig with the same context, so code that reads these
 * fields before loadConfig runs sees the defaults. extraModuleId and extraModuleKey are never
 * reassigned here, and the boolean flags are plain public statics that nothing in this class sets
 * or reads.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.url.ServerConfig;

/**
 * APP配置信息
 */
public class AppConfig {
    /**
     * aes密钥
     */
    public static String encryptKeyXml = "" +
            "<Key>\n" +
            "  <reqEncrpytType>AES</reqEncrpytType>\n" +
            "  <respEncrpytType>AES</respEncrpytType>\n" +
            "  <publicKey1>YOUR_PUBLIC_KEY_1</publicKey1>\n" +
            "  <privateKey1>YOUR_PRIVATE_KEY_1</privateKey1>\n" +
            "  <publicKey2>YOUR_PUBLIC_KEY_2</publicKey2>\n" +
            "  <privateKey2>YOUR_PRIVATE_KEY_2</privateKey2>\n" +
            "</Key>";

    /**
     * 其它配置信息
     */
    public static String encryptedConfig = "<config>u6yYx9PwKJrbfBrVWfKcIuUI3IN5moYHnJo9NYzFa+K6Y6cx7Dps09Gc1AQLkmMenADM3vVMBVIluRf/9eRzQwENe6YBKXZZOyya1SCv4aV11yNYmDauPKt9n7XNNeFKRQ3ihG6bXE1ZPMUxtYzdiINL1T0Zy0ytEDEKe+7ieftZjBaE2i1klVUp/m1hXCZd51lAPtg2Yn/fjBKhlt3A7YAfiy9YkOTCQweE8LUdTqXSlHcuAwvyZh5/xH1QIIG/V842HjrH/bZsi0DHxB2ObYDfxNgRHlRbhEJPk7WFfUsBRkcexpNPdnnfmbe19kKX14iXj+xBd1l0KPR50mqaTMxnCbMks0RtSusvz5c0zwqzy7Q79a2FBBEyNUYXvbhcVibxT/ur0uKAAjQe792scvWjarOPbzYb15cz4bbGeFc/fJmxEBDtO47ppCcqwj+PRXhnr9whL2Yb4q3Nbkm+7ko+zzaQHZCn5ffpXIrwkYg=</config>";
    /**
     * 反馈模块主键id
     */
    public static String fankuiModuleId = "67499621-c98a-4477-b487-3bf4b8df46bc";
    /**
     * 随手记模块主键id
     */
    public static String scjModuleId = "648f2fee-5753-492e-badf-6a9eb6c1e4b2";
    /**
     * 会议模块主键id
     */

    public static String meetingModuleId = "7ed25cc5-301a-43c3-bb36-79c1b8b1f1d8";
    /**
     * dd模块主键id
     */
    public static String ddModuleId = "11328b3f-62a6-457c-8cbc-1bb1a3a3dc78";
    /**
     * IT服务主键id
     */
    public static String itServerModuleId = "9552686c-0e09-43d6-8c71-b54adeec19a0";
    /**
     * 额外模块主键id
     */
    public static String extraModuleId = "4a67d441-4956-4fa3-98de-f22a54caf377";
    /**
     * Not touched by loadConfig, so it keeps this value for the life of the process.
     */
    public static String extraModuleKey = "a1c19cd5-9240-407c-bf55-40cda6b715c0";

    /**
     * Has its default replaced by the inspect_moudle_id resource when loadConfig runs.
     */
    public static String inspectModuleId = "9b287c29-b34f-485a-9335-bb4e740bca5e";

    /**
     * No code in this class assigns it, so it stays false, the Java default for a static boolean,
     * until something else sets it.
     */
    public static boolean isTestEnvironment;
    /**
     * 是否初始化
     */
    public static boolean isInitialized;
    /**
     * 是否加载过配置文件
     */
    public static boolean hasLoadedConfig;
    /**
     * Like isTestEnvironment, it starts false and is only written from outside this class.
     */
    public static boolean isReleaseBuild;

    /**
     * 从values/strings.xml中读取配置信息
     */
    public static void loadConfig(Context context) {
        //系统秘钥
        encryptKeyXml = context.getString(R.string.micro_app_key);
        //功能秘钥
        encryptedConfig = context.getString(R.string.control_app_key);
        //反馈模块id
        fankuiModuleId = context.getString(R.string.fankui_moudle_id);
        //IT服务
        itServerModuleId = context.getString(R.string.itserver_moudle_id);
        //随手记模块
        scjModuleId = context.getString(R.string.scj_moudle_id);
        //会议模块
        meetingModuleId = context.getString(R.string.meeting_moudle_id);
        //dd模块
        ddModuleId = context.getString(R.string.dd_moudle_id);
        //检查
        inspectModuleId = context.getString(R.string.inspect_moudle_id);
        // Runs after every field above has been reassigned, so ServerConfig.init starts only once
        // the resource values are in place.
        ServerConfig.init(context);
    }
}
