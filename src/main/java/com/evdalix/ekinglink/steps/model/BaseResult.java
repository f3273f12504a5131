/*
 * Common reply fields: the error code, which StepApi requires to be "0" for success, and a message
 * that is stored but has no getter here.
 */
package com.evdalix.ekinglink.steps.model;

public class BaseResult {
    private String errorCode;

    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
