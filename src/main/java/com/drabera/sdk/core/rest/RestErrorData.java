package com.drabera.sdk.core.rest;

/**
 * data of a failed reply: the server's error code and the message for the user.
 */
public class RestErrorData {

    private String code;
    private String errorMsg;

    public String getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
