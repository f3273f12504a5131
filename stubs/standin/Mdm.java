// Backend stand-in (test/run support, not part of the app): the device-management (control) gateway. The form has the
// method under an empty field name, plus Account, DevID, AppID, Appver and Params (encrypted with the key
// configuration "keys.control" = R.string.control_app_key: reqEncrpytType "" = 3DES hex, "AES" = AES/Base64, empty
// key = plain). Replies: ASMX <string> with ResultCode/Message*/Detail* and EncodeResult(enc(inner)).
// Everything received is kept in the Store (getReceived) for tests: login records, usage statistics, page tracking,
// crash reports, push errors, device info.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Store.s;
import static standin.Xml.el;
import static standin.Xml.wrap;

public final class Mdm {
    private final Store st;
    private final BackendServer server;

    Mdm(Store st, BackendServer server) {
        this.st = st;
        this.server = server;
    }

    String handle(Map<String, String> form) {
        Map<String, Object> key = Store.sub(st.map("keys"), "control");
        String reqType = s(key, "reqEncrpytType"), respType = s(key, "respEncrpytType");
        String reqKey = Gateway.initKey(s(key, "publicKey1")), respKey = Gateway.initKey(s(key, "privateKey1"));
        String method = form.get("");
        String params;
        try {
            params = Crypto.decrypt(reqType, reqKey, form.get("Params"));
        } catch (RuntimeException e) {
            return outer("ERR-KEY", "密钥异常", "");
        }
        Map<String, String> rec = new LinkedHashMap<>();
        for (String f : new String[]{"Account", "DevID", "AppID", "Appver"}) rec.put(f, form.get(f) == null ? "" : form.get(f));
        Params p = new Params(params);
        for (String k : p.raw.keySet()) rec.put(k, p.get(k));
        rec.put("Params", params == null ? "" : params);
        if (method == null || method.isEmpty()) return outer("ERR-A-001", "缺少方法名", "");
        st.record(method, rec);
        String inner;
        switch (method) {
            case "checkInfo": inner = checkInfo(form); break;
            case "LoginRecord": inner = el("LoginRecord", st.nextId()); break;
            case "AddVisitModuleRecord": inner = el("VisitRecordID", st.nextId()); break;
            case "AddVisitModuleRecordList": inner = count(params, "<Info>") > 0 ? el("VisitRecordID", st.nextId()) : el("VisitRecordID", "0"); break;
            case "AddBuryPointRecordList": inner = el("ErrorCode", count(params, "<Info>") > 0 ? "0" : "1"); break;
            case "GetCityNum": inner = el("CityNum", s(st.map("mdm"), "CityNum")); break;
            default: inner = el("Result", "OK"); // UpdateLoginInfo, ChangeDevAccountBind, CheckAppInfo, AddException, ...
        }
        String encoded = Crypto.encrypt(respType, respKey, "<ResultCode>0</ResultCode>" + inner);
        return outer("0", "", encoded);
    }

    private static int count(String text, String what) {
        int n = 0;
        for (int i = text == null ? -1 : text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1)) n++;
        return n;
    }

    private String checkInfo(Map<String, String> form) {
        Map<String, Object> m = st.map("mdm");
        StringBuilder b = new StringBuilder();
        if (!s(m, "QueryDev").isEmpty() && st.getReceived(s(m, "QueryDev")).isEmpty()) b.append(el("QueryDev", s(m, "QueryDev")));
        b.append(el("VisitRecordID", st.nextId()));
        Map<String, Object> v = Store.sub(m, "CheckVersion");
        if (!v.isEmpty()) {
            Map<String, Object> o = new LinkedHashMap<>(v);
            o.put("verUrl", server.url(s(v, "verUrl")));
            b.append(Xml.obj("CheckVersion", o, "verUpgradeId", "verNumber", "verDesc_CN", "verDesc_EN", "verUrl"));
        }
        if (!s(m, "MDMMangeUrl").isEmpty()) b.append(el("MDMMangeUrl", server.url(s(m, "MDMMangeUrl"))));
        return wrap("Commands", b);
    }

    private String outer(String code, String msg, String encoded) {
        String body = "<ResultCode>" + Xml.esc(code) + "</ResultCode><MessageCN>" + Xml.esc(msg) + "</MessageCN><MessageEN>" + Xml.esc(msg)
                + "</MessageEN><DetailCN></DetailCN><DetailEN></DetailEN><EncodeResult>" + encoded + "</EncodeResult>";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + Xml.esc(body) + "</string>";
    }

    /** GetCityNumBridge.asmx/GetCityNum: plain ASMX int. */
    String cityNum(Map<String, String> form) {
        st.record("GetCityNum", form);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<int xmlns=\"http://tempuri.org/\">" + Xml.esc(s(st.map("mdm"), "CityNum")) + "</int>";
    }

    /** Records of one method, e.g. "LoginRecord", "AddException", "AddBuryPointRecordList". */
    public List<Map<String, String>> received(String method) {
        return st.getReceived(method);
    }
}
