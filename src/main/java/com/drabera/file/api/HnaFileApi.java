/*
 * Builds SOAP route requests for the file module's backend calls. These cover file properties,
 * reading file and attachment content block by block, catalogs, paged file lists, read and unread
 * state, organisation lists and followed organisations. Each static method passes an operation
 * name and two parallel arrays to RequestBuilder.buildRouteRequest and returns the SoapRequest it
 * produces. The arrays hold parameter names and values matched by index. Some methods take the
 * user id as an argument, while others read it from UserSession.getUserId(), so those need a
 * signed-in session. Paging, block and flag values are all passed as strings, so callers convert
 * numbers first.
 */
package com.drabera.file.api;

import android.app.Activity;
import android.content.Context;

import com.evdalix.ekinglink.api.RequestBuilder;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.util.UserSession;

public class HnaFileApi {

    /**
     * 获取文件属性
     */
    public static SoapRequest getXFileProperty(Context context, String userId, String longSessionID, String guid, String fileType, String flag) {
        // The caller's guid is sent under the key PaperId, fileType under FileClass and flag under
        // Format, so argument names and wire names differ here.
        return RequestBuilder.buildRouteRequest(context, "BL_GetXFileProperty",
                new String[]{"UserID", "LongSessionID", "PaperId", "FileClass", "Format"},
                new String[]{userId, longSessionID, guid, fileType, flag});
    }

    /**
     * Description 按块读取文件内容
     */
    public static SoapRequest getXFileStreamByBlock(Context context, String userId, String PaperId, String FileClass, String GUID, String BlockIndex, String IsComplete) {
        // Fetches one block per call; a caller reading a whole file issues repeated requests with
        // increasing BlockIndex values, and IsComplete travels as a string rather than a boolean.
        return RequestBuilder.buildRouteRequest(context, "BL_GetXFileStreamByBlock",
                new String[]{"UserID", "PaperId", "FileClass", "GUID", "BlockIndex", "IsComplete"},
                new String[]{userId, PaperId, FileClass, GUID, BlockIndex, IsComplete});
    }

    /**
     * Description 查询文件类别目录
     */
    public static SoapRequest getPaperCatalogs(Activity activity, String userId) {
        return RequestBuilder.buildRouteRequest(activity, "BL_GetPaperCatalogs",
                new String[]{"UserID"},
                new String[]{userId});
    }

    /**
     * Description 查询文件(根据当前目录显示文件列表)
     */
    public static SoapRequest getPaperInfos(Context context, String userId, String Flag, String CatalogCode, String Keyword, String PageIndex, String PageCount) {
        return RequestBuilder.buildRouteRequest(context, "BL_GetPaperInfos",
                new String[]{"UserID", "Flag", "CatalogCode", "Keyword", "PageIndex", "PageCount"},
                new String[]{userId, Flag, CatalogCode, Keyword, PageIndex, PageCount});
    }

    /**
     * Description 查询文件是否已读
     */
    public static SoapRequest isReadForFile(Context context, String userId, String PaperId, String FileClass) {
        return RequestBuilder.buildRouteRequest(context, "BL_IsReadForFile",
                new String[]{"UserID", "PaperId", "FileClass"},
                new String[]{userId, PaperId, FileClass});
    }

    /**
     * Description 获取未读文件的各类数量
     */
    public static SoapRequest getUnreadCountByType(Context context, String userId) {
        // This operation uses the lowercase key userid rather than UserID, and the backend
        // receives it exactly as spelled in the names array.
        return RequestBuilder.buildRouteRequest(context, "BL_GetUnreadCountByType",
                new String[]{"userid"},
                new String[]{userId});
    }

    /**
     * Description 设置未读文件的各类数量
     */
    public static SoapRequest setUnreadCountByType(Context context, String userId, String ftype) {
        return RequestBuilder.buildRouteRequest(context, "BL_SetUnreadCountByType",
                new String[]{"userid", "ftype"},
                new String[]{userId, ftype});
    }

    /**
     * Description 获取文件的获取类型列表
     */
    public static SoapRequest getDocGetTypes(Context context) {
        // No user id parameter: the value is taken from UserSession at build time, so it reflects
        // whoever is signed in when the request is created.
        return RequestBuilder.buildRouteRequest(context, "BL_GetDocGetTypes",
                new String[]{"UserID"},
                new String[]{UserSession.getUserId()});
    }


    /**
     * Description 获取文件列表
     */
    public static SoapRequest getDocList(Context context, String getType, String organIdOrKeyword, String pageIndex, String pageCount) {
        // organIdOrKeyword shares a single slot, so the same field carries either an organisation
        // id or a search keyword depending on getType.
        return RequestBuilder.buildRouteRequest(context, "BL_GetDocList",
                new String[]{"UserID", "GetType", "OrganIDorKeyword", "PageIndex", "PageCount"},
                new String[]{UserSession.getUserId(), getType, organIdOrKeyword, pageIndex, pageCount});
    }


    /**
     * Description 获取机构列表
     */
    public static SoapRequest getOrganList(Context context, String keyword) {
        return RequestBuilder.buildRouteRequest(context, "BL_GetOrganList",
                new String[]{"UserID", "Keyword"},
                new String[]{UserSession.getUserId(), keyword});
    }

    /**
     * Description 批量关注机构
     */
    public static SoapRequest saveAttentList(Context context, String organIdList) {
        // All organisations to follow go in one string under OrganIDList rather than one request
        // per organisation.
        return RequestBuilder.buildRouteRequest(context, "BL_SaveAttentList",
                new String[]{"UserID", "OrganIDList"},
                new String[]{UserSession.getUserId(), organIdList});
    }


    /**
     * Description 根据文件id获取资源id
     */
    public static SoapRequest getDocResid(Context context, String docId) {
        return RequestBuilder.buildRouteRequest(context, "BL_GetDocResid",
                new String[]{"UserID", "DocID"},
                new String[]{UserSession.getUserId(), docId});
    }


    /**
     * Description 根据文件id查询文件附件列表
     */
    public static SoapRequest getDocAttachmentList(Context context, String docId) {
        // Only the document id is sent; unlike most methods here, no user id is attached.
        return RequestBuilder.buildRouteRequest(context, "BL_GetDocAttachmentList",
                new String[]{"DocID"},
                new String[]{docId});
    }

    /**
     * Description 按块读取附件内容
     */
    public static SoapRequest getDocAttachmentStreamByBlock(Context context, String attachmentId, String blockSize, String blockIndex) {
        // blockSize and blockIndex are both strings, so a caller pages through an attachment by
        // incrementing blockIndex with a fixed blockSize.
        return RequestBuilder.buildRouteRequest(context, "BL_GetDocAttachmentStreamByBlock",
                new String[]{"attachmtID", "blockSize", "blockIndex"},
                new String[]{attachmentId, blockSize, blockIndex});
    }

}
