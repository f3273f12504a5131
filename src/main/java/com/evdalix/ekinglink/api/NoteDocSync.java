/*
 * Talks to the note document service through the generic Call method, routing each XML parameter
 * block through BL_interfaceBus. queryNoteDocPages fetches one page of note documents, and
 * checkNoteValid asks whether a note is valid. Both report through callbacks that separate error
 * replies (onError) from transport events (onFailure). loadNoteDocs uses the page query to push
 * the newest document and the total count to ScheduleDao, and refreshNoteDocsIfDue gates that
 * load.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.javabean.NoteDocBean;
import com.evdalix.ekinglink.request.ArchToDoListRequest;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;

import java.util.List;

public class NoteDocSync {

    /**
     * onResult carries the service's answer; onError means the reply lacked data, was not OK or
     * could not be parsed; onFailure means the request itself failed.
     */
    public interface NoteCheckCallback {
        void onResult(boolean exists);
        void onError();
        void onFailure();
    }

    public interface NoteListCallback {
        void onSuccess(List<NoteDocBean> items, int total);
        void onError();
        void onFailure();
    }

    public static void loadNoteDocs(Context context) {
        // Asks for indices 1 to 2 with an empty title, which is enough to get the newest document
        // along with the DocTotal count.
        queryNoteDocPages(context, "", 1, 2, new NoteListCallback() {
            @Override
            public void onSuccess(List<NoteDocBean> items, int docTotal) {
                if (items != null && items.size() > 0) {
                    // The first item is taken as the latest; an empty or null list is stored as no
                    // document with a total of 0.
                    NoteDocBean latest = items.get(0);
                    ScheduleDao.notifyNoteDoc(latest, docTotal);
                } else {
                    ScheduleDao.notifyNoteDoc(null, 0);
                }
            }

            @Override
            public void onError() {
                ScheduleDao.notifyNoteDoc(null, 0);
            }

            // A transport failure leaves the previously stored note state untouched, whereas an
            // error reply resets it.
            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Does nothing and never calls back when no user profile is loaded, so a caller waiting on the
     * callback gets no answer in that case.
     */
    public static void checkNoteValid(Context context, String commonPartId, String eventId, final NoteCheckCallback callback) {
        if (UserSession.getUserProfile() != null) {
            String account = UserSession.getCurrentUserAccount();

            // The account, event id and part id are spliced into the XML as they are, with no
            // escaping; the whole Parameters block then goes to addEncodedParam with true.
            String xmlParameter = "<OA_Parm><ParmBM><Oa_Ename>" +
                    account + "</Oa_Ename><eName>" + account +
                    "</eName><Id>" + eventId +
                    "</Id><CommonPartId>" + commonPartId +
                    "</CommonPartId></ParmBM></OA_Parm>";
            String Parameters = "<Parameters><Parameter><xmlParameter><OA_Route>CheckNoteValid</OA_Route>" +
                    xmlParameter +
                    "</xmlParameter></Parameter></Parameters>";
            NetRequest.create("Call")
                    .addParam("RouteName", "BL_interfaceBus")
                    .addParam("UserAccount", account)
                    .addEncodedParam("Parameters", Parameters, true)
                    .executeAsync(context, new MessageListener() {
                        @Override
                        public void onMessage(String soapMsg) {
                            String isOkTag = "IsOk";
                            String isOk = DeviceUtils.extractTag(soapMsg, isOkTag);
                            String resultTag = "result";
                            String result = DeviceUtils.extractTag(soapMsg, resultTag);
                            // An error is reported only when both IsOk and result are missing or
                            // empty.
                            if (TextUtils.isEmpty(isOk) && TextUtils.isEmpty(result)) {
                                if (callback != null) {
                                    callback.onError();
                                }
                            } else {
                                if (isOk.equals("1")) {
                                    try {
                                        // The note counts as existing only for the exact lowercase
                                        // text "true"; "True" or "1" yield false.
                                        boolean exists = TextUtils.equals(result, "true");
                                        if (callback != null) {
                                            callback.onResult(exists);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        if (callback != null) {
                                            callback.onError();
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                }
                            }
                        }

                        // Transport events go to onFailure, kept apart from the onError cases
                        // above.
                        @Override
                        public void onEvent(String name, String type, String error) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
        }
    }

    /**
     * Queries one page of note documents from iStart to iEnd with the given title value; like
     * checkNoteValid, it is silent when no profile is loaded.
     */
    public static void queryNoteDocPages(Context context, String title, int iStart, int iEnd, final NoteListCallback callback) {
        if (UserSession.getUserProfile() != null) {
            String account = UserSession.getCurrentUserAccount();

            String xmlParameter = "<OA_Parm><ParmBM><Oa_Ename>" +
                    account + "</Oa_Ename><eName>" + account +
                    "</eName><returnCount>1</returnCount><title>" + title +
                    "</title><iStartIndex>" + iStart +
                    "</iStartIndex><iEndIndex>"+ iEnd +
                    "</iEndIndex><useWriteDB>false</useWriteDB><notice>Y</notice></ParmBM></OA_Parm>";
            String Parameters = "<Parameters><Parameter><xmlParameter><OA_Route>GetNoteDoc_GetPages</OA_Route>" +
                    xmlParameter +
                    "</xmlParameter></Parameter></Parameters>";
            NetRequest.create("Call")
                    .addParam("RouteName", "BL_interfaceBus")
                    .addParam("UserAccount", account)
                    .addEncodedParam("Parameters", Parameters, true)
                    .executeAsync(context, new MessageListener() {
                        @Override
                        public void onMessage(String soapMsg) {
                            String isOkTag = "IsOk";
                            String isOk = DeviceUtils.extractTag(soapMsg, isOkTag);
                            String docTotalTag = "DocTotal";
                            String docTotal = DeviceUtils.extractTag(soapMsg, docTotalTag);
                            // Same guard as checkNoteValid, with DocTotal in place of result.
                            if (TextUtils.isEmpty(isOk) && TextUtils.isEmpty(docTotal)) {
                                if (callback != null) {
                                    callback.onError();
                                }
                            } else {
                                if (isOk.equals("1")) {
                                    try {
                                        // A missing or non-numeric DocTotal throws
                                        // NumberFormatException here, and the catch below reports
                                        // it through onError; for "12" the total is 12.
                                        int total = Integer.parseInt(docTotal);
                                        ArchToDoListRequest listRequest = new ArchToDoListRequest(context, new SoapRequest());
                                        listRequest.handleResponse(soapMsg);
                                        List<NoteDocBean> list = listRequest.getList();
                                        if (callback != null) {
                                            // The parsed list goes out as is; loadNoteDocs guards
                                            // against a null or empty one.
                                            callback.onSuccess(listRequest.getList(), total);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        if (callback != null) {
                                            callback.onError();
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onEvent(String name, String type, String error) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
        }
    }

    /**
     * Loads only when shouldTriggerForced, given this tag, 60000 ms and the always flag, returns
     * true.
     */
    public static void refreshNoteDocsIfDue(Context context, boolean always) {
        if (KeyboardUtils.shouldTriggerForced("NOTEDOC_SCHEDULE_REFRESH_TAG", 60000L, always)) {
            loadNoteDocs(context);
        }
    }
}
