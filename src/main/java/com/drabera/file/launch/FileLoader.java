package com.drabera.file.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drabera.file.api.HnaFileApi;
import com.drabera.file.api.NoticePaperApi;
import com.drabera.file.api.TodayPaperApi;
import com.drabera.file.javabean.FileAttachmtBean;
import com.drabera.file.javabean.FileInfo;
import com.drabera.file.javabean.FileInfoBean;
import com.drabera.file.javabean.FileOrgInfo;
import com.drabera.file.javabean.OrganGroup;
import com.drabera.file.javabean.OrganNode;
import com.drabera.file.loader.AttachmentListParser;
import com.drabera.file.loader.CatalogParser;
import com.drabera.file.loader.DocTypeParser;
import com.drabera.file.loader.NoticeCountParser;
import com.drabera.file.loader.OrganGroupParser;
import com.drabera.file.loader.PaperInfoParser;
import com.drabera.file.loader.PaperListParser;
import com.drabera.file.loader.SettingLoader;
import com.drabera.file.loader.StreamParser;
import com.evdalix.android.ekingutils.XmlUtils;
import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.request.PraiseRequest;
import com.evdalix.ekinglink.service.FileRequestService;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Server calls of the file module: each builds its request (HnaFileApi, NoticePaperApi,
 * TodayPaperApi), runs it with SoapRequestTask, reads the reply with the matching parser, keeps
 * first pages and organisation lists in HnaFileDao and reports to the caller's callback.
 */
public class FileLoader {

    /**
     * Files per request of the flip-page list: six pages of six files (see ACT_File.getPageIndex).
     */
    private static final int FILE_PAGE_COUNT = 36;

    public interface EntityListCallback {
        void onSuccess(List<FileOrgInfo> result);

        void onFailure();
    }

    public interface FolderListCallback {
        void onSuccess(List<OrganGroup> result);

        void onFailure();

        void onEmpty();
    }

    public interface FileItemArrayCallback {
        void onSuccess(ArrayList<FileInfo> result);

        void onFailure();
    }

    public interface AttachmentArrayCallback {
        void onSuccess(ArrayList<OrganNode> result);

        void onFailure();
    }

    public interface AttachmentListCallback {
        void onSuccess(List<FileAttachmtBean> result);

        void onFailure();
    }

    public interface BeanCallback {
        void onSuccess(FileInfoBean result);

        void onFailure();
    }

    public interface StatusCallback {
        void onSuccess();

        void onFailure();
    }

    public interface StringCallback {
        void onSuccess(String result);

        void onFailure();
    }

    public interface WaterMarkCallback {
        /**
         * @param result    the page image, as base64 text (optionally a data: URL)
         * @param totalPage number of pages of the document
         */
        void onSuccess(String result, int totalPage);

        void onFailure();
    }

    /**
     * Success with the parsed request; network errors and failed replies both go to onFailure.
     */
    private abstract static class Listener implements SoapRequestTask.RequestListener {
        @Override
        public void onError() {
            onFailure();
        }
    }

    /**
     * Prefetches a list in FileRequestService: "File", "Organ", "Today" or "FileOrg".
     */
    public static void startFileService(Context context, String type) {
        Intent intent = new Intent(context, FileRequestService.class);
        intent.putExtra("str_file_type", type);
        context.startService(intent);
    }

    /**
     * Source tag of FileRequestService to type code: "Organ" 1 (notices), "Today" 2, else 0 (files).
     */
    public static int parseSourceType(String type) {
        if ("Organ".equalsIgnoreCase(type)) {
            return 1;
        } else if ("Today".equalsIgnoreCase(type)) {
            return 2;
        }
        return 0;
    }

    /**
     * moduleflag of ACT_File ("0" files, "1" notices, "2" today) to type code; unreadable gives 0.
     */
    public static int parseTypeCode(String moduleFlag) {
        try {
            return Integer.parseInt(moduleFlag);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Document types / organisations of the file centre (BL_GetDocGetTypes), stored in table
     * fileOrg.
     */
    public static void loadEntities(Context context, final EntityListCallback callback) {
        SoapRequest request = HnaFileApi.getDocGetTypes(context);
        new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                ArrayList<FileOrgInfo> list = ((DocTypeParser) state).getList();
                if (list == null) {
                    list = new ArrayList<FileOrgInfo>();
                }
                HnaFileDao.saveOrgs(list);
                callback.onSuccess(list);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).start(new DocTypeParser(request, context));
    }

    /**
     * Organisation groups to follow (BL_GetOrganList). The full list (no keyword) replaces the
     * stored tags; a search result is only shown.
     */
    public static void loadFolderList(Context context, final String keyword, final FolderListCallback callback) {
        SoapRequest request = HnaFileApi.getOrganList(context, keyword);
        new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                ArrayList<OrganGroup> list = ((OrganGroupParser) state).getList();
                if (list == null || list.isEmpty()) {
                    callback.onEmpty();
                    return;
                }
                if (TextUtils.isEmpty(keyword)) {
                    HnaFileDao.saveTags(list);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).start(new OrganGroupParser(request, context));
    }

    /**
     * Saves the followed organisations (BL_SaveAttentList, ids as the caller joined them); the
     * reply's IsSetOK must be true.
     *
     * @param source the screen asking (2: the follow screen)
     */
    public static void checkStatus(Context context, String organIdList, int source, final StatusCallback callback) {
        SoapRequest request = HnaFileApi.saveAttentList(context, organIdList);
        new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                String ok = ((SettingLoader) state).current;
                if ("true".equalsIgnoreCase(ok) || "1".equals(ok)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).start(new SettingLoader(request, context));
    }

    /**
     * One page of the file centre (BL_GetDocList) for a type ("all", a type id or "search" with
     * the keyword). The first page of "all" is kept in table fileInfo (FRA_HnaFiles reads it back;
     * type ids would clash with ACT_File's module flags there).
     */
    public static void loadFileItems(Context context, final String getType, String organIdOrKeyword, final String pageIndex,
                                     String pageCount, final FileItemArrayCallback callback) {
        SoapRequest request = HnaFileApi.getDocList(context, getType, organIdOrKeyword, pageIndex, pageCount);
        new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                ArrayList<FileInfo> list = ((PaperInfoParser) state).getList();
                if (list == null) {
                    list = new ArrayList<FileInfo>();
                }
                if ("0".equals(pageIndex) && "all".equalsIgnoreCase(getType)) {
                    if (list.isEmpty()) {
                        HnaFileDao.clearByType(getType);
                    } else {
                        HnaFileDao.saveFiles(list);
                    }
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).start(new PaperInfoParser(request, context, getType));
    }

    /**
     * One batch of the flip-page list: type 0 papers (BL_GetPaperInfos, filtered by orgType/orgId),
     * 1 notices, 2 today's files. The first batch of the default filter is kept in table fileInfo
     * under the type code.
     */
    public static void loadFileList(Context context, final int typeCode, final String orgType, String orgId,
                                    final String keyword, final int pageIndex, final FileItemArrayCallback callback) {
        String userId = UserSession.getUserId();
        String index = String.valueOf(pageIndex);
        String count = String.valueOf(FILE_PAGE_COUNT);
        SoapRequest request;
        if (typeCode == 1) {
            request = NoticePaperApi.getNoticePaperList(context, userId, orgType, keyword, index, count);
        } else if (typeCode == 2) {
            request = TodayPaperApi.getTodayHnaPaperList(context, userId, orgType, keyword, index, count);
        } else {
            request = HnaFileApi.getPaperInfos(context, userId, orgType, orgId, keyword, index, count);
        }
        new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                ArrayList<FileInfo> list = ((PaperListParser) state).papers;
                if (pageIndex == 0 && TextUtils.isEmpty(keyword) && "Organ".equals(orgType)) {
                    if (list.isEmpty()) {
                        HnaFileDao.clearByType(String.valueOf(typeCode));
                    } else {
                        HnaFileDao.saveFiles(list);
                    }
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).start(new PaperListParser(request, context, typeCode));
    }

    /**
     * Category menu of the flip-page list: paper catalogues (type 0) or the unread count of
     * notices (1) / today's files (2).
     */
    public static void loadAttachmentsByType(Activity activity, final int typeCode, final AttachmentArrayCallback callback) {
        String userId = UserSession.getUserId();
        ApiRequest parser;
        if (typeCode == 1) {
            parser = new NoticeCountParser(NoticePaperApi.getNoticePaperCount(activity, userId), activity, typeCode);
        } else if (typeCode == 2) {
            parser = new NoticeCountParser(TodayPaperApi.getTodayHnaPaperCount(activity, userId), activity, typeCode);
        } else {
            parser = new CatalogParser(HnaFileApi.getPaperCatalogs(activity, userId), activity);
        }
        new SoapRequestTask(activity, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                ArrayList<OrganNode> list;
                if (state instanceof CatalogParser) {
                    list = ((CatalogParser) state).catalogs;
                } else {
                    list = ((NoticeCountParser) state).getList();
                }
                callback.onSuccess(list == null ? new ArrayList<OrganNode>() : list);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).start(parser);
    }

    /**
     * Resource id of a document's page images (BL_GetDocResid); an empty id is a failure.
     */
    public static void loadRtMessage(Context context, String docId, final StringCallback callback) {
        SoapRequest request = HnaFileApi.getDocResid(context, docId);
        new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                PraiseRequest parser = (PraiseRequest) state;
                String resid = parser.getResult() == null ? null : parser.getResult().RtMsg;
                if (TextUtils.isEmpty(resid)) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(resid);
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).start(new PraiseRequest(request, context));
    }

    /**
     * Tells the server the file was read (BL_IsReadForFile) and marks the cached copy read.
     */
    public static void markFileRead(Context context, String fileId, String fileClass) {
        HnaFileDao.markAsRead(fileId, toTypeCode(fileClass));
        SoapRequest request = HnaFileApi.isReadForFile(context, UserSession.getUserId(), fileId, fileClass);
        new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
            }

            @Override
            public void onFailure() {
            }
        }).start(new SettingLoader(request, context));
    }

    private static String toTypeCode(String fileClass) {
        if ("Notice".equalsIgnoreCase(fileClass)) {
            return "1";
        } else if ("TodayHna".equalsIgnoreCase(fileClass)) {
            return "2";
        }
        return "0";
    }

    /**
     * Attachments of a document (BL_GetDocAttachmentList).
     */
    public static void loadAttachmentList(Context context, String docId, final AttachmentListCallback callback) {
        SoapRequest request = HnaFileApi.getDocAttachmentList(context, docId);
        new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                ArrayList<FileAttachmtBean> list = ((AttachmentListParser) state).getList();
                callback.onSuccess(list == null ? new ArrayList<FileAttachmtBean>() : list);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).start(new AttachmentListParser(request, context));
    }

    /**
     * One block of an attachment (BL_GetDocAttachmentStreamByBlock); the returned task can be
     * cancelled.
     */
    public static SoapRequestTask fetchAttachment(Context context, String attachmentId, String blockSize, String blockIndex,
                                                  final BeanCallback callback) {
        SoapRequest request = HnaFileApi.getDocAttachmentStreamByBlock(context, attachmentId, blockSize, blockIndex);
        SoapRequestTask task = new SoapRequestTask(context, new Listener() {
            @Override
            public void onSuccess(ApiRequest state) {
                FileInfoBean bean = ((StreamParser) state).current;
                if (bean == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(bean);
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
        task.start(new StreamParser(request, context));
        return task;
    }

    /**
     * One page image of a document, with the reader's watermark, from the watermark service
     * (GetWaterMarkImg with the resource id and page). The reply's Base64String holds JSON
     * {"data":{"success":..,"data":{"imgbase64":..,"pagecount":..}}}; a reply without a page count
     * is a one-page document.
     */
    public static void loadWaterMark(Context context, String resid, int page, final WaterMarkCallback callback) {
        String params = "<Parameters>"
                + "<user>" + UserSession.getCurrentUserAccount() + "</user>"
                + "<useragent>AndroidPhone</useragent>"
                + "<resid>" + resid + "</resid>"
                + "<page>" + page + "</page>"
                + "</Parameters>";
        HNANetWorkUtil.getInstance(context).sendXmlRequest("GetWaterMarkImg", params, new MessageListener() {
            @Override
            public void onMessage(String result) {
                try {
                    JSONObject data = new JSONObject(XmlUtils.getTagContent(result, "Base64String")).getJSONObject("data");
                    if (data.getBoolean("success")) {
                        JSONObject pageData = data.getJSONObject("data");
                        String image = pageData.getString("imgbase64");
                        if (!TextUtils.isEmpty(image)) {
                            callback.onSuccess(image, pageData.optInt("pagecount", 1));
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onFailure();
            }

            @Override
            public void onEvent(String method, String msgId, String what) {
                callback.onFailure();
            }
        });
    }
}
