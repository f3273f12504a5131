// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, vendor jar + native libs, not served by any registry):
// one recognition result (plain text, as result_type=plain asks).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
