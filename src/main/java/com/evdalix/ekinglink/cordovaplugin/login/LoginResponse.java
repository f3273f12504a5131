/*
 * Holds the ErrorNo and Message read from a login reply. Both start empty, and LoginManager treats
 * an empty or "0" ErrorNo as success.
 */
package com.evdalix.ekinglink.cordovaplugin.login;

public class LoginResponse {
    private String errorNo = "";
    private String message = "";

    public LoginResponse()
    {
    }

    public String getErrorNo()
    {
        return errorNo;
    }

    public void setErrorNo(String s)
    {
        errorNo = s;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String s)
    {
        message = s;
    }
}
