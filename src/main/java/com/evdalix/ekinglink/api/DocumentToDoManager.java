package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.dao.TodoDao;
import com.evdalix.ekinglink.request.DocListRequest;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class DocumentToDoManager {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static DocumentToDoManager instance;
    /**
     * loadToDoList adds tasks here, and DocumentRequestCallback removes them on success, failure
     * or error.
     */
    private List<SoapRequestTask> pendingRequests = new ArrayList<>();

    public static DocumentToDoManager getInstance() {
        if (instance == null) {
            instance = new DocumentToDoManager();
        }
        return instance;
    }

    private DocumentToDoManager() {
    }

    /**
     * Builds an XML fragment from the current account and the sortField and sortDirection
     * preferences, wraps it in CDATA, and sends it as strUserName. For example, with account "u1",
     * sortField "date" and sortDirection "desc", the fragment is
     * <Param><UserAccount>u1</UserAccount><DoTranSortField>date</DoTranSortField><SortDirection>desc</SortDirection></Param>.
     */
    public SoapRequest getDocumentToDoList(Context context, String userName) {
        String sortField = PreferenceUtil.getString(context, "sortField");
        String sortDirection = PreferenceUtil.getString(context, "sortDirection");
        String xmlParams = "<Param>"
                + "<UserAccount>" + UserSession.getCurrentUserAccount() + "</UserAccount>"
                + "<DoTranSortField>" + sortField + "</DoTranSortField>"
                + "<SortDirection>" + sortDirection + "</SortDirection>"
                + "</Param>";
        return RequestBuilder.buildRequest(
                context,
                "GetMobileDocumentToDoList",
                new String[]{"strUserName"},
                new String[]{XmlRequest.wrapCdata(xmlParams)});
    }

    /**
     * Same as refreshIfDue with no listener, so the outcome of any load is not reported to anyone.
     */
    public void refresh(Context context, boolean forced) {
        refreshIfDue(context, forced, null);
    }

    public void refreshIfDue(
            Context context,
            boolean forced,
            final DocumentListener listener) {
        // A load starts only when shouldTriggerForced returns true for DOC_REFRESH_TAG with 60000L
        // and the forced flag.
        if (KeyboardUtils.shouldTriggerForced("DOC_REFRESH_TAG", 60000L, forced)) {
             loadToDoList(context, listener);
        }
    }


    public void saveToDoList(String schedules) {
        KeyboardUtils.shouldTriggerAt("DOC_REFRESH_TAG", 60000L, 30000L, true);
        TodoDao.deleteByCommonPartId(schedules);
    }

    /**
     * Calls cancel on each pending task and swallows any exception. It returns true if at least
     * one cancel returned normally, and it leaves the list itself unchanged.
     */
    public boolean cancelRequests() {
        boolean cancelledAny = false;
        for (SoapRequestTask request : pendingRequests) {
            try {
                request.cancel();
                cancelledAny = true;
            } catch (Exception e) {
            }
        }
        return cancelledAny;
    }


    public interface DocumentListener {

        void onSuccess();

        void onFailure();

        void onError();

    }


    /**
     * The callback must hold the task before start, so that whichever handler runs can remove that
     * task from pendingRequests. The task is registered before start for the same reason.
     */
    public void loadToDoList(
            Context context,
            final DocumentListener listener) {
        DocumentRequestCallback callback = new DocumentRequestCallback(context, listener);
        SoapRequestTask request = new SoapRequestTask(context, callback);
        callback.setRequest(request);
        addRequest(request);
        request.start(new DocListRequest(context, ""));
    }

    /**
     * Null tasks and tasks already present are skipped, so each task appears at most once.
     */
    private void addRequest(SoapRequestTask request) {
        if (request != null && !pendingRequests.contains(request)) {
            pendingRequests.add(request);
        }
    }

    private void removeRequest(SoapRequestTask request) {
        if (request != null && pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
    }


    /**
     * Bridges SoapRequestTask results to a DocumentListener. Each of the three outcomes first
     * drops its task from pendingRequests and then tolerates a null listener.
     */
    public class DocumentRequestCallback implements SoapRequestTask.RequestListener {
        private Context context;
        private DocumentListener listener;
        private SoapRequestTask request;

        public DocumentRequestCallback(Context context, DocumentListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public void setRequest(SoapRequestTask request) {
            this.request = request;
        }

        @Override
        public void onSuccess(final ApiRequest apiRequest) {
            if (request != null) {
                removeRequest(request);
            }

            if (apiRequest instanceof DocListRequest) {
                DocListRequest documentListRequest = (DocListRequest) apiRequest;
                // A missing or empty Result tag is accepted and falls through to saving the list.
                // Only a non-empty value other than "1" logs ErrorMsg and reports onError.
                String result = DeviceUtils.extractTag(documentListRequest.getRawResponse(), "Result");
                if (!TextUtils.isEmpty(result)) {
                    if (!result.equals("1")) {
                        Logger2.error(DeviceUtils.extractTag(documentListRequest.getRawResponse(), "ErrorMsg"));
                        if (listener != null) {
                            listener.onError();
                        }
                        return;
                    }
                }
                boolean ok = TodoDao.replacePendingItems(documentListRequest.getList());
                if (listener != null) {
                    if (ok) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError();
                }
            }
        }

        /**
         * Task failure and task error both end in listener.onError. The listener's onFailure is
         * therefore reached only when saving the items fails.
         */
        @Override
        public void onFailure() {
            if (request != null) {
                removeRequest(request);
            }
            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void onError() {
            if (request != null) {
                removeRequest(request);
            }
            if (listener != null) {
                listener.onError();
            }
        }

    }


}
