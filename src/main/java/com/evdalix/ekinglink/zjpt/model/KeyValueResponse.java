/*
 * Holds one parsed key-value reply. KeyValueStore treats an error code of "0" as success and
 * caches the value, and treats any other code as failure.
 */
package com.evdalix.ekinglink.zjpt.model;

/**
 * 获取服务器常量 返回
 */
public class KeyValueResponse {
    /**
     * 错误代码
     */
    private String errorCode;
    /**
     * 字符串数据
     */
    private String value;

    /**
     * 错误代码
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 错误代码
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 字符串数据
     */
    public String getValue() {
        return value;
    }

    /**
     * 字符串数据
     */
    public void setValue(String value) {
        this.value = value;
    }
}
