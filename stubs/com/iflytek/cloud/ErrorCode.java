// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, vendor jar + native libs, not served by any registry):
// result codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said (the microphone stand-in was given no text). */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
