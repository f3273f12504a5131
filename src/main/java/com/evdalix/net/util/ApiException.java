package com.evdalix.net.util;

/**
 * 接口调用异常, code 为错误码, detail 为错误信息
 */
public class ApiException extends Exception {

    private final String code;
    private final String detail;

    public ApiException(String code, String detail) {
        super(detail);
        this.code = code;
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return code + ":" + detail;
    }
}
