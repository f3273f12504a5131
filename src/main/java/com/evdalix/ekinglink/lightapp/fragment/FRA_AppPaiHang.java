/*
 * Supplies the paged list with the rank-list request and switches on the adapter's number display.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import android.os.Bundle;
import android.view.View;

import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.util.UserSession;

public class FRA_AppPaiHang extends FRA_AppList {


    @Override
    public SoapRequest buildRequest(int page, int pageSize) {
        int offset = (page-1) * pageSize + 1;
        return AppApi.getRankAppList(getActivity(),
                UserSession.getCurrentUserAccount(),
                offset+"", pageSize+"");
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // super.initView creates the adapter, so setShowNumber has to follow it.
        super.initView(rootView, savedInstanceState);

        if (adapter != null){
            adapter.setShowNumber(true);
        }
    }
}
