/*
 * Callback interface that hands a single StatisticBean to its implementer through onResult.
 */
package com.drabera.mobile.android.frameworks.service.callback;

import com.drabera.mobile.android.frameworks.service.statistic.StatisticBean;

public interface MapAddressCallback {
    void onResult(StatisticBean statisticBean);
}
