// Backend stand-in (test/run support, not part of the app): the business gateway. One dispatcher for the
// PlatformBase form (RouteName, UserAccount, AppID, ResponseType, AppInfo, Parameters; header WSHeader with the
// session id), one handler per RouteName, "Call" unwrapped to its inner RouteName (BL_interfaceBus to its OA_Route).
// Requests are decrypted and replies encrypted as the app's RequestXmlUtil does: Init with the key configuration
// (data "keys.micro", the same <Key> values as R.string.micro_app_key), every later call with the session's
// c2s/s2c cipher and keys that Init handed out. Replies: ASMX <string> wrapper around <xml><ReturnCode>..</xml>.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static standin.Store.s;
import static standin.Xml.el;
import static standin.Xml.obj;
import static standin.Xml.wrap;

public final class Gateway {
    /** An error answered as ReturnCode/ReturnMsg. */
    static final class Fault extends RuntimeException {
        final String code;

        Fault(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One platform session created by Init. */
    static final class Session {
        String id, c2sType, c2sKey, s2cType, s2cKey;
    }

    private final Store st;
    private final BackendServer server;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();

    Gateway(Store st, BackendServer server) {
        this.st = st;
        this.server = server;
    }

    // ------------------------------------------------------------------ protocol

    /** Handles one PlatformBase form post; returns the HTTP body. */
    String handle(Map<String, String> form, String wsHeader) {
        String route = form.get("RouteName");
        Map<String, Object> micro = Store.sub(st.map("keys"), "micro");
        boolean init = "Init".equals(route);
        Session ses = null;
        if (!init) {
            String sid = wsHeader == null ? null : Xml.tag(wsHeader, "SessionID");
            if (sid != null) sid = Crypto.decrypt(s(micro, "reqEncrpytType"), initKey(s(micro, "publicKey1")), sid);
            ses = sid == null ? null : sessions.get(sid);
            if (ses == null) return reply(null, micro, "<xml><ReturnCode>-10</ReturnCode><ReturnMsg>会话无效,请先调用Init</ReturnMsg></xml>");
        }
        String params;
        try {
            String enc = form.get("Parameters");
            params = init ? Crypto.decrypt(s(micro, "reqEncrpytType"), initKey(s(micro, "publicKey1")), enc)
                    : Crypto.decrypt(ses.c2sType, ses.c2sKey, enc);
        } catch (RuntimeException e) {
            return reply(ses, micro, "<xml><ReturnCode>ERROR_KEY</ReturnCode><ReturnMsg>密钥异常</ReturnMsg></xml>");
        }
        String account = form.get("UserAccount") == null ? "" : form.get("UserAccount");
        String inner;
        try {
            String body = init ? initReply() : dispatch(route, new Params(params), account, ses);
            inner = body.startsWith("<MobileInit>") ? body
                    : "<xml><ReturnCode>0</ReturnCode><ReturnMsg></ReturnMsg>" + body + "</xml>";
        } catch (Fault f) {
            inner = "<xml><ReturnCode>" + Xml.esc(f.code) + "</ReturnCode><ReturnMsg>" + Xml.esc(f.getMessage()) + "</ReturnMsg></xml>";
        }
        return reply(init ? null : ses, micro, inner);
    }

    /**
     * The app derives the Init key by AES-decoding publicKey1 with the padded "default_pwd", which AesHelper.padKey
     * turns into the empty key; the cipher refuses an empty key, so the derived key is always "" (plain text for
     * "AES"). Kept as a function so the server follows the same rule.
     */
    static String initKey(String publicKey1) {
        return "";
    }

    private String reply(Session ses, Map<String, Object> micro, String inner) {
        String payload = ses == null ? Crypto.encrypt(s(micro, "respEncrpytType"), initKey(s(micro, "privateKey1")), inner)
                : Crypto.encrypt(ses.s2cType, ses.s2cKey, inner);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + Xml.esc(payload) + "</string>";
    }

    private String initReply() {
        Map<String, Object> sk = Store.sub(st.map("keys"), "session");
        Session ses = new Session();
        ses.id = UUID.randomUUID().toString();
        ses.c2sType = s(sk, "c2sType");
        ses.s2cType = s(sk, "s2cType");
        ses.c2sKey = key(s(sk, "c2sKey"), ses.c2sType);
        ses.s2cKey = key(s(sk, "s2cKey"), ses.s2cType);
        sessions.put(ses.id, ses);
        Map<String, Object> app = st.map("app");
        return "<MobileInit><ReturnCode>0</ReturnCode><ReturnMsg></ReturnMsg>" + el("SessionID", ses.id)
                + el("c2sKey", ses.c2sKey) + el("s2cKey", ses.s2cKey) + el("c2sType", ses.c2sType) + el("s2cType", ses.s2cType)
                + el("QueryDev", s(app, "QueryDev")) + el("DeviceInfoIsGot", "true") + versionXml() + "</MobileInit>";
    }

    /** "*" in the data means: a fresh random key for each session (24 characters, what 3DES needs). */
    private static String key(String configured, String type) {
        return "*".equals(configured) ? Crypto.randomKey(24) : configured;
    }

    private String versionXml() {
        Map<String, Object> a = st.map("app");
        return wrap("CheckAppVersion", el("UpdateLevelID", s(a, "UpdateLevelID")) + el("IsNewVersion", s(a, "IsNewVersion"))
                + el("CurrentAppVersion", s(a, "CurrentAppVersion")) + el("CurrentDownloadURL", server.url(s(a, "CurrentDownloadURL")))
                + el("VerChangeInfo", s(a, "VerChangeInfo")) + el("UpdateVerChangeInfo", s(a, "UpdateVerChangeInfo"))
                + el("CurrentReleaseTime", s(a, "CurrentReleaseTime")) + el("UpdateAppVer", s(a, "UpdateAppVer"))
                + el("UpdateDownloadURL", server.url(s(a, "UpdateDownloadURL"))) + el("UpdateReleaseTime", s(a, "UpdateReleaseTime")));
    }

    // ------------------------------------------------------------------ dispatcher

    String dispatch(String route, Params p, String account, Session ses) {
        if (route == null) throw new Fault("-1", "RouteName missing");
        switch (route) {
            // session / login
            case "QueryDeviceInfo": return recorded(route, p);
            case "CheckAppVerInfo": return versionXml();
            case "DelWPTSession": sessions.remove(p.get("sessionID")); if (ses != null) sessions.remove(ses.id); return "";
            case "CheckAndroidSign": return checkSign(p);
            case "ADCheckV2": case "ADCheck": return adCheck(p);
            case "LoginCheck": return loginCheck(seen(route, p));
            case "CreateSig": return createSig(p);
            case "ChangeLoginsMap": return qrLogin(p, "status", true);
            case "ScanCode": return qrLogin(p, null, false);
            case "ConfirmLogin": return qrLogin(p, "confirmed", false);
            case "GetTokenBySSO": return token(p);
            // wrapped calls
            case "Call": return call(p, account, ses);
            // contacts
            case "GetChildGroupListByParentGroupID": return childGroups(p);
            case "GetOrganInfoByAccountOrOrganID": return organPath(p);
            case "GetChildOrganAndUserListByOrganID": return organAndUsers(seen(route, p));
            case "GetUserListByInfo": case "GetUserListByOrganID": return userSearch(seen(route, p));
            case "GetUserRelationList": return relations(p);
            case "AddUserRelationNew": return relationChange(seen(route, p), true);
            case "DelUserRelationshipNew": return relationChange(seen(route, p), false);
            case "GetPersonalRelationshipInfo": return relationInfo(seen(route, p));
            case "GetPersonalRelationshipInfoListNew": return relationInfoList(p);
            case "GetUserSumByOrderList": return userSum(p);
            case "GetUserAccountByEmail": return accountByEmail(p);
            case "GetUserDetailByAccount": return userDetail(p);
            case "ChangeMyUserInfo": return changeUserInfo(p);
            case "GetIMGroupInfo": return imGroups(p);
            case "IMGroupSet": return imGroupSet(p);
            case "GetColleagueCardUrl": return cardUrl(p);
            case "UploadImageFileByUserID": return uploadAvatar(seen(route, p));
            case "AddVerificationInfo": return addVerification(p);
            case "GetVerificationInfo": return getVerification(p);
            case "Car_Singin": return carSignIn(p);
            case "GetMobilePhoneHome": return phoneHome(p);
            case "GetWaterMarkImg": seen(route, p); return waterMark(account);
            // work desk
            case "GetMobileDocumentToDoList": return docTodos(p, account);
            case "GetDeskList": return todoList("schedules", "ScheduleList", "Info", p.any("userEname", "account"), "ErrorCode", "0");
            case "GetExchangeCalendarNew": return exchangeCalendar(p);
            case "InspectSys_GetProcessingTask": return inspect(p);
            case "GetAppUnReadInfo": return todoList("secretBox", "AppUnReadInfoList", "AppUnReadInfo", p.get("account"), "ErrorCode", "0");
            case "GetVipServerInfo": return vip(p);
            case "GetPublicAnnouncement": return announcement(p);
            case "GetAdvertisementPic": return advertisement(p);
            case "getHomeActivityUrl": return homeActivity(seen(route, p));
            case "GetFunctionsByAccount": return functions(p, account);
            // file module
            case "BL_GetPaperCatalogs": return catalogs(seen(route, p));
            case "BL_GetNoticePaperCount": seen(route, p); return wrap("NoticeHnaPaperCount", el("NewFileCount", unread("Notice", p.get("UserID"))));
            case "BL_GetTodayHnaPaperCount": seen(route, p); return wrap("TodayHnaPaperCount", el("NewFileCount", unread("TodayHna", p.get("UserID"))));
            case "BL_GetPaperInfos": seen(route, p); return papers("Paper", p);
            case "BL_GetNoticePaperList": seen(route, p); return papers("Notice", p);
            case "BL_GetTodayHnaPaperList": seen(route, p); return papers("TodayHna", p);
            case "BL_GetDocGetTypes": seen(route, p); return docTypes(p.get("UserID"));
            case "BL_GetDocList": return docList(seen(route, p));
            case "BL_GetOrganList": return docOrgans(seen(route, p));
            case "BL_SaveAttentList": return saveAttent(seen(route, p));
            case "BL_GetDocResid": seen(route, p); return el("Resid", s(doc(p.any("DocID", "PaperId")), "Resid"));
            case "BL_GetXFileProperty": return fileProperty(seen(route, p));
            case "BL_GetXFileStreamByBlock": return fileBlock(seen(route, p));
            case "BL_IsReadForFile": seen(route, p); markRead(doc(p.any("PaperId", "DocID")), p.get("UserID")); return el("IsOK", "true");
            case "BL_GetDocAttachmentList": return attachments(seen(route, p));
            case "BL_GetDocAttachmentStreamByBlock": return attachmentBlock(seen(route, p));
            case "BL_GetUnreadCountByType": return unreadByType(seen(route, p));
            case "BL_SetUnreadCountByType": return resetUnread(seen(route, p));
            // collections, mail, feedback
            case "FavoriteFilesUpLoad": return favoriteUpload(p);
            case "AddCollectionInfoNew": return addCollection(p);
            case "CheckFileIsCollection": return checkCollection(p);
            case "DelCollectionInfo": return delCollection(p);
            case "GetCollectionInfoDetail": return collectionDetail(p);
            case "SendEmail": case "SendMailInvitation": return sendMail(route, p);
            case "FreeBackMsg": recorded(route, p); return wrap("returnStr", el("ErrorNo", "0") + el("Message", "提交成功"));
            // light apps
            case "getExcellentAppList": return appList(p, "ExcellentAppList", "ExcellentAppInfo", "IsExcellent");
            case "getRankAppList": return appList(p, "getRankAppList", "getRankAppInfo", null);
            case "getKindList": return kinds();
            case "getKindListByID": return appsOfKind(p);
            case "getDetailByAppID": case "GetDetailListByAppIds": case "GetAppByIdAndAccount": return appDetails(p);
            case "AddApp": return myApp(p, true);
            case "DelApp": return myApp(p, false);
            case "getAppByAccount": return appsByAccount(p, account);
            case "GetADListByAccount": return adList();
            // public numbers
            case "GetPublcNumInfoByID": return pnInfo(p);
            case "GetMyPublcNumListByAccount": return pnList(p, "my");
            case "GetAllPublcNumListByAccount": return pnList(p, "all");
            case "GetPublcNumListByKeyword": return pnList(seen(route, p), "keyword");
            case "GetPublcNumListByType": return pnList(p, "type");
            case "Subscribe": return pnSubscribe(seen(route, p), true);
            case "UnSubscribe": return pnSubscribe(seen(route, p), false);
            case "GetPublicNumMsgByID": return pnMessages(p);
            case "GetPicWordMessage": return pnPicWord(seen(route, p));
            case "GetPublicNumMenu": return pnMenu(p);
            case "UserSendMessage": case "MenuSendMessage": return pnSend(route, seen(route, p));
            case "PublicNumPushSet": return pnPushSet(seen(route, p));
            case "GetMsgAleart": return pnAlertCount(p);
            case "GetMsgAleartList": return pnAlerts(p);
            case "SetReadMessage": return pnRead(seen(route, p));
            case "GetNoReadList": return pnUnread(p);
            case "CreatePictureWord": return pnPublish(seen(route, p));
            // meetings
            case "CreateIncomingMeetingV11": return meetingCreate(p);
            case "ModifyIncomingMeeting": return meetingModify(p);
            case "GetIncomingMeetingManageList": return meetingList(p);
            case "GetIncomingMeetingInfo": case "GetAPersoinIncomingMeetingInfo": return meetingInfo(p);
            case "GetMeetingMemberList": return wrap("ReturnStr", el("Errorcode", "0")) + membersXml(meeting(p));
            case "JoinInIncomingMeeting": case "InviteMtMembers": return meetingMembers(p, true);
            case "KickMtMembersOut": return meetingMembers(p, false);
            case "DelIncomingMeeting": case "DismissIncomingMeeting": return meetingEnd(p, route);
            case "GetMeetingConfIdState": { Map<String, Object> m = meeting(p);
                return wrap("ReturnStr", el("ErrorCode", "0") + el("Message", "") + el("MtState", s(m, "MtState")) + el("ConfId", s(m, "ConfId"))); }
            case "InviteMtMemberByWakeup": meeting(p); recorded(route, p); return el("ErrorCode", "0") + el("Status", "0");
            case "ConfMuteOrUnMute": case "PalyTTSSwitch": return meetingFlag(route, p);
            case "CreateCallMeetingRecord": recorded(route, p); callRecord(p); return meetResult("0", "");
            // keys, steps, logs
            case "GetZJPTKeyValue": return keyValue(p);
            case "ZJPT_DownLoadFile": return zjptFile(p);
            case "PedometeMain": return steps(p, true);
            case "QueryPedometeMain": return steps(p, false);
            case "SaveLogToRedis": case "ReceiveDynamicInfo": return recorded(route, p);
            default:
                throw new Fault("-1", "未知的接口: " + route);
        }
    }

    /** Keeps what a call delivered (queryable by tests, names in lower case) and hands the parameters on. */
    private Params seen(String route, Params p) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : p.raw.keySet()) m.put(k, p.get(k));
        st.record(route, m);
        return p;
    }

    /** Keeps what a write-only call delivered (queryable by tests) and acknowledges it. */
    private String recorded(String route, Params p) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : p.raw.keySet()) m.put(k, p.get(k));
        if (m.isEmpty() && !p.xml.isEmpty()) m.put("xml", p.xml);
        st.record(route, m);
        return el("ErrorCode", "0");
    }

    /** Call: RouteName + UserAccount + Parameters(@lt;Parameters@gt;..); BL_interfaceBus carries an OA_Route. */
    private String call(Params p, String account, Session ses) {
        String inner = p.get("RouteName");
        String acct = p.get("UserAccount").isEmpty() ? account : p.get("UserAccount");
        Params ip = p.sub("Parameters");
        if ("BL_interfaceBus".equals(inner)) {
            Params x = ip.has("xmlParameter") ? ip.sub("xmlParameter") : ip;
            String oa = x.get("OA_Route");
            Params bm = x.sub("OA_Parm").has("ParmBM") ? x.sub("OA_Parm").sub("ParmBM") : x.sub("OA_Parm");
            return oaRoute(oa, bm);
        }
        return dispatch(inner, ip, acct, ses);
    }

    // ------------------------------------------------------------------ session / login

    private String checkSign(Params p) {
        String sig = p.any("androidSign").replace(":", "").trim();
        boolean ok = false;
        for (String a : acceptedSigs()) ok |= !sig.isEmpty() && a.equalsIgnoreCase(sig);
        return wrap("ReturnData", el("ErrorCode", ok ? "0" : "1") + el("ErrorMsg", ok ? "" : "签名无效"));
    }

    /**
     * MD5 (hex) of each accepted signing certificate: the DER bytes of data "signingCertificates" with accepted=true
     * (what the app's AppSettings.getSignature computes from the installed package's first signature), plus any
     * digest listed directly under "signatures".
     */
    List<String> acceptedSigs() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> c : st.list("signingCertificates"))
            if (Boolean.TRUE.equals(c.get("accepted"))) out.add(md5(Base64.getMimeDecoder().decode(s(c, "der"))));
        for (Object o : Store.arr(st.root, "signatures")) out.add(Store.str(o).replace(":", "").toLowerCase());
        return out;
    }

    private Map<String, Object> checkPassword(String account, String password) {
        Map<String, Object> u = st.user(account);
        if (u == null || !s(u, "Password").equals(password)) return null;
        return u;
    }

    /** Calls made after sign-in send the PasswordKey that ADCheckV2 issued (the app's PushManager password). */
    private Map<String, Object> checkPasswordKey(String account, String key) {
        Map<String, Object> u = st.user(account);
        if (u == null || !sha1(s(u, "Password")).equals(key)) return null;
        return u;
    }

    private String adCheck(Params p) {
        String acct = p.get("account"), pwd = p.get("password"), ticket = p.get("ticket");
        if (acct.isEmpty()) return el("ErrorCode", "1") + el("ErrorMsg", "账号不能为空");
        Map<String, Object> u = st.user(acct);
        if (pwd.isEmpty()) return el("ErrorCode", "4") + el("ErrorMsg", "密码不能为空");
        // a password login sends the password; the stored-login ("login_gesture") sends the PasswordKey issued below
        boolean pwdOk = u != null && (s(u, "Password").equals(pwd) || "login_gesture".equals(p.get("loginType")) && sha1(s(u, "Password")).equals(pwd));
        if (!pwdOk) return el("ErrorCode", "8") + el("ErrorMsg", "用户名或密码错误");
        if ("true".equalsIgnoreCase(s(u, "Disabled"))) return el("ErrorCode", "3") + el("ErrorMsg", "账号已停用");
        Map<String, Object> org = st.find("organs", "OrganID", s(u, "OrganID"));
        String key = p.get("key").isEmpty() ? UUID.randomUUID().toString() : p.get("key");
        String sig = issueSig(s(u, "UserAccount"));
        String signs = acceptedSigs().isEmpty() ? "" : acceptedSigs().get(0);
        st.record("ADCheckV2", mapOf("account", s(u, "UserAccount"), "deviceNo", p.get("deviceNo"), "key", key));
        return el("ErrorCode", "0") + el("ErrorMsg", "")
                + wrap("UserInfo", el("UserID", s(u, "UserID")) + el("UserEname", s(u, "UserAccount")) + el("UserCname", s(u, "UserName"))
                + el("PostID", s(u, "PositionID")) + el("Position", s(u, "PositionName")) + el("Level", s(u, "Level"))
                + el("OrganID", s(u, "OrganID")) + el("OrganName", s(org, "OrganName")) + el("OrganOrder", s(org, "OrderID"))
                + el("Sex", s(u, "Sex")) + el("Sig", sig) + el("Key", key) + el("SHA1key", sha1(acct + pwd + key))
                + el("PasswordKey", sha1(s(u, "Password"))) + el("QyyToken", s(u, "UserAccount")) + el("UserAccountKey", sha1(s(u, "UserAccount")))
                + el("AndroidSignMd5", signs))
                + el("IsOpenLocation", "true".equalsIgnoreCase(s(u, "IsOpenLocation")) ? "true" : "false");
    }

    private String loginCheck(Params p) {
        Map<String, Object> u = checkPassword(p.get("Account"), p.get("PassWord"));
        return wrap("returnStr", el("ErrorNo", u == null ? "1" : "0") + el("Message", u == null ? "用户名或密码错误" : "登录成功"));
    }

    /** IM signature for an account (also checked by the IM side through BackendServer.checkSig). */
    String issueSig(String account) {
        String sig = sha1("sig:" + account.toLowerCase() + ":" + s(st.map("app"), "SigSecret")).substring(0, 32);
        st.map("sigs").put(account.toLowerCase(), sig);
        return sig;
    }

    private String createSig(Params p) {
        Map<String, Object> u = st.user(p.get("Account"));
        if (u == null) return el("ErrorCode", "1") + el("Sig", "1");
        return el("ErrorCode", "0") + el("Sig", issueSig(s(u, "UserAccount")));
    }

    /** QR login: ChangeLoginsMap (app scanned the web page's code), ScanCode (third party), ConfirmLogin. */
    private String qrLogin(Params p, String newStatus, boolean resultStyle) {
        String guid = p.any("guid", "Guid");
        Map<String, Object> q = st.find("qrLogins", "Guid", guid);
        if (q == null) {
            return resultStyle ? el("Result", "1") + el("Message", "二维码已失效") : el("ErrorCode", "1") + el("Message", "二维码已失效");
        }
        if (newStatus != null) {
            q.put("Status", "confirmed".equals(newStatus) ? "2" : p.get("status"));
            q.put("Account", p.any("userAccount", "Account"));
        }
        return resultStyle ? el("Result", "0") + el("Message", "") : el("ErrorCode", "0") + el("Message", "");
    }

    private String token(Params p) {
        String acct = p.get("UserAccount");
        if (st.user(acct) == null) return el("ErrorCode", "1");
        String t = UUID.randomUUID().toString().replace("-", "");
        st.map("ssoTokens").put(t, acct);
        return el("ErrorCode", "0") + el("Token", t);
    }

    // ------------------------------------------------------------------ contacts

    private List<Map<String, Object>> childOrgans(String parent) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : st.list("organs")) if (s(o, "ParentID").equals(parent)) out.add(o);
        return out;
    }

    private List<Map<String, Object>> usersOf(String organ) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : st.list("users")) if (s(u, "OrganID").equals(organ)) out.add(u);
        return out;
    }

    private String rootOrgan() {
        for (Map<String, Object> o : st.list("organs")) if (s(o, "ParentID").isEmpty()) return s(o, "OrganID");
        return "";
    }

    private String childGroups(Params p) {
        String parent = p.any("parentGroupID");
        // the app asks for the top level with "1" (or "0"/nothing)
        if (parent.isEmpty() || "0".equals(parent) || "1".equals(parent) && st.find("organs", "OrganID", "1") == null) parent = "";
        StringBuilder b = new StringBuilder();
        if ("true".equalsIgnoreCase(p.get("isIncludeItself"))) {
            Map<String, Object> self = st.find("organs", "OrganID", parent);
            if (self != null) b.append(groupXml(self));
        }
        for (Map<String, Object> o : childOrgans(parent)) b.append(groupXml(o));
        return wrap("GroupList", b);
    }

    private String groupXml(Map<String, Object> o) {
        String id = s(o, "OrganID");
        return wrap("Group", el("GroupID", id) + el("GroupName", s(o, "OrganName")) + el("OrderID", s(o, "OrderID"))
                + el("ChildCount", childOrgans(id).size() + usersOf(id).size()));
    }

    private String organPath(Params p) {
        String organ = p.get("OrganID");
        if (organ.isEmpty()) organ = s(st.user(p.get("Account")), "OrganID");
        if (organ.isEmpty()) organ = rootOrgan();
        List<Map<String, Object>> path = new ArrayList<>();
        for (Map<String, Object> o = st.find("organs", "OrganID", organ); o != null && path.size() < 50;
             o = st.find("organs", "OrganID", s(o, "ParentID"))) path.add(0, o);
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> o : path) b.append(obj("OrganInfo", o, "OrganID", "OrganName", "OrderID"));
        return wrap("List", b);
    }

    private String organAndUsers(Params p) {
        String organ = p.get("organID");
        if (organ.isEmpty()) organ = rootOrgan();
        // the app counts these pages from 0 (FRA_NewTongRenList)
        int page = p.num("pageIndex", 0) + 1, size = p.num("pageCount", 0);
        StringBuilder b = new StringBuilder();
        if (page <= 1) for (Map<String, Object> o : childOrgans(organ))
            b.append(wrap("Group", el("GroupID", s(o, "OrganID")) + el("GroupName", s(o, "OrganName")) + el("OrderID", s(o, "OrderID"))));
        for (Map<String, Object> u : Store.page(usersOf(organ), page, size)) b.append(userXml("User", u));
        return wrap("List", b);
    }

    /** A user in every element spelling the app's user parsers read. */
    String userXml(String tag, Map<String, Object> u) {
        Map<String, Object> org = st.find("organs", "OrganID", s(u, "OrganID"));
        String face = s(u, "FaceUrl").isEmpty() ? server.url("/xhna/avatar/" + s(u, "UserAccount") + ".png") : server.url(s(u, "FaceUrl"));
        return wrap(tag, el("UserID", s(u, "UserID")) + el("UserAccount", s(u, "UserAccount")) + el("UserName", s(u, "UserName"))
                + el("OrgName", s(org, "OrganName")) + el("OrgFullName", orgFullName(org)) + el("OrganID", s(u, "OrganID"))
                + el("Company", s(org, "OrganName")) + el("CompanyFullName", orgFullName(org)) + el("PositionID", s(u, "PositionID"))
                + el("FaceUrl", face) + el("PositionName", s(u, "PositionName")) + el("Email", s(u, "Email")) + el("Phone", s(u, "Phone"))
                + el("Mobile", s(u, "Mobile")) + el("IsMainJob", "1") + el("Level", s(u, "Level")) + el("Sex", s(u, "Sex")));
    }

    private String orgFullName(Map<String, Object> org) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> o = org; o != null && b.length() < 500; o = st.find("organs", "OrganID", s(o, "ParentID")))
            b.insert(0, b.length() == 0 ? s(o, "OrganName") : s(o, "OrganName") + "/");
        return b.toString();
    }

    private String userSearch(Params p) {
        String kw = p.any("keyWord", "Keyword"), organ = p.get("organID");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> u : st.list("users")) {
            if (!organ.isEmpty() && !s(u, "OrganID").equals(organ)) continue;
            if (Store.contains(u, kw, "UserName", "UserAccount", "Mobile", "Email", "PositionName")) hits.add(u);
        }
        StringBuilder b = new StringBuilder();
        // the app counts these pages from 0 (ACT_SearchFriend, FRA_TongRenSearch, FRA_TongRenList, NetWorkUserSearch)
        for (Map<String, Object> u : Store.page(hits, p.num("PageIndex", 0) + 1, p.num("PageCount", 0))) b.append(userXml("User", u));
        return el("TotalCount", hits.size()) + wrap("UserList", b);
    }

    private List<Object> friends(Map<String, Object> u) {
        return Store.arr(u, "Friends");
    }

    private String relations(Params p) {
        Map<String, Object> u = st.user(p.any("myNo", "account"));
        if (u == null) throw new Fault("1", "用户不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object f : friends(u)) { Map<String, Object> fu = st.user(Store.str(f)); if (fu != null) list.add(fu); }
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> f : Store.page(list, p.num("startIndex", 1), p.num("PageSize", 0)))
            b.append(userXml("User", f).replace("</User>", el("UserRelation", "true") + el("Timestamp", s(f, "UpdateTime")) + "</User>"));
        return wrap("UserList", b);
    }

    private String relationChange(Params p, boolean add) {
        Map<String, Object> me = st.user(p.get("myNo")), other = st.user(p.get("employNo"));
        // the app reads IsOK "true" as the failure of the change (ACT_UserDetail, ACT_MyFriendsList)
        if (me == null || other == null) return wrap("Relation", el("IsOK", "true") + el("retMgs", "用户不存在"));
        List<Object> fr = friends(me);
        String oa = s(other, "UserAccount");
        boolean has = false;
        for (Iterator<Object> it = fr.iterator(); it.hasNext(); ) if (Store.str(it.next()).equalsIgnoreCase(oa)) { has = true; if (!add) it.remove(); }
        if (add && !has) fr.add(oa);
        return wrap("Relation", el("IsOK", "false") + el("retMgs", add ? "添加成功" : "删除成功"));
    }

    /** GetPersonalRelationshipInfo: the other user's detail (UserDetailRequest) with the relation to the asking account. */
    private String relationInfo(Params p) {
        Map<String, Object> me = st.user(p.get("Account")), other = st.user(p.get("OtherAccount"));
        if (other == null) other = st.find("systemAccounts", "UserAccount", p.get("OtherAccount").trim());
        if (other == null) throw new Fault("1", "用户不存在");
        boolean f = false;
        if (me != null) for (Object o : friends(me)) f |= Store.str(o).equalsIgnoreCase(s(other, "UserAccount"));
        return el("IsFriend", f ? "1" : "0") + detailXml(other, f);
    }

    private String relationInfoList(Params p) {
        Map<String, Object> me = st.user(p.get("account"));
        StringBuilder b = new StringBuilder();
        for (String a : p.get("AccountList").split("[,#;]")) {
            Map<String, Object> o = st.user(a.trim());
            if (o == null) continue;
            boolean f = false;
            if (me != null) for (Object x : friends(me)) f |= Store.str(x).equalsIgnoreCase(s(o, "UserAccount"));
            b.append(userXml("User", o).replace("</User>", el("UserRelation", f ? "true" : "false") + "</User>"));
        }
        return wrap("UserList", b);
    }

    /** GetUserSumByOrderList: number of users in each listed organisation, its sub-organisations included. */
    private String userSum(Params p) {
        StringBuilder b = new StringBuilder();
        for (String o : p.get("vcOrderList").split("[,#;|]")) {
            if (o.trim().isEmpty()) continue;
            Map<String, Object> org = st.find("organs", "OrganID", o.trim());
            if (org == null) org = st.find("organs", "OrderID", o.trim());
            b.append(wrap("UserSumInfo", el("OrderID", o.trim()) + el("UserSum", org == null ? 0 : countUsers(s(org, "OrganID")))));
        }
        return wrap("UserSumList", b);
    }

    private int countUsers(String organ) {
        int n = usersOf(organ).size();
        for (Map<String, Object> c : childOrgans(organ)) n += countUsers(s(c, "OrganID"));
        return n;
    }

    private String accountByEmail(Params p) {
        // the app sends <Data><ListEmail><Email>..</Email>..</ListEmail></Data>: any listed address of a user
        Map<String, Object> u = null;
        for (String[] e : Xml.childList(Xml.tag(p.get("email"), "ListEmail")))
            if (u == null && "Email".equals(e[0])) u = st.find("users", "Email", Xml.text(e[1]).trim());
        if (u == null) throw new Fault("1", "未找到该邮箱对应的用户");
        return el("UserAccount", s(u, "UserAccount"));
    }

    private String userDetail(Params p) {
        Map<String, Object> u = st.user(p.any("account", "userAccount", "UserAccount"));
        if (u == null) throw new Fault("1", "用户不存在");
        return detailXml(u, false);
    }

    private String detailXml(Map<String, Object> u, boolean friend) {
        return userXml("UserInfo", u).replace("</UserInfo>", el("CompanyID", s(st.find("organs", "OrganID", s(u, "OrganID")), "OrganID"))
                + el("Timestamp", s(u, "UpdateTime")) + el("UserRelation", friend ? "true" : "false")
                + el("NickName", s(u, "NickName")) + el("OfficeAddress", s(u, "OfficeAddress"))
                + el("Birthday", s(u, "Birthday")) + el("PersonalHomepage", s(u, "PersonalHomepage"))
                + el("Encrypted_Account", sha1(s(u, "UserAccount"))) + el("IsInstalledDouDou", "1") + "</UserInfo>");
    }

    private String changeUserInfo(Params p) {
        Params x = p.sub("xmlUserinfo");
        if (x.raw.isEmpty()) x = p;
        if (x.has("UserInfo")) x = x.sub("UserInfo");
        seen("ChangeMyUserInfo", x);
        Map<String, Object> u = st.user(x.any("UserAcoount", "UserAccount"));
        if (u == null) return wrap("RetData", el("IsAddOK", "false") + el("RtMsg", "用户不存在"));
        if (x.has("Mobile")) u.put("Mobile", x.get("Mobile"));
        if (x.has("Phone")) u.put("Phone", x.get("Phone"));
        if (x.has("MyEmail")) u.put("Email", x.get("MyEmail"));
        return wrap("RetData", el("IsAddOK", "true") + el("RtMsg", "修改成功"));
    }

    private String imGroups(Params p) {
        StringBuilder b = new StringBuilder();
        for (String id : p.get("groupIds").split("[,#;]")) {
            if (id.trim().isEmpty()) continue;
            Map<String, Object> g = st.find("groups", "groupId", id.trim());
            b.append(wrap("GroupInfo", el("GroupID", id.trim()) + el("IsSecrecy", g == null ? "false" : s(g, "IsSecrecy"))));
        }
        return wrap("GroupList", b);
    }

    private String imGroupSet(Params p) {
        String id = p.get("groupID");
        if (id.isEmpty()) return el("ErrorCode", "1");
        Map<String, Object> g = st.find("groups", "groupId", id);
        if (g == null) { g = new LinkedHashMap<>(); g.put("groupId", id); st.list("groups").add(g); }
        String v = p.get("isSecrecy");
        g.put("IsSecrecy", "1".equals(v) || "true".equalsIgnoreCase(v) ? "true" : "false");
        return el("ErrorCode", "0");
    }

    private String cardUrl(Params p) {
        Map<String, Object> u = st.user(p.get("userAccount"));
        if (u == null) return el("ErrorCode", "1") + el("Message", "用户不存在");
        return el("ErrorCode", "0") + el("Message", "") + el("CardUrl", server.url("/xhna/card/" + s(u, "UserAccount") + ".html"));
    }

    private String uploadAvatar(Params p) {
        Map<String, Object> u = st.user(p.get("userID"));
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(p.get("imageBase64"));
        } catch (Exception e) {
            img = new byte[0];
        }
        if (u == null || img.length == 0) return wrap("UploadImageFileByUserID", el("IsOK", "false") + el("RtMsg", "上传失败") + el("ImageUri", ""));
        String fmt = p.get("format").replace(".", "");
        String path = "avatar/" + s(u, "UserAccount") + "_" + st.nextId() + "." + (fmt.isEmpty() ? "png" : fmt);
        st.files.put(path, img);
        u.put("FaceUrl", "/xhna/" + path);
        return wrap("UploadImageFileByUserID", el("IsOK", "true") + el("RtMsg", "") + el("ImageUri", server.url("/xhna/" + path)));
    }

    private String addVerification(Params p) {
        String id = st.nextId();
        Map<String, Object> v = mapOf("Id", id, "Account", p.get("account"), "VerificationId", p.get("verificationId"),
                "BusinessContent", p.get("businessContent"));
        st.list("verifications").add(v);
        return el("ErrorCode", "0") + el("Id", id);
    }

    private String getVerification(Params p) {
        Map<String, Object> v = st.find("verifications", "Id", p.get("id"));
        if (v == null) return el("ErrorCode", "1") + el("Message", "二维码已失效");
        return el("ErrorCode", "0") + el("BusinessContent", s(v, "BusinessContent"));
    }

    private String carSignIn(Params p) {
        Map<String, Object> car = st.find("cars", "CarNum", p.get("SignCarNum"));
        if (car == null || st.user(p.get("Account")) == null) return el("Result", "Fail") + el("Message", "车辆不存在");
        recorded("Car_Singin", p);
        return el("Result", "Success") + el("Message", "签到成功");
    }

    private String phoneHome(Params p) {
        String phone = p.get("phone");
        Map<String, Object> best = null;
        for (Map<String, Object> a : st.list("phoneAreas"))
            if (phone.startsWith(s(a, "Prefix")) && (best == null || s(a, "Prefix").length() > s(best, "Prefix").length())) best = a;
        if (best == null) return el("ErrorCode", "1");
        return el("ErrorCode", "0") + Xml.fields(best, "Province", "City", "Carrier");
    }

    private String waterMark(String account) {
        Map<String, Object> u = st.user(account);
        String name = u == null ? account : s(u, "UserName") + " " + s(u, "UserAccount");
        String b64 = Base64.getEncoder().encodeToString(Png.watermark(160, 100, name, u == null ? account : s(u, "UserAccount")));
        String json = "{\"data\":{\"success\":true,\"data\":{\"imgbase64\":\"" + b64 + "\",\"text\":" + Json.write(name) + "}}}";
        return el("Base64String", json);
    }

    // ------------------------------------------------------------------ work desk

    private List<Map<String, Object>> todos(String kind, String account) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : Store.maps(st.map("todos"), kind))
            if (account == null || s(t, "_account").isEmpty() || s(t, "_account").equalsIgnoreCase(account)) out.add(t);
        return out;
    }

    private String todoList(String kind, String listTag, String itemTag, String account, String codeTag, String code) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> t : todos(kind, account)) b.append(obj(itemTag, t));
        return el(codeTag, code) + wrap(listTag, b);
    }

    private String docTodos(Params p, String account) {
        Params x = p.sub("strUserName");
        String acct = x.get("UserAccount").isEmpty() ? account : x.get("UserAccount");
        if (st.user(acct) == null) return el("Result", "0") + el("ErrorMsg", "用户不存在");
        List<Map<String, Object>> list = todos("documents", acct);
        final String field = x.get("DoTranSortField").isEmpty() ? "sendTime" : x.get("DoTranSortField");
        final boolean asc = "asc".equalsIgnoreCase(x.get("SortDirection"));
        list.sort((a, c) -> asc ? s(a, field).compareTo(s(c, field)) : s(c, field).compareTo(s(a, field)));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> t : list) b.append(obj("DocData", t));
        return el("Result", "1") + wrap("DocList", b);
    }

    private String exchangeCalendar(Params p) {
        if (checkPasswordKey(p.get("userAccount"), p.get("password")) == null) return el("ErrorCode", "1") + el("ErrorMsg", "密码错误");
        return todoList("calendar", "MeetingList", "MeetInfo", p.get("userAccount"), "ErrorCode", "0");
    }

    private String inspect(Params p) {
        String acct = p.get("account");
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> t : todos("inspect", acct)) {
            StringBuilder tags = new StringBuilder();
            for (Map<String, Object> tg : Store.maps(t, "TagList")) tags.append(obj("TagItem", tg));
            b.append(wrap("TaskInfo", Xml.fields(t) + wrap("TagList", tags)));
        }
        return el("ErrorCode", "1") + wrap("DataList", b);
    }

    private String oaRoute(String route, Params bm) {
        String acct = bm.any("eName", "Oa_Ename");
        switch (route) {
            case "GetReportList_GetPages": {
                List<Map<String, Object>> all = todos("reports", acct);
                StringBuilder b = new StringBuilder();
                for (Map<String, Object> t : Store.range(all, bm.num("iStartIndex", 1), bm.num("iEndIndex", all.size())))
                    b.append(obj("ReportData", t));
                return el("IsOk", "1") + el("DocTotal", all.size()) + wrap("ReportList", b);
            }
            case "GetNoteDoc_GetPages": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> t : todos("notes", acct)) if (Store.contains(t, bm.get("title"), "strArchTitle")) all.add(t);
                StringBuilder b = new StringBuilder();
                for (Map<String, Object> t : Store.range(all, bm.num("iStartIndex", 1), bm.num("iEndIndex", all.size())))
                    b.append(obj("ArchToDoData", t));
                return el("IsOk", "1") + el("DocTotal", all.size()) + wrap("ArchToDoList", b);
            }
            case "CheckNoteValid": {
                boolean ok = false;
                for (Map<String, Object> t : todos("notes", acct))
                    ok |= s(t, "noteId").equals(bm.get("Id")) || (!bm.get("CommonPartId").isEmpty() && s(t, "strArchID").equals(bm.get("CommonPartId")));
                return el("IsOk", "1") + el("result", ok ? "true" : "false");
            }
            default:
                return el("IsOk", "0") + el("Message", "未知的OA接口: " + route);
        }
    }

    private String vip(Params p) {
        Map<String, Object> u = st.user(p.get("account"));
        Map<String, Object> v = u == null ? null : st.find("vipServers", "OrganID", s(u, "OrganID"));
        if (v == null) v = st.find("vipServers", "OrganID", "*");
        if (v == null) return el("ErrorCode", "1");
        return el("ErrorCode", "0") + el("VipName", s(v, "VipName")) + el("VipPhone", s(v, "VipPhone"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean active(Map<String, Object> m, String startKey, String endKey) {
        String n = now();
        String a = s(m, startKey), z = s(m, endKey);
        return (a.isEmpty() || a.compareTo(n) <= 0) && (z.isEmpty() || z.compareTo(n) >= 0);
    }

    private String announcement(Params p) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> a : st.list("announcements")) {
            if (!s(a, "platform").isEmpty() && !s(a, "platform").equalsIgnoreCase(p.get("Platform"))) continue;
            if (!active(a, "EffectiveStartTime", "EffectiveEndTime")) continue;
            Map<String, Object> m = new LinkedHashMap<>(a);
            m.put("Version", server.url(s(a, "Version")));
            b.append(obj("getPublicAnnouncement", m));
        }
        return el("ErrorCode", "0") + wrap("Table", b);
    }

    private String advertisement(Params p) {
        for (Map<String, Object> a : st.list("ads")) {
            if (!active(a, "StartTime", "EndTime")) continue;
            Map<String, Object> m = new LinkedHashMap<>(a);
            m.put("ImgUrl", server.url("/xhna/ad/" + s(a, "ID") + ".png?pixel=" + p.get("pixel")));
            return el("StatusCode", "0") + el("ErrorMsg", "") + Xml.fields(m, "ID", "AdName", "ImgUrl", "LinkType", "LinkUrl", "StartTime", "EndTime", "Duration");
        }
        return el("StatusCode", "0") + el("ErrorMsg", "") + el("ID", "");
    }

    private String homeActivity(Params p) {
        for (Map<String, Object> a : st.list("homeActivities"))
            if (active(a, "StartTime", "EndTime")) return el("ErrorCode", "0") + el("Message", s(a, "Title")) + el("SeqID", s(a, "SeqID")) + el("URL", server.url(s(a, "URL")));
        return el("ErrorCode", "1") + el("Message", "暂无活动");
    }

    private String functions(Params p, String account) {
        Map<String, Object> u = st.user(p.get("account").isEmpty() ? account : p.get("account"));
        List<Object> f = u != null && u.get("Functions") instanceof List ? Store.arr(u, "Functions") : Store.arr(st.root, "functions");
        StringBuilder b = new StringBuilder();
        for (Object o : f) b.append(wrap("Function", el("Id", Store.str(o))));
        return wrap("FunctionList", b);
    }

    // ------------------------------------------------------------------ file module

    private Map<String, Object> doc(String id) {
        Map<String, Object> d = st.find("documents", "PaperId", id);
        if (d == null) throw new Fault("1", "文件不存在: " + id);
        return d;
    }

    private boolean isRead(Map<String, Object> d, String user) {
        for (Object o : Store.arr(d, "_readBy")) if (Store.str(o).equalsIgnoreCase(user)) return true;
        return false;
    }

    private void markRead(Map<String, Object> d, String user) {
        if (!isRead(d, user)) Store.arr(d, "_readBy").add(user);
        d.put("ClickCount", Long.parseLong("0" + s(d, "ClickCount").replaceAll("\\D", "")) + 1);
    }

    private List<Map<String, Object>> docsOf(String cls) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : st.list("documents")) if (s(d, "_class").equalsIgnoreCase(cls)) out.add(d);
        out.sort((a, b) -> s(b, "PostTimeOriginal").compareTo(s(a, "PostTimeOriginal")));
        return out;
    }

    private int unread(String cls, String user) {
        int n = 0;
        for (Map<String, Object> d : docsOf(cls)) if (!isRead(d, user)) n++;
        return n;
    }

    private String paperXml(Map<String, Object> d, String user) {
        Map<String, Object> m = new LinkedHashMap<>(d);
        m.put("IsRead", isRead(d, user) ? "true" : "false");
        boolean fav = false;
        for (Map<String, Object> c : st.list("collections")) fav |= keeps(c, s(d, "PaperId")) && s(c, "Account").equalsIgnoreCase(user);
        m.put("IsFavorited", fav ? "true" : "false");
        return obj("PaperInfo", m);
    }

    private String catalogs(Params p) {
        return catalogXml(Store.maps(st.root, "catalogs"), p.get("UserID"));
    }

    private String catalogXml(List<Map<String, Object>> cats, String user) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> c : cats) {
            int n = 0;
            for (Map<String, Object> d : docsOf("Paper")) if (s(d, "CatalogCode").startsWith(s(c, "CatalogCode")) && !isRead(d, user)) n++;
            b.append(wrap("CatalogInfo", el("CatalogCode", s(c, "CatalogCode")) + el("CatalogName", s(c, "CatalogName")) + el("NewCount", n)
                    + wrap("CatalogInfoChildrenList", catalogXml(Store.maps(c, "Children"), user))));
        }
        return b.toString();
    }

    private String papers(String cls, Params p) {
        String user = p.get("UserID"), flag = p.get("Flag"), cat = p.get("CatalogCode"), kw = p.get("Keyword");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> d : docsOf(cls)) {
            if ("Unread".equalsIgnoreCase(flag) && isRead(d, user)) continue;
            if ("Care".equalsIgnoreCase(flag) && !paperXml(d, user).contains("<IsFavorited>true<")) continue;
            if (!cat.isEmpty() && !"1".equals(cat) && !s(d, "CatalogCode").startsWith(cat)) continue;
            if (!Store.contains(d, kw, "Title", "CatalogName")) continue;
            hits.add(d);
        }
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> d : Store.page(hits, p.num("PageIndex", 0) + 1, p.num("PageCount", 0))) b.append(paperXml(d, user));
        return el("TotalCount", hits.size()) + wrap("PaperInfoList", b);
    }

    /**
     * One entry per static organisation, then per organisation the user follows (in the order saved), each once with its
     * document type of docTypes (the file centre's tabs); then one "care" entry per followed organisation (named by the
     * organisation, for the catalogue).
     */
    private String docTypes(String user) {
        List<Object> attent = attentOf(user), shown = new ArrayList<>();
        for (Map<String, Object> g : st.list("docOrganGroups"))
            for (Map<String, Object> o : Store.maps(g, "OrganList")) if ("true".equals(s(o, "IsStatic"))) shown.add(s(o, "OrganID"));
        for (Object id : attent) if (!shown.contains(id)) shown.add(id);
        StringBuilder b = new StringBuilder();
        for (Object id : shown)
            for (Map<String, Object> t : st.list("docTypes"))
                if (s(t, "OrganID").equals(id)) { b.append(typeInfo(id, s(t, "GetType"), s(t, "GetTypeName"))); break; }
        for (Object id : attent) b.append(typeInfo(id, "care", null));
        return wrap("DocGetTypeList", b);
    }

    /** The GetTypeInfo of the organisation with this id in docOrganGroups ("" when none); a null name is the organisation's. */
    private String typeInfo(Object id, String type, String name) {
        for (Map<String, Object> g : st.list("docOrganGroups"))
            for (Map<String, Object> o : Store.maps(g, "OrganList"))
                if (s(o, "OrganID").equals(id))
                    return wrap("GetTypeInfo", el("GetType", type) + el("GetTypeName", name == null ? s(o, "OrganName") : name)
                            + el("OrganGroupID", s(g, "OrganGroupID")) + Xml.fields(o, "OrganID", "OrganName", "ShortOrganName", "IsStatic"));
        return "";
    }

    private String docList(Params p) {
        String user = p.get("UserID"), type = p.get("GetType"), arg = p.get("OrganIDorKeyword");
        List<Object> attent = attentOf(user);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> d : docsOf("Doc")) {
            if ("search".equalsIgnoreCase(type)) { if (!Store.contains(d, arg, "Title", "OrganName")) continue; }
            else if ("attent".equalsIgnoreCase(type)) { if (!attent.contains(s(d, "OrganID"))) continue; }
            else if ("Care".equalsIgnoreCase(type)) { if (!s(d, "OrganID").equals(arg)) continue; }
            else if (!"all".equalsIgnoreCase(type) && !type.isEmpty()) {
                if (!s(d, "DocTypeID").equals(type)) continue;
                if (!arg.isEmpty() && !s(d, "OrganID").equals(arg)) continue;
            } else if (!arg.isEmpty() && !"all".equalsIgnoreCase(type) && !s(d, "OrganID").equals(arg)) continue;
            hits.add(d);
        }
        StringBuilder b = new StringBuilder(el("TotalCount", hits.size()));
        for (Map<String, Object> d : Store.page(hits, p.num("PageIndex", 0) + 1, p.num("PageCount", 20))) b.append(paperXml(d, user));
        return wrap("PaperInfoList", b);
    }

    private List<Object> attentOf(String user) {
        Map<String, Object> u = st.user(user);
        return u == null ? new ArrayList<Object>() : Store.arr(u, "AttentOrgans");
    }

    private String docOrgans(Params p) {
        List<Object> attent = attentOf(p.get("UserID"));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> g : st.list("docOrganGroups")) {
            StringBuilder ol = new StringBuilder();
            for (Map<String, Object> o : Store.maps(g, "OrganList")) {
                if (!Store.contains(o, p.get("Keyword"), "OrganName", "ShortOrganName")) continue;
                Map<String, Object> m = new LinkedHashMap<>(o);
                m.put("IsAttent", attent.contains(s(o, "OrganID")) ? "true" : "false");
                ol.append(obj("OrganInfo", m, "OrganID", "OrganName", "ShortOrganName", "IsAttent", "IsStatic", "SortNo"));
            }
            b.append(wrap("OrganGroup", el("OrganGroupName", s(g, "OrganGroupName")) + el("OrganGroupID", s(g, "OrganGroupID")) + wrap("OrganList", ol)));
        }
        return wrap("OrganGroupList", b);
    }

    private String saveAttent(Params p) {
        Map<String, Object> u = st.user(p.get("UserID"));
        if (u == null) return el("IsSetOK", "false");
        List<Object> l = Store.arr(u, "AttentOrgans");
        l.clear();
        for (String id : p.get("OrganIDList").split("[,#;|]")) if (!id.trim().isEmpty()) l.add(id.trim());
        return el("IsSetOK", "true");
    }

    private byte[] content(Map<String, Object> m) {
        String b64 = s(m, "_base64");
        if (!b64.isEmpty()) return Base64.getMimeDecoder().decode(b64);
        return s(m, "_content").getBytes(StandardCharsets.UTF_8);
    }

    private String fileProperty(Params p) {
        Map<String, Object> d = doc(p.get("PaperId"));
        byte[] c = content(d);
        int bs = (int) Math.max(1, Long.parseLong("0" + s(st.map("app"), "FileBlockSize")));
        String guid = UUID.randomUUID().toString();
        d.put("_guid", guid);
        markRead(d, p.get("UserID"));
        return wrap("FileProperty", el("BlockNum", (c.length + bs - 1) / bs) + el("BlockSize", bs) + el("FileSize", c.length)
                + el("FileFormat", s(d, "Format")) + el("Guid", guid) + el("PaperId", s(d, "PaperId")));
    }

    private String fileBlock(Params p) {
        Map<String, Object> d = doc(p.get("PaperId"));
        if (!p.get("GUID").equals(s(d, "_guid"))) throw new Fault("1", "GUID无效");
        byte[] c = content(d);
        int bs = (int) Math.max(1, Long.parseLong("0" + s(st.map("app"), "FileBlockSize")));
        int idx = p.num("BlockIndex", 1);
        int from = (idx - 1) * bs;
        if (idx < 1 || from >= Math.max(c.length, 1)) throw new Fault("1", "块序号无效");
        // IsComplete "true": the client reports the whole file received; no block goes back with the answer
        byte[] blk = "true".equals(p.get("IsComplete")) ? new byte[0] : java.util.Arrays.copyOfRange(c, from, Math.min(c.length, from + bs));
        return wrap("FileStreamBlock", el("PaperId", s(d, "PaperId")) + el("BlockIndex", idx) + el("BlockSize", blk.length)
                + el("FileStream", Base64.getEncoder().encodeToString(blk)) + el("HashKey", md5(blk)));
    }

    private String attachments(Params p) {
        String doc = p.get("DocID");
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> a : st.list("attachments"))
            if (s(a, "DocID").equals(doc)) b.append(obj("AttachmentInfo", a, "AttachmtID", "AttachmtName", "Type", "OperateDate"));
        return wrap("AttachmentList", b);
    }

    private String attachmentBlock(Params p) {
        Map<String, Object> a = st.find("attachments", "AttachmtID", p.get("attachmtID"));
        if (a == null) throw new Fault("1", "附件不存在");
        byte[] c = content(a);
        int bs = p.num("blockSize", 524288), idx = p.num("blockIndex", 0);
        int amount = Math.max(1, (c.length + bs - 1) / bs);
        if (idx < 0 || idx >= amount) throw new Fault("1", "块序号无效");
        byte[] blk = java.util.Arrays.copyOfRange(c, Math.min(c.length, idx * bs), Math.min(c.length, (idx + 1) * bs));
        return wrap("Stream", el("BlockStream", Base64.getEncoder().encodeToString(blk)) + el("BlockStreamLength", blk.length)
                + el("BlockIndex", idx) + el("BlockAmount", amount) + el("FileLength", c.length) + el("Format", s(a, "Type")));
    }

    /** The app's module types (FileTypeInfo: File, Organ, Today) and the documents they count. */
    private static final String[][] FTYPES = {{"File", "Doc"}, {"Organ", "Notice"}, {"Today", "TodayHna"}};

    /** Unread documents of a module type that the user has not seen since last opening the module. */
    private String unreadByType(Params p) {
        String user = p.any("userid", "UserID");
        StringBuilder b = new StringBuilder();
        for (String[] t : FTYPES) {
            int n = 0;
            for (Map<String, Object> d : docsOf(t[1])) if (!isRead(d, user) && !Store.arr(d, "_seenBy").contains(user)) n++;
            b.append(wrap("PaperInfo", el("Ftype", t[0]) + el("Count", n)));
        }
        return wrap("PaperInfoList", b);
    }

    /** The user opened the module of this type: its documents count as seen, the next count is of newer ones. */
    private String resetUnread(Params p) {
        String user = p.any("userid", "UserID");
        for (String[] t : FTYPES) {
            if (!t[0].equalsIgnoreCase(p.get("ftype"))) continue;
            for (Map<String, Object> d : docsOf(t[1])) if (!Store.arr(d, "_seenBy").contains(user)) Store.arr(d, "_seenBy").add(user);
            return el("IsSetOK", "true");
        }
        return el("IsSetOK", "false");
    }

    // ------------------------------------------------------------------ collections, mail

    private String favoriteUpload(Params p) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(p.get("fileStr"));
        } catch (Exception e) {
            return el("ErrorCode", "0") + el("Message", "文件内容无效");
        }
        String ext = p.get("fileExtension").replace(".", "");
        String path = "favorite/" + st.nextId() + (ext.isEmpty() ? "" : "." + ext);
        st.files.put(path, data);
        return el("ErrorCode", "1") + el("Url", server.url("/xhna/" + path));
    }

    private String addCollection(Params p) {
        if (st.user(p.get("Account")) == null) return el("ErrorCode", "0") + el("Message", "用户不存在");
        String id = st.nextId();
        Map<String, Object> c = mapOf("ID", id, "Account", p.get("Account"), "CollectionFromName", p.get("CollectionFromName"),
                "CollectionFormID", p.get("CollectionFormID"), "FirstClass", p.get("FirstClass"), "SecondClass", p.get("SecondClass"),
                "CollectionTime", now(), "Title", p.get("Title"), "Content", p.get("Content"));
        st.list("collections").add(c);
        return el("ErrorCode", "1") + el("CollectionID", id);
    }

    private String checkCollection(Params p) {
        for (Map<String, Object> c : st.list("collections"))
            if (s(c, "Account").equalsIgnoreCase(p.get("Account")) && keeps(c, p.get("FileID")))
                return el("ErrorCode", "1") + el("CollectionID", s(c, "ID"));
        return el("ErrorCode", "0") + el("CollectionID", "");
    }

    /** Whether collection c keeps item id: by CollectionFormID, or, for a document (sent with an empty CollectionFormID), by a docId in its Content's Info list. */
    @SuppressWarnings("unchecked")
    private static boolean keeps(Map<String, Object> c, String id) {
        if (id.isEmpty() || s(c, "CollectionFormID").equals(id)) return !id.isEmpty();
        try {
            for (Map<String, Object> i : Store.maps(Store.sub(Store.sub((Map<String, Object>) Json.parse(s(c, "Content")), "root"), "InfoList"), "Info"))
                if (id.equals(s(i, "docId"))) return true;
        } catch (RuntimeException e) {
            // a Content that is no such JSON keeps no document
        }
        return false;
    }

    private String delCollection(Params p) {
        int n = 0;
        for (String id : p.get("CollectionIDList").split("#")) {
            Map<String, Object> c = st.find("collections", "ID", id.trim());
            if (c != null) { st.list("collections").remove(c); n++; }
        }
        return el("ErrorCode", n > 0 ? "1" : "0") + el("Message", n > 0 ? "" : "收藏不存在");
    }

    private String collectionDetail(Params p) {
        Map<String, Object> c = st.find("collections", "ID", p.get("CollectionID"));
        if (c == null) return el("ErrorCode", "0") + el("Message", "收藏不存在");
        return el("ErrorCode", "1") + obj("CollectionInfo", c);
    }

    private String sendMail(String route, Params p) {
        if (checkPasswordKey(p.get("UserAccount"), p.get("Password")) == null) return el("ErrorCode", "1") + el("Message", "账号或密码错误");
        if ("SendEmail".equals(route) && p.get("ToUser").isEmpty()) return el("ErrorCode", "2") + el("Message", "收件人为空");
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[]{"UserAccount", "FromUser", "ToUser", "Cc", "Subject", "Body"}) m.put(k, p.get(k));
        Params att = p.sub("AttachmentList");
        m.put("Attachments", att.raw.isEmpty() ? "" : p.raw("AttachmentList"));
        st.record(route, m);
        return el("ErrorCode", "0") + el("Message", "发送成功");
    }

    // ------------------------------------------------------------------ light apps

    private Map<String, Object> appOut(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<>(a);
        String id = s(a, "AppID");
        m.put("AppLogo", server.url("/xhna/lightapp/" + id + ".png"));
        if (a.get("_files") instanceof Map) m.put("DownloadURL", server.url("/xhna/lightapp/" + id + "_" + s(a, "VersionNo") + ".zip"));
        return m;
    }

    private List<Object> myAppIds(String account) {
        Map<String, Object> u = st.user(account);
        return u == null ? new ArrayList<Object>() : Store.arr(u, "Apps");
    }

    private String appList(Params p, String listTag, String itemTag, String flag) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : st.list("lightApps")) if (flag == null || "1".equals(s(a, flag)) || "true".equalsIgnoreCase(s(a, flag))) all.add(a);
        if (flag == null) all.sort((a, b) -> Double.compare(num(s(b, "AppRating")), num(s(a, "AppRating"))));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> a : Store.page(all, p.num("startIndex", 1), p.num("PageSize", 0))) b.append(obj(itemTag, appOut(a)));
        return wrap(listTag, b);
    }

    private static double num(String v) {
        try { return Double.parseDouble(v); } catch (Exception e) { return 0; }
    }

    private String kinds() {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> k : st.list("appKinds")) {
            Map<String, Object> m = new LinkedHashMap<>(k);
            m.put("KindLogoURL", server.url("/xhna/kind/" + s(k, "KindID") + ".png"));
            b.append(obj("KindInfo", m, "KindID", "KindName", "KindRemark", "KindLogoURL", "KindSort"));
        }
        return wrap("KindList", b);
    }

    private String appsOfKind(Params p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : st.list("lightApps")) if (s(a, "AppKindID").equals(p.get("kindID"))) all.add(a);
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> a : Store.page(all, p.num("startIndex", 1), p.num("PageSize", 0))) b.append(obj("AppInfo", appOut(a)));
        return wrap("AppInfoList", b);
    }

    private String appDetails(Params p) {
        String ids = p.any("AppID", "appId", "appIdList");
        StringBuilder b = new StringBuilder();
        for (String id : ids.split("[,#;]")) {
            Map<String, Object> a = st.find("lightApps", "AppID", id.trim());
            if (a == null) continue;
            Map<String, Object> m = appOut(a);
            Map<String, Object> kind = st.find("appKinds", "KindID", s(a, "AppKindID"));
            m.put("KindName", s(kind, "KindName"));
            m.put("verCreateTime", s(a, "CreateTime")); // the data keep one version per app: its time is the app's
            b.append(wrap("DetailInfo", Xml.fields(m) + wrap("PrintScreens", el("image", server.url("/xhna/lightapp/" + id.trim() + "_shot.png")))));
        }
        if (b.length() == 0) throw new Fault("1", "应用不存在: " + ids);
        return wrap("AppDetailList", el("Authority", "1") + b);
    }

    private String myApp(Params p, boolean add) {
        String id = p.get("AppID");
        if (st.find("lightApps", "AppID", id) == null || st.user(p.get("userAccount")) == null)
            return wrap("returnStr", el("ErrorNo", "1") + el("Message", "应用或用户不存在"));
        List<Object> mine = myAppIds(p.get("userAccount"));
        mine.remove(id);
        if (add) mine.add(id);
        return wrap("returnStr", el("ErrorNo", "0") + el("Message", add ? "添加成功" : "删除成功"));
    }

    private String appsByAccount(Params p, String account) {
        String acct = p.get("userAccount").isEmpty() ? account : p.get("userAccount");
        Map<String, Object> u = st.user(acct);
        List<Object> mine = u == null ? new ArrayList<Object>() : Store.arr(u, "Apps");
        StringBuilder b = new StringBuilder();
        List<Map<String, Object>> kinds = new ArrayList<>(st.list("appKinds"));
        kinds.add(new LinkedHashMap<String, Object>()); // the account's apps of no kind (AppKindID "") are its apps too
        for (Map<String, Object> k : kinds) {
            StringBuilder apps = new StringBuilder();
            for (Map<String, Object> a : st.list("lightApps")) {
                if (!s(a, "AppKindID").equals(s(k, "KindID"))) continue;
                if (!mine.contains(s(a, "AppID")) && !"true".equalsIgnoreCase(s(a, "IsFixed"))) continue;
                Map<String, Object> m = appOut(a);
                m.put("UserAccount", acct);
                apps.append(obj("AppInfo", m));
            }
            if (apps.length() > 0)
                b.append(wrap("AppKind", el("KindID", s(k, "KindID")) + el("KindName", s(k, "KindName")) + el("KindSort", s(k, "KindSort"))
                        + el("IsKindShow", s(k, "IsKindShow")) + wrap("AppInfoList", apps)));
        }
        return b.toString();
    }

    private String adList() {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> a : st.list("appAds")) {
            Map<String, Object> m = new LinkedHashMap<>(a);
            m.put("AdImg", server.url("/xhna/ad/" + s(a, "AdId") + ".png"));
            m.put("AdURL", server.url(s(a, "AdURL")));
            b.append(obj("ADInfo", m));
        }
        return wrap("ADList", b);
    }

    // ------------------------------------------------------------------ public numbers

    private String pnStatus(boolean ok, String msg) {
        return el("Result", ok ? "0" : "1") + el("ErrorMsg", msg);
    }

    private Map<String, Object> pn(String id) {
        Map<String, Object> n = st.find("publicNumbers", "PublicNumID", id);
        if (n == null) throw new Fault("1", "公众号不存在");
        return n;
    }

    private boolean subscribed(Map<String, Object> n, String account) {
        for (Object o : Store.arr(n, "_subscribers")) if (Store.str(o).equalsIgnoreCase(account)) return true;
        return false;
    }

    private String pnFields(Map<String, Object> n, String account) {
        Map<String, Object> m = new LinkedHashMap<>(n);
        m.put("IsSubscribe", subscribed(n, account) ? "1" : "0");
        m.put("PicUrl", server.url("/xhna/pn/" + s(n, "PublicNumID") + ".png"));
        // a VIP number (VNoState 1) reads "2" for the accounts that may publish on it (SendAccount)
        if (!"0".equals(s(n, "VNoState")) && mayPublish(n, account)) m.put("VNoState", "2");
        return Xml.fields(m, "PublicNumName", "PublicNumID", "LoginAccount", "PicUrl", "AccountMain", "Description", "Mobile", "Type",
                "IsSubscribe", "IsAuthorization", "SendAccount", "Principal", "ReceivedMsg", "SetTop", "VNoState", "TypeClass");
    }

    private String pnInfo(Params p) {
        Map<String, Object> n = st.find("publicNumbers", "PublicNumID", p.get("PublicNumID"));
        if (n == null) return pnStatus(false, "公众号不存在");
        return pnStatus(true, "") + pnFields(n, p.get("Account"));
    }

    private String pnList(Params p, String mode) {
        String acct = p.get("Account"), kw = p.get("Keyword"), type = p.get("Type");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> n : st.list("publicNumbers")) {
            if ("my".equals(mode) && !subscribed(n, acct)) continue;
            if ("keyword".equals(mode) && !Store.contains(n, kw, "PublicNumName", "Description")) continue;
            if ("type".equals(mode) && !s(n, "TypeClass").equals(type) && !s(n, "Type").equals(type)) continue;
            hits.add(n);
        }
        if ("keyword".equals(mode) || "type".equals(mode)) hits = Store.page(hits, p.num("PageIndex", 1), p.num("PageSize", 0));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> n : hits) b.append(wrap("PublicNumList", pnFields(n, acct)));
        return pnStatus(true, "") + wrap("Data", b);
    }

    private String pnSubscribe(Params p, boolean sub) {
        Map<String, Object> n = st.find("publicNumbers", "PublicNumID", p.get("PublicNumID"));
        if (n == null || st.user(p.get("Account")) == null) return pnStatus(false, "公众号或用户不存在");
        List<Object> subs = Store.arr(n, "_subscribers");
        for (Iterator<Object> it = subs.iterator(); it.hasNext(); ) if (Store.str(it.next()).equalsIgnoreCase(p.get("Account"))) it.remove();
        if (sub) subs.add(p.get("Account"));
        return pnStatus(true, "");
    }

    private String msgXml(Map<String, Object> n, Map<String, Object> msg) {
        StringBuilder items = new StringBuilder();
        for (Map<String, Object> it : Store.maps(msg, "Items")) {
            Map<String, Object> m = new LinkedHashMap<>(it);
            if (!s(it, "PicUrl").isEmpty()) m.put("PicUrl", server.url(s(it, "PicUrl")));
            m.put("Url", server.url(s(it, "Url")));
            items.append(obj("MsgItem", m, "ID", "Title", "PicUrl", "Url", "Content"));
        }
        return wrap("MsgList", el("GUID", s(msg, "GUID")) + el("MsgType", s(msg, "MsgType")) + el("SendTime", s(msg, "SendTime"))
                + el("PublicName", s(n, "PublicNumName")) + el("HeadPicUrl", server.url("/xhna/pn/" + s(n, "PublicNumID") + ".png"))
                + el("TypeClass", s(n, "TypeClass")) + items);
    }

    private String pnMessages(Params p) {
        Map<String, Object> n = pn(p.get("PublicNumID"));
        List<Map<String, Object>> msgs = new ArrayList<>(Store.maps(n, "Messages"));
        msgs.sort((a, b) -> s(b, "SendTime").compareTo(s(a, "SendTime")));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> m : Store.page(msgs, p.num("PageIndex", 1), p.num("PageSize", 0))) b.append(msgXml(n, m));
        return pnStatus(true, "") + wrap("Data", b);
    }

    private String pnPicWord(Params p) {
        Map<String, Object> n = pn(p.get("publicNumID"));
        for (Map<String, Object> m : Store.maps(n, "Messages")) {
            for (Map<String, Object> it : Store.maps(m, "Items"))
                if (s(it, "ID").equals(p.get("Id")) || s(m, "GUID").equals(p.get("Id")))
                    return pnStatus(true, "") + wrap("Data", msgXml(n, m));
        }
        return pnStatus(false, "消息不存在");
    }

    private String pnMenu(Params p) {
        Map<String, Object> n = pn(p.get("publicNumID"));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> m : Store.maps(n, "Menu")) {
            StringBuilder sub = new StringBuilder();
            for (Map<String, Object> sm : Store.maps(m, "SubMenu")) sub.append(obj("SubMenu", sm, "SubName", "SubType", "SubContent"));
            b.append(wrap("Menu", el("Name", s(m, "Name")) + el("Type", s(m, "Type")) + el("Content", s(m, "Content")) + sub));
        }
        return pnStatus(true, "") + wrap("Data", b);
    }

    private String pnSend(String route, Params p) {
        Map<String, Object> n = pn(p.any("PublicNumID", "publicNumID"));
        String acct = p.any("Account", "userAccount");
        if (!subscribed(n, acct)) return pnStatus(false, "未关注该公众号");
        Map<String, Object> m = mapOf("GUID", UUID.randomUUID().toString(), "From", acct, "MsgType", p.any("MsgType", "menuId"),
                "Content", p.any("Content", "menuId"), "SendTime", now());
        Store.maps(n, "Received").add(m);
        // a menu click answers with the menu's content as a text message
        if ("MenuSendMessage".equals(route)) {
            for (Map<String, Object> mm : Store.maps(n, "Menu")) for (Map<String, Object> sm : Store.maps(mm, "SubMenu"))
                if (s(sm, "SubContent").equals(p.get("menuId")) || s(sm, "SubName").equals(p.get("menuId"))) {
                    // "latest": the number pushes its newest message to the user who clicked
                    Map<String, Object> newest = null;
                    for (Map<String, Object> msg : Store.maps(n, "Messages"))
                        if (newest == null || s(msg, "SendTime").compareTo(s(newest, "SendTime")) > 0) newest = msg;
                    if ("latest".equals(s(sm, "SubContent")) && newest != null) pnPush(n, newest, acct);
                    return pnStatus(true, "") + wrap("Data", el("Content", s(sm, "SubContent")));
                }
        }
        return pnStatus(true, "") + wrap("Data", el("GUID", s(m, "GUID")));
    }

    private String pnPushSet(Params p) {
        Map<String, Object> n = pn(p.get("publicNumID"));
        Map<String, Object> set = Store.sub(n, "_push");
        set.put(p.get("account").toLowerCase() + ":" + p.get("type"), p.get("value"));
        n.put("_push", set);
        return pnStatus(true, "");
    }

    private List<Map<String, Object>> unreadAlerts(Map<String, Object> n, String acct) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : Store.maps(n, "Alerts")) {
            boolean read = false;
            for (Object r : Store.arr(a, "_readBy")) read |= Store.str(r).equalsIgnoreCase(acct);
            if (!read) out.add(a);
        }
        return out;
    }

    private String pnAlertCount(Params p) {
        Map<String, Object> n = pn(p.get("PublicNumID"));
        return pnStatus(true, "") + el("Data", unreadAlerts(n, p.get("Account")).size());
    }

    private String pnAlerts(Params p) {
        Map<String, Object> n = pn(p.get("publicNumID"));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> a : Store.page(Store.maps(n, "Alerts"), p.num("PageIndex", 1), p.num("PageSize", 0)))
            b.append(obj("AlertItem", a, "Id", "twId", "uName", "avatar", "cTime", "content", "title", "picurl", "tipMsg", "pageUrl", "summary"));
        return pnStatus(true, "") + wrap("Data", b);
    }

    private String pnRead(Params p) {
        Map<String, Object> n = pn(p.get("publicNumID"));
        // an empty twId (the notice list closed) marks all of the number's notices read for the account
        for (Map<String, Object> a : Store.maps(n, "Alerts"))
            if (p.get("twId").isEmpty() || s(a, "twId").equals(p.get("twId")) || s(a, "Id").equals(p.get("twId"))) Store.arr(a, "_readBy").add(p.get("account"));
        return pnStatus(true, "");
    }

    private String pnUnread(Params p) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> n : st.list("publicNumbers")) {
            if (!subscribed(n, p.get("account"))) continue;
            b.append(wrap("PublicNumItem", el("PublicNumID", s(n, "PublicNumID")) + el("AlertCount", unreadAlerts(n, p.get("account")).size())
                    + el("IsDVHost", s(n, "IsDVHost"))));
        }
        return pnStatus(true, "") + wrap("Data", b);
    }

    private String pnPublish(Params p) {
        Map<String, Object> n = pn(p.get("PublicNumID"));
        if (!mayPublish(n, p.get("Account")))
            return pnStatus(false, "没有发布权限");
        String id = st.nextId();
        String pic = "";
        if (!p.get("base64").isEmpty()) {
            pic = "/xhna/pn/pic_" + id + "." + (p.get("Suffx").isEmpty() ? "jpg" : p.get("Suffx").replace(".", ""));
            st.files.put(pic.substring(6), Base64.getMimeDecoder().decode(p.get("base64")));
        }
        Map<String, Object> item = mapOf("ID", id, "Title", p.get("Title"), "PicUrl", pic, "Url", "/xhna/pn/article/" + id + ".html", "Content", p.get("Comment"));
        Map<String, Object> msg = mapOf("GUID", UUID.randomUUID().toString(), "MsgType", "1", "SendTime", now());
        Store.maps(msg, "Items").add(item);
        Store.maps(n, "Messages").add(msg);
        Map<String, Object> u = st.user(p.get("Account"));
        Store.maps(n, "Alerts").add(mapOf("Id", id, "twId", id, "uName", s(u, "UserName"), "avatar", "", "cTime", now(),
                "content", p.get("Comment"), "title", p.get("Title"), "picurl", server.url(pic), "tipMsg", "", "pageUrl", server.url(s(item, "Url")), "summary", p.get("Comment")));
        for (Object sub : Store.arr(n, "_subscribers")) pnPush(n, msg, Store.str(sub));
        return pnStatus(true, "");
    }

    private boolean mayPublish(Map<String, Object> n, String account) {
        if (account == null || account.isEmpty()) return false;
        for (String a : s(n, "SendAccount").split(",")) if (a.trim().equalsIgnoreCase(account)) return true;
        return false;
    }

    /**
     * The platform pushes a message of the number to one account over IM (ServerPush 4: ModuleID = the number's id,
     * Param = the message as the MsgList element, the text = its first item's title or content), sent from the number's
     * LoginAccount.
     */
    private void pnPush(Map<String, Object> n, Map<String, Object> msg, String to) {
        Object im = server.getIm();
        if (im == null) return;
        List<Map<String, Object>> items = Store.maps(msg, "Items");
        String text = items.isEmpty() ? "" : s(items.get(0), "Title").isEmpty() ? s(items.get(0), "Content") : s(items.get(0), "Title");
        String push = Json.write(mapOf("ServerPush", "4", "ModuleID", s(n, "PublicNumID"), "Param", msgXml(n, msg)));
        ((standin.im.ImServer) im).serverPush(s(n, "LoginAccount"), to, push, text);
    }

    /** The number's operator sends one of its messages (by GUID) to every subscriber, as the platform pushes it. */
    public void pushPublicNumberMessage(String publicNumId, String guid) {
        Map<String, Object> n = pn(publicNumId);
        for (Map<String, Object> m : Store.maps(n, "Messages"))
            if (s(m, "GUID").equals(guid)) for (Object sub : Store.arr(n, "_subscribers")) pnPush(n, m, Store.str(sub));
    }

    // ------------------------------------------------------------------ meetings

    private String meetResult(String code, String msg) {
        return wrap("ReturnStr", el("ErrorCode", code) + el("Message", msg));
    }

    private Map<String, Object> meeting(Params p) {
        String id = p.any("MtId", "mtId");
        Map<String, Object> m = id.isEmpty() ? null : st.find("meetings", "MtId", id);
        if (m == null && !p.get("ConfId").isEmpty()) m = st.find("meetings", "ConfId", p.get("ConfId"));
        if (m == null) throw new Fault("1", "会议不存在");
        return m;
    }

    private List<Map<String, Object>> parseMembers(String xml) {
        List<Map<String, Object>> out = new ArrayList<>();
        String inner = xml;
        String ml = Xml.tag(Xml.text(xml).isEmpty() ? xml : Xml.text(xml), "MemberList");
        if (ml != null) inner = ml;
        for (String[] kv : Xml.childList(inner.replace("<![CDATA[", "").replace("]]>", ""))) {
            if (!kv[0].equals("MemberInfo")) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String[] f : Xml.childList(kv[1])) m.put(f[0], Xml.text(f[1]));
            out.add(m);
        }
        return out;
    }

    private String meetingCreate(Params p) {
        if (st.user(p.get("MtCreator")) == null) return meetResult("1", "创建人不存在");
        String id = st.nextId();
        Map<String, Object> m = mapOf("MtId", id, "ConfId", "conf" + id, "MtType", p.get("MtType"), "MtTitle", p.get("MtTitle"),
                "MtDetail", p.get("MtDetail"), "MtCreator", p.get("MtCreator"), "IsImmediate", p.get("IsImmediate"),
                "MtGroupID", p.get("MtGroupID"), "MtState", "1", "TTSState", "0", "StartTime", p.get("StartTime"), "EndTime", p.get("EndTime"));
        List<Map<String, Object>> mem = parseMembers(p.raw("MemberXml"));
        m.put("Members", mem);
        st.list("meetings").add(m);
        if ("1".equals(p.get("IsImmediate"))) ring(m, mem);
        return wrap("ReturnStr", el("ErrorCode", "0") + el("Message", "") + el("MtId", id) + el("ConfId", s(m, "ConfId")));
    }

    private String meetingModify(Params p) {
        Map<String, Object> m = meeting(p);
        for (String k : new String[]{"MtType", "MtTitle", "MtDetail", "StartTime", "EndTime", "IsImmediate"}) if (p.has(k)) m.put(k, p.get(k));
        if (p.has("MemberXml")) m.put("Members", parseMembers(p.raw("MemberXml")));
        return meetResult("0", "");
    }

    private boolean isMember(Map<String, Object> m, String acct) {
        if (s(m, "MtCreator").equalsIgnoreCase(acct)) return true;
        for (Map<String, Object> x : Store.maps(m, "Members")) if (s(x, "MemberAccount").equalsIgnoreCase(acct)) return true;
        return false;
    }

    private String meetingXml(Map<String, Object> m) {
        return wrap("Meeting", Xml.fields(m, "MtId", "ConfId", "MtType", "MtTitle", "MtDetail", "MtCreator", "IsImmediate", "MtGroupID",
                "MtState", "TTSState", "StartTime", "EndTime") + membersXml(m));
    }

    private String membersXml(Map<String, Object> m) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> x : Store.maps(m, "Members")) {
            Map<String, Object> y = new LinkedHashMap<>(x);
            y.put("IsCreator", s(x, "MemberAccount").equalsIgnoreCase(s(m, "MtCreator")) ? "1" : "0");
            b.append(obj("MemberInfo", y, "MemberAccount", "MemberPhone", "MemberType", "MemberName", "FactPhone", "IsCreator", "MuteState"));
        }
        return wrap("MemberList", b);
    }

    private String meetingList(Params p) {
        String acct = p.get("Account"), status = p.get("MtStatus");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> m : st.list("meetings")) {
            if (!isMember(m, acct)) continue;
            boolean finished = "3".equals(s(m, "MtState")) || "2".equals(s(m, "MtState"));
            if ("2".equals(status) != finished) continue;
            if (!Store.contains(m, p.get("Keyword"), "MtTitle", "MtDetail")) continue;
            hits.add(m);
        }
        hits.sort((a, b) -> s(b, "StartTime").compareTo(s(a, "StartTime")));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> m : Store.page(hits, p.num("PageIndex", 1), p.num("PageSize", 0))) b.append(meetingXml(m));
        return el("Errorcode", "0") + el("TotalCount", hits.size()) + wrap("MeetingList", b);
    }

    private String meetingInfo(Params p) {
        Map<String, Object> m;
        if (p.get("MtId").isEmpty()) {
            m = st.find("meetings", "ConfId", p.get("ConfId"));
            if (m != null && !p.get("Creator").isEmpty() && !s(m, "MtCreator").equalsIgnoreCase(p.get("Creator"))) m = null;
        } else {
            m = st.find("meetings", "MtId", p.get("MtId"));
        }
        if (m == null) return el("Errorcode", "1") + el("Message", "会议不存在");
        return el("Errorcode", "0") + meetingXml(m);
    }

    private String meetingMembers(Params p, boolean add) {
        Map<String, Object> m = meeting(p);
        List<Map<String, Object>> mem = Store.maps(m, "Members");
        List<Map<String, Object>> changed = parseMembers(p.raw("MemberXml"));
        for (Map<String, Object> x : changed) {
            for (Iterator<Map<String, Object>> it = mem.iterator(); it.hasNext(); )
                if (s(it.next(), "MemberAccount").equalsIgnoreCase(s(x, "MemberAccount"))) it.remove();
            if (add) mem.add(x);
        }
        // a running meeting: the invited are rung, the removed are put out of it
        if (p.has("OpAccount") && add) ring(m, changed);
        if (!add && server.getIm() != null)
            for (Map<String, Object> x : changed) ((standin.im.ImServer) server.getIm()).meetingRemove(s(m, "ConfId"), s(x, "MemberAccount"));
        return meetResult("0", "");
    }

    /** The platform rings the members (not the creator) into the meeting's conference. */
    private void ring(Map<String, Object> m, List<Map<String, Object>> members) {
        if (server.getIm() == null) return;
        Map<String, Object> creator = st.user(s(m, "MtCreator"));
        for (Map<String, Object> x : members) {
            if (s(x, "MemberAccount").isEmpty() || s(x, "MemberAccount").equalsIgnoreCase(s(m, "MtCreator"))) continue;
            ((standin.im.ImServer) server.getIm()).meetingInvite(s(m, "ConfId"), s(m, "MtCreator"), s(x, "MemberAccount"),
                    "2".equals(s(m, "MtType")), creator == null ? s(m, "MtCreator") : s(creator, "UserName"));
        }
    }

    private String meetingEnd(Params p, String route) {
        Map<String, Object> m = meeting(p);
        if ("DismissIncomingMeeting".equals(route) || s(m, "MtCreator").equalsIgnoreCase(p.get("Account"))) {
            if ("DelIncomingMeeting".equals(route)) st.list("meetings").remove(m);
            else m.put("MtState", "3");
            if ("DismissIncomingMeeting".equals(route) && server.getIm() != null)
                ((standin.im.ImServer) server.getIm()).meetingDismiss(s(m, "ConfId"));
            return meetResult("0", "");
        }
        if (!isMember(m, p.get("Account"))) return meetResult("1", "不是会议成员");
        for (Iterator<Map<String, Object>> it = Store.maps(m, "Members").iterator(); it.hasNext(); )
            if (s(it.next(), "MemberAccount").equalsIgnoreCase(p.get("Account"))) it.remove();
        return meetResult("0", "");
    }

    private String meetingFlag(String route, Params p) {
        Map<String, Object> m = meeting(p);
        if ("PalyTTSSwitch".equals(route)) {
            m.put("TTSState", p.get("ttsState"));
        } else {
            // isMute "1" mutes (the app sends it for mute-all while others are in the meeting)
            for (Map<String, Object> x : Store.maps(m, "Members"))
                if ("1".equals(p.get("isAll")) || s(x, "MemberAccount").equalsIgnoreCase(p.get("account"))) {
                    x.put("MuteState", p.get("isMute"));
                    if (server.getIm() != null && !s(x, "MemberAccount").equalsIgnoreCase(s(m, "MtCreator")))
                        ((standin.im.ImServer) server.getIm()).meetingForbid(s(m, "ConfId"), s(x, "MemberAccount"), !"1".equals(p.get("isMute")));
                }
        }
        return meetResult("0", "");
    }

    /**
     * The platform keeps the call record and pushes it (ServerPush 14, the record as Param) to the caller and, when the
     * called party is an account (CalledType 1), to the called party.
     */
    private void callRecord(Params p) {
        Object im = server.getIm();
        if (im == null) return;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("CallID", UUID.randomUUID().toString());
        for (String k : new String[]{"CallType", "CallerAccount", "CallerPhone", "CallerType", "CallerName", "CalledAccount",
                "CalledPhone", "CalledType", "CalledName"}) r.put(k, p.get(k));
        r.put("CallStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        r.put("CallTimeLenght", "0");
        String param = Json.write(r);
        String push = Json.write(mapOf("ServerPush", "14", "Param", param));
        standin.im.ImServer s = (standin.im.ImServer) im;
        s.serverPush("system", p.get("CallerAccount"), push, "通话记录");
        if ("1".equals(p.get("CalledType")) && !p.get("CalledAccount").equalsIgnoreCase(p.get("CallerAccount")))
            s.serverPush("system", p.get("CalledAccount"), push, "通话记录");
    }

    // ------------------------------------------------------------------ misc

    private String keyValue(Params p) {
        Map<String, Object> kv = st.map("keyValues");
        if (!kv.containsKey(p.get("Key"))) return wrap("returnStr", el("ErrorCode", "1") + el("Value", ""));
        return wrap("returnStr", el("ErrorCode", "0") + el("Value", s(kv, p.get("Key"))));
    }

    private String zjptFile(Params p) {
        // the app asks for one chunk: <AttachmentID/><Key/><StartIndex/><Length/> inside Attachment; "1" is success
        Params q = p.sub("Attachment");
        String id = q.any("AttachmentID");
        if (id.isEmpty()) id = p.any("Attachment", "FileID", "attachmtID", "Id");
        Map<String, Object> a = st.find("attachments", "AttachmtID", id);
        if (a == null) return wrap("GS_Return", el("ReturnCode", "0") + el("ReturnMsg", "附件不存在"));
        byte[] all = content(a);
        int from = Math.min(all.length, Math.max(0, q.num("StartIndex", 0)));
        int to = Math.min(all.length, from + Math.max(0, q.num("Length", all.length)));
        return wrap("GS_Return", el("ReturnCode", "1") + el("ReturnMsg", "") + el("FileContent",
                Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(all, from, to))));
    }

    private String steps(Params p, boolean save) {
        String key = p.get("UserAccount").toLowerCase() + "@" + p.get("PedometeDate");
        Map<String, Object> steps = st.map("steps");
        if (save) steps.put(key, p.get("pedometeNum"));
        return el("ErrorCode", "0") + el("PedometeNum", s(steps, key));
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> mapOf(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static String sha1(String s) {
        return digest("SHA-1", s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        return digest("MD5", b);
    }

    private static String digest(String alg, byte[] b) {
        try {
            return Crypto.hex(MessageDigest.getInstance(alg).digest(b)).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
