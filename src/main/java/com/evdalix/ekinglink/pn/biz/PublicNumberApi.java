/*
 * Calls the public-number operations of a SOAP-style web service for the account held in
 * UserSession and turns the raw XML string responses into typed SoapRequest.Result values. Each
 * public method names one remote operation, adds its parameters, runs execute(), and hands the
 * string result to a private helper. Nearly every helper first runs checkResponseStatus, which
 * reads the Result and ErrorMsg fields of the root element. Only then is the Data payload mapped,
 * through XmlParser, a regular expression or an XmlPullParser. Parse exceptions are caught there
 * and returned as failure results, and getSubscribedPublicNumbers is the only method that also
 * writes the fetched list into PublicNumberRepository.
 */
package com.evdalix.ekinglink.pn.biz;

import android.text.TextUtils;
import android.util.Log;

import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMenuBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgEntity;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberNoticeBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberUnReadCountBean;
import com.evdalix.ekinglink.pn.biz.beans.ResponseStatusBean;
import com.evdalix.ekinglink.pn.tools.SoapRequest;
import com.evdalix.ekinglink.pn.tools.XmlParser;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.util.DeviceUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stateless facade: all members are static, and each call reads the current account from
 * UserSession itself, so results always reflect whoever is signed in at call time.
 */
public class PublicNumberApi {

    /**
     * Fetches one public number; parseBeanResponse maps the same sixteen fields as the list
     * parser, but reads them from the root "xml" element rather than from Data list items.
     */
    public static SoapRequest.Result<PublicNumberBean> getPublicNumberById(String publicNumberId) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetPublcNumInfoByID")
                .addParam("PublicNumID", publicNumberId)
                .addParam("Account", account)
                .execute();
        return parseBeanResponse(result);
    }

    /**
     * Lists the numbers the current account follows and keeps the local repository in step with
     * the server's answer.
     */
    public static SoapRequest.Result<List<PublicNumberBean>> getSubscribedPublicNumbers() {
        String account = UserSession.getCurrentUserAccount();

        SoapRequest.Result<String> result = SoapRequest.create("GetMyPublcNumListByAccount")
                .addParam("Account", account)
                .execute();

        SoapRequest.Result<List<PublicNumberBean>> listBean = parseBeanListResponse(result);

        // The flag is forced to true because every entry comes from the subscribed-list operation;
        // the repository is synced only after a successful parse, so a network or status failure
        // leaves the local copy unchanged.
        if (listBean.isSuccess()) {
            for (PublicNumberBean item : listBean.getData()) {
                item.setSubscribed(true);
            }
            PublicNumberRepository.syncPublicNumbers(listBean.getData());
        }

        return listBean;
    }

    /**
     * Keyword search with paging; pageNum and pageSize are turned into the server's PageIndex by
     * calcPageCount, and pageSize is also sent as is.
     */
    public static SoapRequest.Result<List<PublicNumberBean>> searchPublicNumbers(String keyword, int pageNum, int pageSize) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetPublcNumListByKeyword")
                .addParam("Keyword", keyword)
                .addParam("Account", account)
                .addParam("PageIndex", "" + calcPageCount(pageNum, pageSize))
                .addParam("PageSize", "" + pageSize)
                .execute();

        return parseBeanListResponse(result);
    }

    /**
     * Returns success(true) only when the transport succeeded and the response status reports
     * success; otherwise the failure carries the transport error or the server's ErrorMsg.
     */
    public static SoapRequest.Result<Boolean> subscribe(String publicNumberId) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("Subscribe")
                .addParam("Account", account)
                .addParam("PublicNumID", publicNumberId)
                .execute();

        return checkResponseStatus(result);
    }

    public static SoapRequest.Result<Boolean> unsubscribe(String publicNumberId) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("UnSubscribe")
                .addParam("Account", account)
                .addParam("PublicNumID", publicNumberId)
                .execute();
        return checkResponseStatus(result);
    }

    /**
     * Same list mapping as the subscribed list, but without marking entries as subscribed and
     * without touching the repository.
     */
    public static SoapRequest.Result<List<PublicNumberBean>> getAllPublicNumbers() {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetAllPublcNumListByAccount")
                .addParam("Account", account)
                .execute();

        return parseBeanListResponse(result);
    }

    /**
     * Pages through numbers of one type class; the paging arithmetic is the same as in
     * searchPublicNumbers.
     */
    public static SoapRequest.Result<List<PublicNumberBean>> getPublicNumbersByType(String typeClass, int pageNum, int pageSize) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetPublcNumListByType")
                .addParam("Type", typeClass)
                .addParam("Account", account)
                .addParam("PageIndex", "" + calcPageCount(pageNum, pageSize))
                .addParam("PageSize", "" + pageSize)
                .execute();

        return parseBeanListResponse(result);
    }

    public static SoapRequest.Result<Boolean> sendUserMessage(String publicNumberId, String msgType, String actionText) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("UserSendMessage")
                .addParam("PublicNumID", publicNumberId)
                .addParam("Account", account)
                .addParam("MsgType", msgType)
                .addParam("Content", actionText, true)
                .execute();

        return checkResponseStatus(result);
    }

    /**
     * Each returned entity holds one raw MsgList XML block as its content; no field-level parsing
     * of messages happens here.
     */
    public static SoapRequest.Result<List<PublicNumberMsgEntity>> getPublicNumberMessages(String publicNumberId, int pageNum, int pageSize) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetPublicNumMsgByID")
                .addParam("PublicNumID", publicNumberId)
                .addParam("userAccount", account)
                .addParam("PageIndex", "" + calcPageCount(pageNum, pageSize))
                .addParam("PageSize", "" + pageSize)
                .execute();

        return parseMsgResponse(result);
    }

    /**
     * The menu operation uses lower-case parameter names (publicNumID, account), unlike the
     * subscription calls, so names must match each operation exactly.
     */
    public static SoapRequest.Result<List<PublicNumberMenuBean>> getPublicNumberMenu(String publicNumberId) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetPublicNumMenu")
                .addParam("publicNumID", publicNumberId)
                .addParam("account", account)
                .execute();

        return parseMenuResponse(result);
    }

    public static SoapRequest.Result<Boolean> sendMenuMessage(String publicNumberId, String menuId) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("MenuSendMessage")
                .addParam("publicNumID", publicNumberId)
                .addParam("userAccount", account)
                .addParam("menuId", menuId)
                .execute();

        return checkResponseStatus(result);
    }

    /**
     * Returns the XML text of the Data element (tags included) instead of a parsed object, leaving
     * interpretation to the caller.
     */
    public static SoapRequest.Result<String> getPicWordMessage(String publicNumberId, String msgId) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetPicWordMessage")
                .addParam("publicNumID", publicNumberId)
                .addParam("userAccount", account)
                .addParam("Id", msgId)
                .execute();

        return extractDataXml(result);
    }

    /**
     * Obtains a single-sign-on token: the user's account, id and name are packed into an XML
     * Parameter document, and the Token element is pulled out of the reply.
     */
    public static SoapRequest.Result<String> getSsoToken() {
        String account = UserSession.getCurrentUserAccount();
        String userId = UserSession.getUserId();
        String userName = UserSession.getUserName();

        // The account, id and name are XML-escaped before being inserted with String.format.
        String parameterFormat = "<Parameter><UserAccount>%s</UserAccount><UserID>%s</UserID><UserName>%s</UserName></Parameter>";
        // String.valueOf turns a null account, id or name into the literal text "null" before
        // encoding, so the format call never sees null.
        String parameter = String.format(parameterFormat,
                TextUtils.htmlEncode(String.valueOf(account)),
                TextUtils.htmlEncode(String.valueOf(userId)),
                TextUtils.htmlEncode(String.valueOf(userName)));
        SoapRequest.Result<String> result = SoapRequest.create("GetTokenBySSO", false)
                .addParam("UserAccount", account)
                .addParam("Parameter", "<![CDATA[" + parameter + "]]>")
                .execute();

        if (!result.isSuccess()) {
            return result;
        }

        // The class [\s|\S] matches any character including newlines, and the lazy quantifier
        // stops at the first closing tag, so only the first Token is taken; an empty but present
        // Token still yields success with an empty string.
        Matcher matcher = Pattern.compile("<Token>([\\s|\\S]*?)</Token>").matcher(result.getData());
        if (matcher.find()) {
            return SoapRequest.Result.success(matcher.group(1).trim());
        } else {
            return SoapRequest.Result.failure("EMPTY TOKEN");
        }
    }

    /**
     * Type "1" selects the push on/off setting; the value is "1" to enable and "0" to disable.
     */
    public static SoapRequest.Result<Boolean> setPushEnabled(String publicNumberId, boolean enable) {
        return updatePushSetting(publicNumberId, "1", enable ? "1" : "0");
    }

    /**
     * Type "0" selects the push-detail setting, using the same "1"/"0" value encoding as
     * setPushEnabled.
     */
    public static SoapRequest.Result<Boolean> setPushDetail(String publicNumberId, boolean enable) {
        return updatePushSetting(publicNumberId, "0", enable ? "1" : "0");
    }

    /**
     * Shared by both push setters; the meaning of the type codes is decided only by the caller's
     * choice of "1" or "0".
     */
    private static SoapRequest.Result<Boolean> updatePushSetting(String publicNumberId, String type, String action) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("PublicNumPushSet")
                .addParam("publicNumID", publicNumberId)
                .addParam("account", account)
                .addParam("type", type)
                .addParam("value", action)
                .execute();

        return checkResponseStatus(result);
    }

    /**
     * Returns the alert count for one number; a successful status with a missing or non-numeric
     * Data value yields 0 rather than a failure.
     */
    public static SoapRequest.Result<Integer> getAlertCount(String publicNumberId) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetMsgAleart")
                .addParam("Account", account)
                .addParam("PublicNumID", publicNumberId)
                .execute();
        return parseAlertCountResponse(result);
    }

    /**
     * Returns per-number unread counts for the account, each item mapped from a PublicNumItem
     * element.
     */
    public static SoapRequest.Result<List<PublicNumberUnReadCountBean>> getUnreadCounts() {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetNoReadList")
                .addParam("account", account)
                .execute();

        return parseUnreadResponse(result);
    }

    /**
     * Uploads a picture-and-text item; the image arrives already Base64-encoded, along with its
     * suffix.
     */
    public static SoapRequest.Result<Boolean> createPictureWord(String publicNumberId, String title, String comment, String orgId, String base64, String suffix) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("CreatePictureWord")
                .addParam("Account", account)
                .addParam("PublicNumID", publicNumberId)
                .addParam("Title", title, true)
                .addParam("Comment", comment, true)
                .addParam("OrganID", orgId)
                .addParam("base64", base64, true)
                .addParam("Suffx", suffix)
                .execute();
        return checkResponseStatus(result);
    }

    /**
     * Pages through alert notices for one number, using the same PageIndex conversion as the other
     * paged calls.
     */
    public static SoapRequest.Result<List<PublicNumberNoticeBean>> getAlertList(String publicNumberId, int pageNum, int pageSize) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.Result<String> result = SoapRequest.create("GetMsgAleartList")
                .addParam("publicNumID", publicNumberId)
                .addParam("account", account)
                .addParam("PageIndex", "" + calcPageCount(pageNum, pageSize))
                .addParam("PageSize", "" + pageSize)
                .execute();
        return parseNoticeResponse(result);
    }

    /**
     * Fire-and-forget: the execute() result is discarded, so a failed mark-as-read is never
     * reported to the caller.
     */
    public static void markMessageRead(String publicNumberId, String msgId) {
        String account = UserSession.getCurrentUserAccount();
        SoapRequest.create("SetReadMessage")
                .addParam("publicNumID", publicNumberId)
                .addParam("account", account)
                .addParam("twId", msgId)
                .execute();
    }

    /**
     * Converts pageNum into the server's 1-based PageIndex: pageNum 0 with pageSize 20 gives
     * 0/20+1 = 1; pageNum 20 gives 1+1 = 2; pageNum 25 gives 1+1, plus 1 for the remainder 5, = 3.
     * A pageSize of 0 throws ArithmeticException from the division, which no caller catches.
     */
    private static int calcPageCount(int pageNum, int pageSize) {
        int ret = pageNum / pageSize + 1;
        ret += pageNum % pageSize > 0 ? 1 : 0;
        return ret;
    }

    /**
     * Status is checked before parsing, so a server error never reaches the pull parser; a null
     * list means parseMenuList hit a parser exception and already logged it.
     */
    private static SoapRequest.Result<List<PublicNumberMenuBean>> parseMenuResponse(SoapRequest.Result<String> result) {
        try {
            SoapRequest.Result<Boolean> statusResult = checkResponseStatus(result);
            if (!statusResult.isSuccess()) return SoapRequest.Result.failure(statusResult.getError());

            List<PublicNumberMenuBean> list = parseMenuList(result.getData());
            if (list == null) {
                return SoapRequest.Result.failure("Fail parse xml");
            }

            return SoapRequest.Result.success(list);
        } catch (Exception e) {
            Log.e("PublicNumberApi", "UNKNOWN EXCEPTION WHILE PARSING PublicNumberMenuList", e);
            return SoapRequest.Result.failure("UNKNOWN EXCEPTION");
        }
    }

    /**
     * Same status-then-parse pattern as the menu response; parseMsgList scans the whole response
     * text, so a successful status with no MsgList blocks gives an empty list.
     */
    private static SoapRequest.Result<List<PublicNumberMsgEntity>> parseMsgResponse(SoapRequest.Result<String> result) {
        try {
            SoapRequest.Result<Boolean> statusResult = checkResponseStatus(result);
            if (!statusResult.isSuccess()) return SoapRequest.Result.failure(statusResult.getError());

            List<PublicNumberMsgEntity> list = parseMsgList(result.getData());
            if (list == null) {
                return SoapRequest.Result.failure("Fail parse xml");
            }

            return SoapRequest.Result.success(list);
        } catch (Exception e) {
            Log.e("PublicNumberApi", "UNKNOWN EXCEPTION WHILE PARSING PublicNumberListMsg", e);
            return SoapRequest.Result.failure("UNKNOWN EXCEPTION");
        }
    }

    /**
     * Wraps parseUnreadCountList; XmlParser errors come back as RuntimeException and are caught
     * here as "UNKNOWN EXCEPTION".
     */
    private static SoapRequest.Result<List<PublicNumberUnReadCountBean>> parseUnreadResponse(SoapRequest.Result<String> result) {
        try {
            SoapRequest.Result<Boolean> statusResult = checkResponseStatus(result);
            if (!statusResult.isSuccess()) return SoapRequest.Result.failure(statusResult.getError());

            List<PublicNumberUnReadCountBean> list = parseUnreadCountList(result.getData());
            if (list == null) {
                return SoapRequest.Result.failure("Fail parse xml");
            }

            return SoapRequest.Result.success(list);
        } catch (Exception e) {
            Log.e("PublicNumberApi", "UNKNOWN EXCEPTION WHILE PARSING PublicNumberMenuList", e);
            return SoapRequest.Result.failure("UNKNOWN EXCEPTION");
        }
    }

    /**
     * The transport check is done here as well as inside checkResponseStatus, so the original
     * result object, not a copy, is returned on transport failure.
     */
    private static SoapRequest.Result<String> extractDataXml(SoapRequest.Result<String> result) {
        if (!result.isSuccess()) return result;
        SoapRequest.Result<Boolean> statusResult = checkResponseStatus(result);
        if (!statusResult.isSuccess()) return SoapRequest.Result.failure(statusResult.getError());

        // Greedy match: it spans from the first <Data> to the last </Data>, tags included, so
        // nested or repeated Data elements stay inside one string.
        Pattern pattern = Pattern.compile("<Data>[\\s|\\S]*</Data>");
        Matcher matcher = pattern.matcher(result.getData());
        if (matcher.find()) {
            return SoapRequest.Result.success(matcher.group());
        } else {
            // With no Data element the full response string is returned as a success, not a
            // failure.
            return result;
        }
    }

    /**
     * Central list helper for every call that returns public numbers; status failures keep the
     * server's message, and parse exceptions become "UNKNOWN EXCEPTION".
     */
    private static SoapRequest.Result<List<PublicNumberBean>> parseBeanListResponse(SoapRequest.Result<String> result) {
        try {
            SoapRequest.Result<Boolean> statusResult = checkResponseStatus(result);
            if (!statusResult.isSuccess()) return SoapRequest.Result.failure(statusResult.getError());

            List<PublicNumberBean> list = parsePublicNumberList(result.getData());
            if (list == null) {
                return SoapRequest.Result.failure("Fail Parse xml");
            }

            return SoapRequest.Result.success(list);
        } catch (Exception e) {
            Log.e("PublicNumberApi", "UNKNOWN EXCEPTION WHILE PARSING PublicNumberList", e);
            return SoapRequest.Result.failure("UNKNOWN EXCEPTION");
        }
    }

    /**
     * Single-bean counterpart of parseBeanListResponse, used only by getPublicNumberById.
     */
    private static SoapRequest.Result<PublicNumberBean> parseBeanResponse(SoapRequest.Result<String> result) {
        try {
            SoapRequest.Result<Boolean> statusResult = checkResponseStatus(result);
            if (!statusResult.isSuccess()) return SoapRequest.Result.failure(statusResult.getError());

            PublicNumberBean bean = parsePublicNumberBean(result.getData());
            if (bean == null) {
                return SoapRequest.Result.failure("Fail Parse xml");
            }

            return SoapRequest.Result.success(bean);
        } catch (Exception e) {
            Log.e("PublicNumberApi", "UNKNOWN EXCEPTION WHILE PARSING: PublicNumberBean", e);
            return SoapRequest.Result.failure("UNKNOWN EXCEPTION");
        }
    }

    /**
     * Runs its own status check instead of checkResponseStatus because it needs the response body
     * afterwards to read the Data count.
     */
    private static SoapRequest.Result<Integer> parseAlertCountResponse(SoapRequest.Result<String> result) {
        try {
            if (!result.isSuccess()) return SoapRequest.Result.failure(result.getError());

            ResponseStatusBean responseStatus = parseResponseStatus(result.getData());
            if (responseStatus.isSuccess()) {
                String data = DeviceUtils.extractTag(result.getData(), "Data");
                if (!TextUtils.isEmpty(data)) {
                    // Integer.parseInt throws on text such as "" or "3.5"; the exception is
                    // swallowed so the method falls through to success(0).
                    try {
                        return SoapRequest.Result.success(Integer.parseInt(data));
                    } catch (Exception e) {
                        // fall through
                    }
                }
                return SoapRequest.Result.success(0);
            }

            return SoapRequest.Result.failure(responseStatus.getErrorMsg());
        } catch (Exception e) {
            Log.e("PublicNumberApi", "UNKNOWN EXCEPTION WHILE PARSING: CallStatus", e);
            return SoapRequest.Result.failure("UNKNOWN EXCEPTION");
        }
    }

    /**
     * Gate used by almost every call: a transport failure passes its error through unchanged, a
     * status of success yields true, and any other status returns the server's ErrorMsg.
     */
    private static SoapRequest.Result<Boolean> checkResponseStatus(SoapRequest.Result<String> result) {
        try {
            if (!result.isSuccess()) return SoapRequest.Result.failure(result.getError());

            ResponseStatusBean responseStatus = parseResponseStatus(result.getData());
            if (responseStatus.isSuccess()) {
                return SoapRequest.Result.success(true);
            }

            return SoapRequest.Result.failure(responseStatus.getErrorMsg());
        } catch (Exception e) {
            Log.e("PublicNumberApi", "UNKNOWN EXCEPTION WHILE PARSING: CallStatus", e);
            return SoapRequest.Result.failure("UNKNOWN EXCEPTION");
        }
    }

    /**
     * Maps the root "xml" element's Result and ErrorMsg into a ResponseStatusBean; checked parser
     * exceptions are rethrown unchecked so the callers' catch blocks turn them into failure
     * results.
     */
    private static ResponseStatusBean parseResponseStatus(String xml) {
        try {
            return (ResponseStatusBean) XmlParser.of(xml)
                    .objectOf("xml", ResponseStatusBean.class)
                    .mapField("Result").mapField("ErrorMsg")
                    .parse();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Public so other code can parse a cached or pushed list; the raw List cast is unchecked and
     * relies on XmlParser building PublicNumberBean items from each PublicNumList element under
     * Data.
     */
    public static List<PublicNumberBean> parsePublicNumberList(String xml) {
        try {
            return (List) XmlParser.of(xml)
                    .list("Data")
                    .itemOf("PublicNumList", PublicNumberBean.class)
                    .mapItemField("PublicNumName").mapItemField("PublicNumID").mapItemField("LoginAccount").mapItemField("PicUrl")
                    .mapItemField("AccountMain").mapItemField("Description").mapItemField("Mobile").mapItemField("Type")
                    .mapItemField("IsSubscribe").mapItemField("IsAuthorization").mapItemField("SendAccount").mapItemField("Principal")
                    .mapItemField("ReceivedMsg").mapItemField("SetTop").mapItemField("VNoState").mapItemField("TypeClass")
                    .getParent().parse();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps three fields from each PublicNumItem under Data; any parse error surfaces as
     * RuntimeException.
     */
    public static List<PublicNumberUnReadCountBean> parseUnreadCountList(String xml) {
        try {
            return (List) XmlParser.of(xml)
                    .list("Data")
                    .itemOf("PublicNumItem", PublicNumberUnReadCountBean.class)
                    .mapItemField("PublicNumID").mapItemField("AlertCount").mapItemField("IsDVHost")
                    .getParent().parse();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same sixteen field names as parsePublicNumberList, so a field added to one mapping
     * also needs adding to the other.
     */
    private static PublicNumberBean parsePublicNumberBean(String xml) {
        try {
            return (PublicNumberBean) XmlParser.of(xml)
                    .objectOf("xml", PublicNumberBean.class)
                    .mapField("PublicNumName").mapField("PublicNumID").mapField("LoginAccount").mapField("PicUrl")
                    .mapField("AccountMain").mapField("Description").mapField("Mobile").mapField("Type")
                    .mapField("IsSubscribe").mapField("IsAuthorization").mapField("SendAccount").mapField("Principal")
                    .mapField("ReceivedMsg").mapField("SetTop").mapField("VNoState").mapField("TypeClass")
                    .parse();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lazy matching keeps each MsgList block separate, so three blocks in one response produce
     * three entities in document order.
     */
    private static List<PublicNumberMsgEntity> parseMsgList(String xml) {
        Pattern pattern = Pattern.compile("<MsgList>[\\s|\\S]*?</MsgList>");
        Matcher matcher = pattern.matcher(xml);
        List<PublicNumberMsgEntity> result = new LinkedList<>();
        while (matcher.find()) {
            PublicNumberMsgEntity entity = new PublicNumberMsgEntity();
            entity.setContent(matcher.group());
            result.add(entity);
        }
        return result;
    }

    /**
     * Streams the menu XML with a pull parser, tracking the current top-level menu and the current
     * submenu so that each value tag is attached to the element that encloses it.
     */
    private static List<PublicNumberMenuBean> parseMenuList(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();

            List<PublicNumberMenuBean> list = new ArrayList<>();
            PublicNumberMenuBean bean = null;
            PublicNumberMenuBean.SubMenu subBean = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Values are read with nextText, which consumes the element's text and end tag, so
                // only Menu and SubMenu end tags ever reach the END_TAG branch below.
                if (eventType == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "Menu":
                            bean = new PublicNumberMenuBean();
                            list.add(bean);
                            break;
                        case "Name":
                            // Name, Type or Content outside any open Menu is ignored because bean
                            // is null there; a second Name inside the same Menu overwrites the
                            // first.
                            if (bean != null) bean.setName(parser.nextText());
                            break;
                        case "Type":
                            if (bean != null) {
                                // Both menu and submenu types pass through
                                // PublicNumberMenuBean.normalizeType before being stored.
                                bean.setType(PublicNumberMenuBean.normalizeType(parser.nextText()));
                            }
                            break;
                        case "Content":
                            if (bean != null) {
                                bean.setContent(parser.nextText());
                            }
                            break;
                        case "SubMenu":
                            // A SubMenu that appears outside a Menu is still created so its child
                            // tags parse without error, but it is never added to any list.
                            subBean = new PublicNumberMenuBean.SubMenu();
                            if (bean != null) {
                                bean.getSubMenus().add(subBean);
                            }
                            break;
                        case "SubName":
                            if (subBean != null) {
                                subBean.setSubName(parser.nextText());
                            }
                            break;
                        case "SubType":
                            if (subBean != null) {
                                subBean.setSubType(PublicNumberMenuBean.normalizeType(parser.nextText()));
                            }
                            break;
                        case "SubContent":
                            if (subBean != null) {
                                subBean.setSubContent(parser.nextText());
                            }
                            break;
                        default:
                            break;

                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Clearing the current bean on each closing tag stops later stray value tags
                    // from being written into a menu or submenu that has already closed.
                    switch (parser.getName()) {
                        case "Menu":
                            bean = null;
                            break;
                        case "SubMenu":
                            subBean = null;
                            break;
                    }
                }
                eventType = parser.next();
            }

            return list;
        } catch (Exception e) {
            Log.e("PublicNumberApi", "ERROR Parsing PublicNumberMenu", e);
            return null;
        }

    }

    /**
     * Same status-then-parse pattern as the other list responses, here for alert notices.
     */
    private static SoapRequest.Result<List<PublicNumberNoticeBean>> parseNoticeResponse(SoapRequest.Result<String> result) {
        try {
            SoapRequest.Result<Boolean> statusResult = checkResponseStatus(result);
            if (!statusResult.isSuccess()) return SoapRequest.Result.failure(statusResult.getError());

            List<PublicNumberNoticeBean> list = parseNoticeList(result.getData());
            if (list == null) {
                return SoapRequest.Result.failure("Fail Parse xml");
            }

            return SoapRequest.Result.success(list);
        } catch (Exception e) {
            Log.e("PublicNumberApi", "UNKNOWN EXCEPTION WHILE PARSING PublicNumberList", e);
            return SoapRequest.Result.failure("UNKNOWN EXCEPTION");
        }
    }

    /**
     * Maps eleven fields of each AlertItem under Data; the raw List cast is unchecked, and parse
     * errors are rethrown as RuntimeException for parseNoticeResponse to catch.
     */
    public static List<PublicNumberNoticeBean> parseNoticeList(String xml) {
        try {
            return (List) XmlParser.of(xml)
                    .list("Data")
                    .itemOf("AlertItem", PublicNumberNoticeBean.class)
                    .mapItemField("Id").mapItemField("twId").mapItemField("uName").mapItemField("avatar")
                    .mapItemField("cTime").mapItemField("content").mapItemField("title").mapItemField("picurl")
                    .mapItemField("tipMsg").mapItemField("pageUrl").mapItemField("summary")
                    .getParent().parse();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


}
