/*
 * Holds a public number's unread alert count as text and reads it as an int.
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.support.annotation.Keep;
import android.text.TextUtils;

public class PublicNumberUnReadCountBean {

    @Keep
    private String PublicNumID;
    @Keep
    private String AlertCount = "";
    @Keep
    private String IsDVHost;

    public String getPublicNumId() {
        return PublicNumID;
    }

    /**
     * Returns 0 for an empty or non-numeric count: "12" gives 12, "abc" gives 0.
     */
    public int getAlertCount() {
        try {
            if (!TextUtils.isEmpty(AlertCount)) {
                return Integer.parseInt(AlertCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
