/*
 * Click handler that reports an analytics event and opens the detail screen for the account given
 * at construction, using the stored context.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.view.View;

import com.evdalix.ekinglink.common.analytics.LifecycleTracker;

public class HeadClickListener implements View.OnClickListener {
    private String userAccount;
    private Context context;

    public HeadClickListener(Context context, String userAccount){
        this.context = context;
        this.userAccount = userAccount;
    }
    public void onClick(View v) {
        LifecycleTracker.reportEvent("点击头像", "");
        ActivityNavigator.openUserDetail(this.context, userAccount, true);
    }
}
