// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// an SDK result: errorCode 200 is success; other codes as the server or the stand-in report them.
package com.yuntongxun.ecsdk;

public class ECError {
    public int errorCode;
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
