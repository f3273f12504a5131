/*
 * Builds SOAP route requests for notice announcements: a count for a user and a keyword-filtered,
 * paged list. Both delegate to RequestBuilder.buildRouteRequest with parameter names and values
 * matched by array index.
 */
package com.drabera.file.api;

import android.app.Activity;
import android.content.Context;

import com.evdalix.ekinglink.api.RequestBuilder;
import com.evdalix.ekinglink.api.SoapRequest;

public class NoticePaperApi {

    /**
     * Description 获取通知公告数量
     */
    public static SoapRequest getNoticePaperCount(Activity activity, String userId) {
        return RequestBuilder.buildRouteRequest(activity, "BL_GetNoticePaperCount",
                new String[]{"UserID"},
                new String[]{userId});
    }


    /**
     * Description 获取通知公告列表
     *
     * @param Keyword     关键字
     * @param PageIndex   页码
     * @param PageCount   每页展示条数
     */
    public static SoapRequest getNoticePaperList(Context context, String userId, String Flag, String Keyword, String PageIndex, String PageCount) {
        // Paging is passed as strings, so callers format PageIndex and PageCount before calling;
        // Flag is forwarded unchanged.
        return RequestBuilder.buildRouteRequest(context, "BL_GetNoticePaperList",
                new String[]{"UserID", "Flag", "Keyword", "PageIndex", "PageCount"},
                new String[]{userId, Flag, Keyword, PageIndex, PageCount});
    }


}
