// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, vendor jar + native libs, not served by any registry):
// told when a recognizer has started up.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
