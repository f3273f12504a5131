/*
 * Builds the paged request for incoming meetings of the signed-in user, with status fixed to 1.
 */
package com.evdalix.ekinglink.meeting.fragment;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.util.UserSession;

public class FRA_Mt_NormalList extends FRA_Mt_List {

    @Override
    public NetRequest buildRequest(int pageIndex, int pageSize, String keyword) {
        // Keys and values are paired by index, so both arrays must keep the same order.
        String[] keys = new String[]{"MtStatus", "PageIndex", "PageSize", "Keyword", "Account"};
        String[] values = new String[]{"1", "" + pageIndex,
                "" + pageSize, keyword, UserSession.getCurrentUserAccount()};

        return NetRequest.create("GetIncomingMeetingManageList")
                .addParams(keys, values);
    }
}
