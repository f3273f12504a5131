package com.drabera.sdk.core.rest;

/**
 * Reply envelope {"code":..,"data":"<JSON text>"}; code RestResultCode.SUCCESS means data holds the
 * result, otherwise RestErrorData.
 */
public class RestResult {

    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
