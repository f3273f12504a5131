// Backend stand-in (test/run support, not part of the app): the IAM sign-in service's REST paths used by the
// com.drabera.sdk login (POST JSON, reply {"code":C,"data":"<JSON text>"}, C = 0 for success).
// The app seals its request data with a random AES key that it encrypts with the RSA public key built into
// RestClient; this stand-in holds no private key, so it reads the parameters only from a plain body
// ({"username":..} or {"data":{..}}) and otherwise answers as a plain sign-in service from its data ("iam"): the
// sign-in reply carries the phone of its data ("iam".phone). The SMS path issues a fresh code to that phone (kept in
// "iamSms" by phone: the phone's inbox); a readable check compares the code with the issued one, a sealed check (the
// typed code unreadable here) passes only while a code is issued and uses it up.
// The password itself is checked by the business gateway's ADCheckV2, which receives it.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static standin.Store.s;

public final class Iam {
    private final Store st;

    Iam(Store st) {
        this.st = st;
    }

    /** Returns {status, json body}. */
    Object[] handle(String path, String body) {
        Map<String, Object> in = readParams(body);
        Map<String, String> rec = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : in.entrySet()) if (!"password".equalsIgnoreCase(e.getKey())) rec.put(e.getKey(), Store.str(e.getValue()));
        rec.put("sealed", String.valueOf(in.isEmpty() && body != null && body.contains("FIDOAssertion")));
        st.record("IAM " + path, rec);
        Map<String, Object> cfg = st.map("iam");
        String p = path.replaceAll("/+$", "");
        if (p.endsWith("/v1/sdk/mobile/login")) return login(in, cfg);
        String phone = in.containsKey("mobile") ? Store.str(in.get("mobile")) : s(cfg, "phone");
        if (p.endsWith("/v1/sdk/mobile/common/sms/check")) {
            String code = Store.str(in.get("code")), issued = Store.str(st.map("iamSms").get(phone));
            boolean ok = !issued.isEmpty() && (in.isEmpty() || code.equals(issued));
            if (ok) st.map("iamSms").remove(phone);
            return ok(Json.write(ok));
        }
        if (p.endsWith("/v1/sdk/mobile/common/sms")) {
            st.map("iamSms").put(phone, String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
            return ok(null);
        }
        if (p.endsWith("/v1/sdk/mobile/refreshSession")) {
            String old = Store.str(in.get("sessionId"));
            if (!old.isEmpty() && !st.map("iamSessions").containsKey(old)) return error(1003, "会话已失效");
            String fresh = UUID.randomUUID().toString();
            st.map("iamSessions").put(fresh, Store.str(in.get("username")));
            if (!old.isEmpty()) st.map("iamSessions").remove(old);
            return ok(Json.write(fresh));
        }
        if (p.endsWith("/v1/sdk/mobile/appUnLockWriteAudit")) return ok(null);
        return new Object[]{404, Json.write(err(404, "unknown path " + path))};
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readParams(String body) {
        try {
            Object o = Json.parse(body == null ? "" : body.trim());
            if (!(o instanceof Map)) return new LinkedHashMap<>();
            Map<String, Object> m = (Map<String, Object>) o;
            if (m.containsKey("FIDOAssertion")) return new LinkedHashMap<>();
            if (m.get("data") instanceof Map) return (Map<String, Object>) m.get("data");
            return m;
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    private Object[] login(Map<String, Object> in, Map<String, Object> cfg) {
        String user = Store.str(in.get("username"));
        Map<String, Object> u = null;
        if (!in.isEmpty()) {
            u = st.user(user);
            if (u == null || !s(u, "Password").equals(Store.str(in.get("password")))) return error(1001, "用户名或密码错误");
        }
        String session = UUID.randomUUID().toString();
        String ticket = UUID.randomUUID().toString().replace("-", "");
        st.map("iamSessions").put(session, user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ticket", ticket);
        data.put("sdkTicket", "sdk-" + ticket);
        data.put("sessionId", session);
        data.put("decision", s(cfg, "decision").isEmpty() ? "PASS" : s(cfg, "decision"));
        java.util.List<Object> methods = new java.util.ArrayList<>();
        for (Object m : Store.arr(cfg, "strategyMethods")) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("method", m);
            methods.add(x);
        }
        data.put("strategyMethodList", methods);
        Map<String, Object> pwd = new LinkedHashMap<>();
        pwd.put("pass", true);
        pwd.put("enableLogin", true);
        pwd.put("tip", "");
        data.put("pwdPolicy", pwd);
        Map<String, Object> ui = new LinkedHashMap<>();
        ui.put("userName", u == null ? user : s(u, "UserAccount"));
        ui.put("phone", u == null ? s(cfg, "phone") : s(u, "Mobile"));
        ui.put("bindStatus", "1");
        data.put("userInfo", ui);
        return ok(Json.write(data));
    }

    private static Object[] ok(String dataJson) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        r.put("data", dataJson);
        return new Object[]{200, Json.write(r)};
    }

    private static Map<String, Object> err(int code, String msg) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("code", code);
        d.put("errorMsg", msg);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("data", Json.write(d));
        return r;
    }

    private static Object[] error(int code, String msg) {
        return new Object[]{200, Json.write(err(code, msg))};
    }
}
