/*
 * Supplies the paged list with the excellent-app request, sending the current account, a 1-based
 * offset and the page size.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.util.UserSession;

public class FRA_AppJingPin extends FRA_AppList {

    @Override
    public SoapRequest buildRequest(int page, int pageSize) {
        int offset = (page-1) * pageSize + 1;
        return AppApi.getExcellentAppList(context, UserSession.getCurrentUserAccount(),
                offset+"", pageSize+"");
    }
}
