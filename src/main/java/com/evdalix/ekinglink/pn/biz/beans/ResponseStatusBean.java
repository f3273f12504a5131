/*
 * Status part of a server response, successful only when Result is exactly "0".
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.support.annotation.Keep;

import java.io.Serializable;

public class ResponseStatusBean implements Serializable {

    public static final String SUCCESS = "0";
    public static final String FAILURE = "-1";

    /**
     * Starts as "0", so an unset Result reads as success; null or any other value, including "-1",
     * is failure.
     */
    @Keep
    private String Result = "0";
    @Keep
    private String ErrorMsg;

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(Result);
    }
}
