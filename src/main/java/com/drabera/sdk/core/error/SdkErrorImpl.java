package com.drabera.sdk.core.error;

public class SdkErrorImpl implements SdkError {

    private final String code;
    private final String msg;

    public SdkErrorImpl(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
