/*
 * Records one share outcome: a platform name, an integer status and a message, set once in the
 * constructor and exposed only through getters.
 */
package com.cyvirex.library.bean;

public class ShareResult {
    private String platform;
    private int status;
    private String message;

    public ShareResult(String platform, int status, String message) {
        this.platform = platform;
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getPlatform() {
        return platform;
    }
}
