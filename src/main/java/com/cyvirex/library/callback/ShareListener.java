/*
 * Every channel reports a share result through this callback: a channel name, a numeric result
 * code and a user-facing message.
 */
package com.cyvirex.library.callback;

public interface ShareListener {

    void onResult(String channelName, int resultCode, String message);
}
