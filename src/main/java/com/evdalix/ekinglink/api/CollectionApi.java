/*
 * Builds SOAP requests for the favourites service: uploading a favourite file, adding a collection
 * entry, checking whether a file is collected, deleting entries and fetching one entry's detail.
 * Each method only maps its arguments onto parameter names and hands them to
 * RequestBuilder.buildRequest. Nothing is sent from here.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;

import com.evdalix.net.util.DeviceUtils;

public class CollectionApi {

    /**
     * fileStr is passed as given, with no CDATA wrapping, unlike the content argument of
     * addCollectionInfo.
     */
    public static SoapRequest uploadFavoriteFile(Context context, String fileType, String fileStr, String fileExtension) {
        return RequestBuilder.buildRequest(
                context,
                "FavoriteFilesUpLoad",
                new String[]{"fileType", "fileStr", "fileExtension"},
                new String[]{fileType, fileStr, fileExtension});
    }

    /**
     * 添加收藏
     *
     * @param context 上下文
     * @param account 账号
     * @param fromName 表单来源
     * @param formId 表单ID
     * @param firstClass 一级分类
     * @param secondClass 二级分类
     * @param title 收藏标题
     * @param content 收藏内容
     * @return 请求参数
     */
    public static SoapRequest addCollectionInfo(Context context, String account, String fromName, String formId, String firstClass, String secondClass, String title, String content) {
        // Only content passes through DeviceUtils.wrapCdata. The other six fields are sent as
        // given under their parameter names, and the action is AddCollectionInfoNew.
        return RequestBuilder.buildRequest(
                context,
                "AddCollectionInfoNew",
                new String[]{"Account", "CollectionFromName", "CollectionFormID", "FirstClass", "SecondClass", "Title", "Content"},
                new String[]{account, fromName, formId, firstClass, secondClass, title, DeviceUtils.wrapCdata(content)});
    }


    public static SoapRequest checkFileIsCollection(Context context, String account, String fileID) {
        return RequestBuilder.buildRequest(
                context,
                "CheckFileIsCollection",
                new String[]{"Account", "FileID"},
                new String[]{account, fileID});
    }

    /**
     * collectionIds is a single string sent as CollectionIDList, so any list format it uses is
     * decided by the caller.
     */
    public static SoapRequest deleteCollectionInfo(Context context, String collectionIds) {
        return RequestBuilder.buildRequest(
                context,
                "DelCollectionInfo",
                new String[]{"CollectionIDList"},
                new String[]{collectionIds});
    }

    public static SoapRequest getCollectionInfoDetail(Context context, String collectionId) {
        return RequestBuilder.buildRequest(
                context,
                "GetCollectionInfoDetail",
                new String[]{"CollectionID"},
                new String[]{collectionId});
    }

}
