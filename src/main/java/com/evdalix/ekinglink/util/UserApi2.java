/*
 * Exposes user-related server calls through small callback interfaces. Most methods build a
 * request bean, start it on a SoapRequestTask, and map the listener's outcome to onLoaded or
 * onFailed. Loaded data is also written to the local contact store through ContactManager before
 * the callback runs. fetchUserDetail also refreshes UserSession, posts the detail on the EventBus
 * tag "userDetail" and updates the chat connection's profile when the detail belongs to the
 * signed-in account. syncContacts walks the relation list page by page. fetchSignature instead
 * posts hand-built XML parameters to "CreateSig" through NetworkManager and parses the reply
 * itself.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.javabean.KeyValueBean;
import com.evdalix.ekinglink.request.OrgUserRequest;
import com.evdalix.ekinglink.request.SigRequest;
import com.evdalix.ekinglink.request.UserAccountRequest;
import com.evdalix.ekinglink.request.UserDetailRequest;
import com.evdalix.ekinglink.request.UserRelationRequest;
import com.im.cache.ImConfig;
import com.im.cache.UserInfoLoader;
import com.im.dao.ContactManager;
import com.im.message.ConnectionManager;
import com.evtavia.javabean.ChatContact;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class UserApi2 {

    /**
     * onFailed is reached on a request failure or error, or when the request parsed no detail.
     */
    public interface UserDetailCallback {
        void onLoaded(EvdalixUserDetail detail);
        void onFailed();
    }

    public interface TextCallback {
        void onLoaded(String text);
        void onFailed();
    }

    public interface OrgUserCallback {
        void onLoaded(List<EvdalixOrgUser> list);
        void onFailed();
    }

    /**
     * errorCode is "0" for failures found while reading the reply. Network events pass their own
     * type and message.
     */
    public interface SignCallback {
        void onSignSuccess(KeyValueBean bean);
        void onSignFailed(String errorCode, String errorMessage);
    }

    /**
     * The account can be any user's; the session is updated only when it matches the signed-in
     * account.
     */
    public static void fetchUserDetail(final Context context, String account, final UserDetailCallback callback) {
        SoapRequestTask soapRequestTask = new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest reqBean) {
                // A success carrying any other bean type calls neither callback.
                if (reqBean instanceof UserDetailRequest) {
                    EvdalixUserDetail userDetailInfo = ((UserDetailRequest) reqBean).current;
                    if (userDetailInfo != null) {
                        // The contact is saved for every loaded user, before the signed-in-account
                        // check below.
                        syncChatContact(userDetailInfo);
                        // Only the signed-in user's own detail replaces the session detail and is
                        // broadcast to subscribers.
                        if (userDetailInfo.getUserAccount().equals(UserSession.getCurrentUserAccount())) {
                            UserSession.setUserDetail(context, userDetailInfo);
                            EventBus.getDefault().post(userDetailInfo, "userDetail");
                            // The third profile value is passed as an empty string.
                            ConnectionManager.getInstance().updatePersonInfo(userDetailInfo.getUserName(), userDetailInfo.getSex(), "");
                        }
                        if (callback != null) {
                            callback.onLoaded(userDetailInfo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        // The listener is in place before start, so results from this request go to it.
        UserDetailRequest reqBean = new UserDetailRequest(context, account);
        soapRequestTask.start(reqBean);
    }

    public static void fetchAccountByEmail(final Context context, String email, final TextCallback callback) {
        SoapRequestTask soapRequestTask = new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest reqBean) {
                // As in fetchUserDetail, a bean of another type calls neither callback.
                if (reqBean instanceof UserAccountRequest) {
                    String account = ((UserAccountRequest) reqBean).current;
                    // A null or empty account is reported as a failure, not as a loaded empty
                    // string.
                    if (TextUtils.isEmpty(account)) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    } else if (callback != null) {
                        callback.onLoaded(account);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        UserAccountRequest reqBean = new UserAccountRequest(context, email);
        soapRequestTask.start(reqBean);
    }

    /**
     * A null model is ignored. Otherwise its chat contact is saved, with true passed as saveUser's
     * second argument.
     */
    public static void syncChatContact(EvdalixUserDetail model) {
        if (model == null) {
            return;
        }
        ChatContact contact = model.getChatContact();
        ContactManager.saveUser(contact, true);
    }

    /**
     * Starts at page 1; syncContactPage chains each later page itself.
     */
    public static void syncContacts(final Context context) {
        syncContactPage(context, 1);
    }

    // 每页100条，满页时继续拉取下一页
    public static void syncContactPage(final Context context, final int page) {
        // Page number and page size are sent as strings. The user id comes from the stored profile
        // and is "" when none is set.
        final SoapRequest request = UserRequestFactory.getUserRelationList(context, UserSession.getUserId(), page + "", "100");

        SoapRequestTask soapRequestTask = new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest reqBean) {
                if (reqBean instanceof UserRelationRequest) {
                    UserRelationRequest relationRequest = (UserRelationRequest) reqBean;
                    if (relationRequest.list != null && relationRequest.list.size() > 0) {
                        for (ChatContact model : relationRequest.list) {
                            // Every contact on the page is marked as a relation with the string
                            // "true" before it is stored.
                            model.setUserRelation("true");
                        }
                        // Each page's list is passed to resetFriendRelations and only then saved.
                        ContactManager.resetFriendRelations(relationRequest.list);
                        ContactManager.saveContacts(relationRequest.list);
                        // A full page starts the next request; a shorter or empty page ends the
                        // chain. Example: 250 relations load pages 1 and 2 with 100 each, and page
                        // 3 with 50 stops.
                        if (relationRequest.list.size() >= 100) {
                            syncContactPage(context, page + 1);
                        }
                    }
                }
            }

            // Failures end the sync silently; pages already saved stay in the store and no
            // callback exists to report it.
            @Override
            public void onFailure() {

            }

            @Override
            public void onError() {

            }
        });

        // The request carries the factory-built SOAP request, with true passed as the third
        // argument.
        UserRelationRequest reqBean = new UserRelationRequest(request, context, true);
        soapRequestTask.start(reqBean);
    }

    /**
     * Lists users for one organization, filtered by keyword. Paging values are sent as strings.
     */
    public static void fetchOrgUsers(final Context context, String organId, String keyword, final int pageNo, final int pageSize, final OrgUserCallback callback) {
        SoapRequestTask soapRequestTask = new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest reqBean) {
                if (reqBean instanceof OrgUserRequest) {
                    ArrayList<EvdalixOrgUser> list = ((OrgUserRequest) reqBean).getList();
                    // The list is stored before the callback gets the same object.
                    ContactManager.saveOrgUsers(list);
                    if (callback != null) {
                        callback.onLoaded(list);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        OrgUserRequest reqBean = new OrgUserRequest(context, organId, keyword, pageNo + "", pageSize + "");
        soapRequestTask.start(reqBean);
    }

    /**
     * Searches by keyword without an organization id. The reply is read through OrgUserRequest, so
     * handling matches fetchOrgUsers.
     */
    public static void searchOrgUsers(final Context context, String keyword, final int pageNo, final int pageSize, final OrgUserCallback callback) {
        SoapRequest request = UserRequestFactory.getUserListByInfo(context, keyword, pageNo + "", pageSize + "");
        SoapRequestTask soapRequestTask = new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest reqBean) {
                if (reqBean instanceof OrgUserRequest) {
                    ArrayList<EvdalixOrgUser> list = ((OrgUserRequest) reqBean).getList();
                    ContactManager.saveOrgUsers(list);
                    if (callback != null) {
                        callback.onLoaded(list);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        OrgUserRequest reqBean = new OrgUserRequest(request, context);
        soapRequestTask.start(reqBean);
    }

    /**
     * Asks the server for a signature tied to this account, device id, app id and device type.
     * Results come only through SignCallback.
     */
    public static void fetchSignature(Context context, String account, final SignCallback callback) {
        StringBuilder params = new StringBuilder();
        params.append("<Params>");
        // Each value is passed through wrapCdata before it is placed inside its element.
        params.append("<Account>" + XmlListRequest.wrapCdata(account) + "</Account>");
        params.append("<deviceNo>" + XmlListRequest.wrapCdata(AppInfoProvider.getInstance().getDeviceId(context)) + "</deviceNo>");
        params.append("<appId>" + XmlListRequest.wrapCdata(ImConfig.appId) + "</appId>");
        // The device type's code is appended to "" to turn it into a string.
        params.append("<deviceType>" + XmlListRequest.wrapCdata(ImConfig.deviceType.getCode() + "") + "</deviceType>");
        params.append("</Params>");

        NetworkManager.postRequest(context, "CreateSig", params.toString(), new MessageListener() {
            @Override
            public void onMessage(String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    try {
                        // A SigRequest is built around an empty SoapRequest so that its parse
                        // method can read the reply text.
                        SigRequest reqBean = new SigRequest(new SoapRequest(), context);
                        reqBean.parse(tag);
                        KeyValueBean keyValueBean = reqBean.current;
                        // Success needs a parsed bean whose content is empty or anything but "1".
                        // Example: content "0" reaches onSignSuccess, while "1" or a null bean
                        // reaches onSignFailed with code "0".
                        if (keyValueBean != null && (TextUtils.isEmpty(keyValueBean.getContent()) || !keyValueBean.getContent().equals("1"))) {
                            if (callback != null) {
                                callback.onSignSuccess(keyValueBean);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSignFailed("0", "获取sig值失败");
                            }
                        }
                        // Return after either outcome, so the fallback below runs only for an
                        // empty reply or a parse exception.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onSignFailed("0", "解析报文出错");
                }
            }

            @Override
            public void onEvent(String type, String url, String message) {
                if (callback != null) {
                    callback.onSignFailed(type, message);
                }
            }
        });
    }
}
