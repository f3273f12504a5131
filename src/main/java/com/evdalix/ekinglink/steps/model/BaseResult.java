package com.evdalix.ekinglink.steps.model;

/**
 * Common status of a server reply. StepApi treats an error code of "0" as success.
 */
public class BaseResult {
    private String errorCode;

    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String error) {
        this.errorCode = error;
    }

    public void setMessage(String error) {
        this.message = error;
    }
}
