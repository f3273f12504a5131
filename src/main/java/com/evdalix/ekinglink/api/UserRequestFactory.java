/*
 * Static factory methods that each build a SoapRequest for one server method. Each fixes that
 * method's parameter names and lines the values up in the same positions before delegating to
 * RequestBuilder. Several read the current account from UserSession while the request is built, so
 * the request reflects whoever is signed in at that moment. changeUserInfo assembles its own XML
 * body and uses the encoded builder. getUserSumByOrders joins a list into one comma-separated
 * value.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.util.UserSession;

import java.util.List;

public class UserRequestFactory {

    public static SoapRequest getUserListByOrg(Context context, String keyWord, String orgId,
                                              String pageIndex, String pageCount) {
        // The account is read at build time; paging values are passed through as strings with no
        // checking.
        return RequestBuilder.buildRequest(context, "GetUserListByOrganID",
                new String[]{"userAccount", "keyWord", "organID", "PageIndex", "PageCount"},
                new String[]{
                        UserSession.getCurrentUserAccount(),
                        keyWord,
                        orgId,
                        pageIndex,
                        pageCount
                });
    }

    public static SoapRequest getChildGroupList(Context context, String parentGroupId,
                                                boolean includeItself) {
        // Boolean.toString gives lowercase "true" or "false".
        return RequestBuilder.buildRequest(context, "GetChildGroupListByParentGroupID",
                new String[]{"userAccount", "parentGroupID", "isIncludeItself"},
                new String[]{UserSession.getCurrentUserAccount(), parentGroupId,
                        Boolean.valueOf(includeItself).toString()});
    }

    /**
     * orders must not be null; a null element is appended as the text "null".
     */
    public static SoapRequest getUserSumByOrders(Context context, List<String> orders) {
        // Every item is prefixed with a comma and the first character is then dropped: ["A","B"]
        // gives ",A,B" and then "A,B", while an empty list gives "".
        StringBuilder ordersBuilder = new StringBuilder();
        for (String order : orders) {
            ordersBuilder.append(",").append(order);
        }
        String ordersParam = ordersBuilder.length() > 0 ? ordersBuilder.substring(1) : "";
        return RequestBuilder.buildRequest(context, "GetUserSumByOrderList",
                new String[]{"vcOrderList"},
                new String[]{ordersParam});
    }

    public static SoapRequest getPersonalRelationship(Context context, String otherAccount) {
        return RequestBuilder.buildRequest(context, "GetPersonalRelationshipInfo",
                new String[]{"Account", "OtherAccount"},
                new String[]{UserSession.getCurrentUserAccount(), otherAccount});
    }

    public static SoapRequest getUserAccountByEmail(Context context, String email) {
        // The email is wrapped by DeviceUtils.wrapCdata before it becomes a param value.
        return RequestBuilder.buildRequest(context, "GetUserAccountByEmail",
                new String[]{"email"},
                new String[]{DeviceUtils.wrapCdata(email)});
    }

    public static SoapRequest changeUserInfo(Context context, String userAccount, String mobile,
                                             String phone, String myEmail) {
        // Only non-null arguments produce an element, and each value is escaped with
        // TextUtils.htmlEncode. For example, mobile "1&2" with the others null gives
        // "<UserInfo><Mobile>1&amp;2</Mobile></UserInfo>".
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<UserInfo>");
        if (userAccount != null) {
            xmlBuilder.append("<UserAcoount>").append(TextUtils.htmlEncode(userAccount)).append("</UserAcoount>");
        }
        if (mobile != null) {
            xmlBuilder.append("<Mobile>").append(TextUtils.htmlEncode(mobile)).append("</Mobile>");
        }
        if (phone != null) {
            xmlBuilder.append("<Phone>").append(TextUtils.htmlEncode(phone)).append("</Phone>");
        }
        if (myEmail != null) {
            xmlBuilder.append("<MyEmail>").append(TextUtils.htmlEncode(myEmail)).append("</MyEmail>");
        }
        xmlBuilder.append("</UserInfo>");
        // Goes through buildEncodedRequest with "keyConvert" instead of buildRequest, whose third
        // addParam argument is empty.
        return RequestBuilder.buildEncodedRequest(context, "ChangeMyUserInfo",
                new String[]{"xmlUserinfo"},
                new String[]{xmlBuilder.toString()},
                "keyConvert");
    }

    public static SoapRequest getPersonalRelationshipListNew(Context context, String accountList,
                                                             String timeStamp) {
        return RequestBuilder.buildRequest(context, "GetPersonalRelationshipInfoListNew",
                new String[]{"account", "AccountList", "timestamp"},
                new String[]{UserSession.getCurrentUserAccount(), accountList, timeStamp});
    }

    public static SoapRequest getUserListByInfo(Context context, String keyWord, String pageIndex,
                                                String pageCount) {
        // Unlike most methods here, this one sends no current-account param.
        return RequestBuilder.buildRequest(context, "GetUserListByInfo",
                new String[]{"keyWord", "PageIndex", "PageCount"},
                new String[]{keyWord, pageIndex, pageCount});
    }

    public static SoapRequest deleteUserRelation(Context context, String myNo, String employNo) {
        // isRelationWB is always the literal "True", capitalised, unlike the lowercase booleans
        // from getChildGroupList.
        return RequestBuilder.buildRequest(context, "DelUserRelationshipNew",
                new String[]{"myNo", "employNo", "isRelationWB"},
                new String[]{myNo, employNo, "True"});
    }

    public static SoapRequest addUserRelation(Context context, String myNo, String employNo) {
        // Same parameters as deleteUserRelation; only the server method differs.
        return RequestBuilder.buildRequest(context, "AddUserRelationNew",
                new String[]{"myNo", "employNo", "isRelationWB"},
                new String[]{myNo, employNo, "True"});
    }

    public static SoapRequest getUserRelationList(Context context, String myNo, String startIndex,
                                                  String pageSize) {
        return RequestBuilder.buildRequest(context, "GetUserRelationList",
                new String[]{"myNo", "startIndex", "PageSize"},
                new String[]{myNo, startIndex, pageSize});
    }
}
