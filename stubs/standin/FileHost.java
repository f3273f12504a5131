// Backend stand-in (test/run support, not part of the app): the file and media host below /xhna/. Serves uploads
// kept in memory, light-app zip packages built from the data ("lightApps[]._files"), document and attachment bytes,
// colleague card pages, and small PNG pictures made in code for ads, avatars, logos and public numbers.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.Store.s;

public final class FileHost {
    private final Store st;
    private final BackendServer server;

    FileHost(Store st, BackendServer server) {
        this.st = st;
        this.server = server;
    }

    /** Returns {status, content type, bytes}. path is below /xhna/ (no leading slash), query without '?'. */
    Object[] get(String path, String query) {
        byte[] stored = st.files.get(path);
        if (stored != null) return found(type(path), stored);
        String[] seg = path.split("/");
        String name = seg[seg.length - 1];
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        int w = 96, h = 96;
        if (seg[0].equals("ad")) {
            w = 360; h = 640;
            Map<String, String> q = Xml.form(query);
            String px = q.get("pixel");
            if (px != null && px.contains("*")) {
                try { // "<w+h>*<density>": keep the aspect of a phone screen, capped by Png
                    double sum = Double.parseDouble(px.substring(0, px.indexOf('*')));
                    w = (int) Math.min(720, sum * 9 / 25); h = (int) Math.min(1280, sum * 16 / 25);
                } catch (NumberFormatException ignored) { }
            }
        }
        switch (seg[0]) {
            case "avatar": {
                if (st.user(base) == null) return notFound();
                return found("image/png", Png.make(w, h, Png.colorOf(base)));
            }
            case "ad":
                if (st.find("ads", "ID", base) == null && st.find("appAds", "AdId", base) == null) return notFound();
                return found("image/png", Png.make(w, h, Png.colorOf("ad" + base)));
            case "kind":
            case "pn":
                return found("image/png", Png.make(w, h, Png.colorOf(seg[0] + base)));
            case "lightapp": {
                if (name.endsWith(".zip")) {
                    String id = base.contains("_") ? base.substring(0, base.lastIndexOf('_')) : base;
                    Map<String, Object> app = st.find("lightApps", "AppID", id);
                    if (app == null || !(app.get("_files") instanceof Map)) return notFound();
                    return found("application/zip", zip(Store.sub(app, "_files")));
                }
                String id = base.endsWith("_shot") ? base.substring(0, base.length() - 5) : base;
                if (st.find("lightApps", "AppID", id) == null) return notFound();
                return found("image/png", Png.make(base.endsWith("_shot") ? 180 : w, base.endsWith("_shot") ? 320 : h, Png.colorOf(id)));
            }
            case "card": {
                Map<String, Object> u = st.user(base);
                if (u == null) return notFound();
                String html = "<html><head><meta charset=\"utf-8\"><title>" + Xml.esc(s(u, "UserName")) + "</title></head><body><h1>"
                        + Xml.esc(s(u, "UserName")) + "</h1><p>" + Xml.esc(s(u, "PositionName")) + "</p><p>" + Xml.esc(s(u, "Mobile"))
                        + "</p><p>" + Xml.esc(s(u, "Email")) + "</p></body></html>";
                return found("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            case "doc": {
                Map<String, Object> d = st.find("documents", "PaperId", base);
                return d == null ? notFound() : found(type(s(d, "Format")), bytes(d));
            }
            case "attachment": {
                Map<String, Object> a = st.find("attachments", "AttachmtID", base);
                return a == null ? notFound() : found(type(s(a, "Type")), bytes(a));
            }
            case "page": { // any page named by the data (announcements, activities, public-number articles)
                Map<String, Object> pg = st.find("pages", "Path", path);
                if (pg != null) return found("text/html; charset=utf-8", s(pg, "Html").getBytes(StandardCharsets.UTF_8));
                Map<String, Object> item = owner(st.root, server.url("/xhna/" + path));
                if (item == null) return notFound();
                String title = first(item, "Title", "title", "MsgTitle", "strArchTitle", "TaskContent", "AdName", "Name");
                String text = first(item, "Content", "content", "MsgContent", "summary", "TaskContent", "Description");
                String html = "<html><head><meta charset=\"utf-8\"><title>" + Xml.esc(title) + "</title></head><body><h1>" + Xml.esc(title)
                        + "</h1><p>" + Xml.esc(text) + "</p></body></html>";
                return found("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            default:
                return notFound();
        }
    }

    /** POST/PUT: stores the body (or the first part of a multipart body) and answers its URL as JSON. */
    Object[] put(String path, String contentType, byte[] body) {
        byte[] data = body;
        String name = path.startsWith("upload") ? "" : path;
        if (contentType != null && contentType.startsWith("multipart/")) {
            String b = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n", text.indexOf("--" + b));
            int end = text.indexOf("\r\n--" + b, start);
            if (start > 0 && end > start) {
                String head = text.substring(text.indexOf("--" + b), start);
                int fn = head.indexOf("filename=\"");
                if (fn >= 0 && name.isEmpty()) name = head.substring(fn + 10, head.indexOf('"', fn + 10));
                data = java.util.Arrays.copyOfRange(body, start + 4, end);
            }
        }
        if (name.isEmpty()) name = "file";
        String key = path.startsWith("upload") ? "upload/" + st.nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_") : path;
        st.files.put(key, data);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        r.put("url", server.url("/xhna/" + key));
        r.put("size", data.length);
        st.record("upload", Gateway.mapOf("path", key, "size", data.length));
        return found("application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
    }

    /** The data entry (map) that names this URL in one of its values, searched through the whole data tree. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> owner(Object node, String url) {
        if (node instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) node;
            for (Object v : m.values()) if (url.equals(v)) return m;
            for (Object v : m.values()) { Map<String, Object> r = owner(v, url); if (r != null) return r; }
        } else if (node instanceof java.util.List) {
            for (Object v : (java.util.List<Object>) node) { Map<String, Object> r = owner(v, url); if (r != null) return r; }
        }
        return null;
    }

    private static String first(Map<String, Object> m, String... keys) {
        for (String k : keys) if (!s(m, k).isEmpty()) return s(m, k);
        return "";
    }

    static byte[] bytes(Map<String, Object> m) {
        String b64 = s(m, "_base64");
        if (!b64.isEmpty()) return Base64.getMimeDecoder().decode(b64);
        return s(m, "_content").getBytes(StandardCharsets.UTF_8);
    }

    static byte[] zip(Map<String, Object> files) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                for (Map.Entry<String, Object> e : files.entrySet()) {
                    z.putNextEntry(new ZipEntry(e.getKey()));
                    z.write(Store.str(e.getValue()).getBytes(StandardCharsets.UTF_8));
                    z.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith("png")) return "image/png";
        if (n.endsWith("jpg") || n.endsWith("jpeg")) return "image/jpeg";
        if (n.endsWith("html") || n.endsWith("htm")) return "text/html; charset=utf-8";
        if (n.endsWith("txt")) return "text/plain; charset=utf-8";
        if (n.endsWith("zip")) return "application/zip";
        if (n.endsWith("pdf")) return "application/pdf";
        if (n.endsWith("apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static Object[] found(String type, byte[] b) {
        return new Object[]{200, type, b};
    }

    private static Object[] notFound() {
        return new Object[]{404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)};
    }
}
