package com.evdalix.ekinglink.meeting.fragment;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.util.UserSession;

/**
 * A meeting list that requests entries with MtStatus 2 for the current account.
 */
public class FRA_Mt_FinishList extends FRA_Mt_List {

    @Override
    public NetRequest buildRequest(int MaxId, int PageSize, String Keyword) {
        // Names and values pair up by index. MaxId is sent as PageIndex.
        String[] strParams = new String[]{"MtStatus", "PageIndex", "PageSize", "Keyword", "Account"};
        String[] strVS = new String[]{"2", MaxId + "", PageSize + "", Keyword, UserSession.getCurrentUserAccount()};
        return NetRequest.create("GetIncomingMeetingManageList").addParams(strParams, strVS);
    }

}
