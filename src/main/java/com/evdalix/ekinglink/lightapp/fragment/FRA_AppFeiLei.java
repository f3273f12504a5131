/*
 * Supplies the paged list with a category-filtered request that carries the current account, the
 * category last passed to setCategory, a 1-based offset and the page size.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.util.UserSession;

public class FRA_AppFeiLei extends FRA_AppList {

    private String category;
    public void setCategory(String category){
        this.category = category;
    }

    @Override
    public SoapRequest buildRequest(int page, int pageSize) {
        // Offsets start at 1: page 3 with 20 per page gives (3-1)*20+1 = 41.
        int offset = (page-1) * pageSize + 1;
        return AppApi.getKindListById(getActivity(),
                UserSession.getCurrentUserAccount(),
                category, offset+"", pageSize+"");

    }
}
