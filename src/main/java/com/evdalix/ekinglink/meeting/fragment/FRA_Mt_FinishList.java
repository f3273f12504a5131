/*
 * Supplies the finished-meeting list by building its paged search request with a fixed status
 * filter.
 */
package com.evdalix.ekinglink.meeting.fragment;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.util.UserSession;

public class FRA_Mt_FinishList extends FRA_Mt_List {

    /**
     * Sends the page index, page size and keyword with a fixed MtStatus of "2" and the current
     * user's account to GetIncomingMeetingManageList.
     */
    @Override
    public NetRequest buildRequest(int pageIndex, int pageSize, String keyword) {
        // Names and values pair up by index.
        String[] names = new String[]{"MtStatus", "PageIndex", "PageSize", "Keyword", "Account"};
        String[] values = new String[]{"2", pageIndex + "", pageSize + "", keyword, UserSession.getCurrentUserAccount()};
        return NetRequest.create("GetIncomingMeetingManageList").addParams(names, values);
    }

}
