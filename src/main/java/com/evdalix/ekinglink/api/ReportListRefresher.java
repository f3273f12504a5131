/*
 * Fetches the current user's report list through the generic Call method routed to BL_interfaceBus
 * and mirrors it into ScheduleDao. Nothing is sent when no user profile is loaded.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.request.ReportFileRequest;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;

public class ReportListRefresher {
    public static void refreshReportList(Context context) {
        if (UserSession.getUserProfile() != null) {
            String account = UserSession.getCurrentUserAccount();
            // Requests the fixed index window 1 to 200, so reports beyond that range are not asked
            // for; the account is inserted without escaping.
            String xmlParameter = "<OA_Parm><ParmBM><Oa_Ename>" +
                    account + "</Oa_Ename><eName>" + account + "</eName>" +
                    "<returnCount>1</returnCount>" +
                    "<iStartIndex>1</iStartIndex><iEndIndex>200</iEndIndex>" +
                    "<useWriteDB>false</useWriteDB><notice>Y</notice>" +
                    "</ParmBM></OA_Parm>";
            // OA_Route inside the block selects the GetReportList_GetPages operation, while the
            // outer RouteName picks the bus.
            String Parameters = "<Parameters><Parameter><xmlParameter><OA_Route>GetReportList_GetPages</OA_Route>" +
                    xmlParameter +
                    "</xmlParameter></Parameter></Parameters>";
            NetRequest.create("Call")
                    .addParam("RouteName", "BL_interfaceBus")
                    .addParam("UserAccount", account)
                    .addEncodedParam("Parameters", Parameters, true)
                    .executeAsync(context, new MessageListener() {
                        @Override
                        public void onMessage(String soapMsg) {
                            String targetTag = "IsOk";
                            String isOk = DeviceUtils.extractTag(soapMsg, targetTag);
                            // IsOk "1" replaces the saved reports with the parsed list, any other
                            // non-empty value clears them, and a reply without IsOk leaves them
                            // unchanged.
                            if (!TextUtils.isEmpty(isOk)) {
                                if (isOk.equals("1")) {
                                    ReportFileRequest reportFileRequest = new ReportFileRequest(context, new SoapRequest());
                                    reportFileRequest.handleResponse(soapMsg);
                                    ScheduleDao.saveReportDocSchedules(reportFileRequest.getList());
                                } else {
                                    ScheduleDao.clearReportDocSchedules();
                                }
                            }
                        }

                        // Transport errors are ignored, keeping the previously saved reports.
                        @Override
                        public void onEvent(String name, String type, String error) {
                        }
                    });
        }
    }

    /**
     * Refreshes only when shouldTriggerForced, given this tag, 60000 ms and the always flag,
     * returns true.
     */
    public static void refreshReportListIfDue(Context context, boolean always) {
        if (KeyboardUtils.shouldTriggerForced("REPORTDOC_SCHEDULE_REFRESH_TAG", 60000L, always)) {
            refreshReportList(context);
        }
    }
}
