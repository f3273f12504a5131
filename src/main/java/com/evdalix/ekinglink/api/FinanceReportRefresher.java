/*
 * Refreshing means clearing the stored finance items; refreshIfDue does so only when
 * shouldTriggerForced, given this tag, 60000 ms and the always flag, returns true.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;

import com.evdalix.ekinglink.dao.DocTodoDao;
import com.evdalix.ekinglink.util.KeyboardUtils;

public class FinanceReportRefresher {
    public static void refresh(Context context) {
        DocTodoDao.clearFinanceItems();
    }

    public static void refreshIfDue(Context context, boolean always) {
        if (KeyboardUtils.shouldTriggerForced("FINANCE_REPORT_REFRESH_TAG", 60000L, always)) {
            refresh(context);
        }
    }
}
