/*
 * Thin wrapper: its constructor sets up the shared RestClient singleton, so getClientKey reads the
 * key only after that setup has run.
 */
package com.drabera.sdk.sso;

import android.content.Context;

import com.drabera.sdk.core.rest.RestClient;

class SsoRestClientHelper {
    public SsoRestClientHelper(Context context) {
        RestClient.getInstance().init(context);
    }

    public String getClientKey() {
        return RestClient.getInstance().getClientKey();
    }
}
