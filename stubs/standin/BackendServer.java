// Backend stand-in (test/run support, not part of the app): one small HTTP server on the JDK's
// com.sun.net.httpserver, bound to 127.0.0.1, answering every server call the app makes from in-memory state seeded
// from stubs/standin/data.json:
//   .../PlatformBase                 business gateway (form with RouteName) or device-management gateway (form with
//                                    the method under an empty name), whatever the path before it
//   /GetCityNumBridge.asmx/GetCityNum  device-management city number
//   /v1/sdk/mobile/...               IAM sign-in REST paths of com.drabera.sdk
//   /xhna/...                        file and media host (uploads, downloads, light-app zips, pictures)
//   /service/getIpInfo2.php          public-IP lookup
//   /im/...                          IM side of the SDK replacement (standin.im.ImServer)
//   anything else                    404 with a Date header (the app's clock sync reads only that header)
// Start: BackendServer.start(port) in tests (0 = a free port), or `java standin.BackendServer [port] [data.json]`.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Gateway gateway;
    private final Mdm mdm;
    private final Iam iam;
    private final FileHost files;
    private Object im;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        this.gateway = new Gateway(store, this);
        this.mdm = new Mdm(store, this);
        this.iam = new Iam(store);
        this.files = new FileHost(store, this);
        store.rebase(getBaseUrl());
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        mountIm();
    }

    public static BackendServer start(int port) {
        return start(port, null);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given data file (null = data.json beside this class). */
    public static BackendServer start(int port, Path dataFile) {
        try {
            BackendServer s = new BackendServer(port, Store.load(dataFile));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("standin backend could not start on port " + port + ": " + e, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Absolute URL on this server for a path from the data ("/xhna/..."); "" stays "". */
    public String url(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) return "";
        if (pathOrUrl.startsWith("http://127.0.0.1") || pathOrUrl.startsWith("file:")) return pathOrUrl;
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            int slash = pathOrUrl.indexOf('/', pathOrUrl.indexOf("//") + 2);
            pathOrUrl = slash < 0 ? "/" : pathOrUrl.substring(slash);
        }
        return getBaseUrl() + (pathOrUrl.startsWith("/") ? "" : "/") + pathOrUrl;
    }

    public Store getStore() {
        return store;
    }

    /** What the app sent under one method/route (device-management records, crash reports, logs, uploads, IAM calls). */
    public List<Map<String, String>> getReceived(String method) {
        return store.getReceived(method);
    }

    public List<Map<String, String>> getReceived() {
        return store.getReceived();
    }

    /** True when sig is the IM signature that ADCheckV2/CreateSig issued for the account. */
    public boolean checkSig(String account, String sig) {
        return sig != null && !sig.isEmpty() && sig.equals(Store.s(store.map("sigs"), account == null ? "" : account.toLowerCase()));
    }

    /**
     * DER bytes of the signing certificates in the data: accepted=true ones pass CheckAndroidSign, the others get
     * ErrorCode 1 (for installing the app in tests as a device install would, e.g. through Robolectric's package
     * manager with new android.content.pm.Signature(bytes)).
     */
    public List<byte[]> getSigningCertificates(boolean accepted) {
        List<byte[]> out = new ArrayList<>();
        for (Map<String, Object> c : store.list("signingCertificates"))
            if (Boolean.TRUE.equals(c.get("accepted")) == accepted) out.add(java.util.Base64.getMimeDecoder().decode(Store.s(c, "der")));
        return out;
    }

    /** The public number's operator sends one of its messages (data: publicNumbers[].Messages[].GUID) to its subscribers. */
    public void pushPublicNumberMessage(String publicNumId, String guid) {
        gateway.pushPublicNumberMessage(publicNumId, guid);
    }

    /** The IM side (standin.im.ImServer), or null when it could not be mounted. */
    public Object getIm() {
        return im;
    }

    private void mountIm() {
        try {
            standin.im.ImServer s = standin.im.ImServer.mount(http, "/im");
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> u : store.list("users")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("account", Store.s(u, "UserAccount"));
                m.put("name", Store.s(u, "UserName"));
                m.put("sex", Store.s(u, "Sex"));
                m.put("tel", Store.s(u, "Mobile"));
                users.add(m);
            }
            s.seed(users, store.list("groups"));
            im = s;
        } catch (LinkageError e) {
            // the IM side needs org.json (on the class path under Robolectric; add it for a plain `java` run)
            System.err.println("standin: IM side not mounted: " + e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        byte[] body = Store.readAll(ex.getRequestBody());
        synchronized (store) { // one call at a time: the handlers change the in-memory data
            serveLocked(ex, body);
        }
    }

    private void serveLocked(HttpExchange ex, byte[] body) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String method = ex.getRequestMethod();
            if (path.endsWith("/PlatformBase")) {
                Map<String, String> form = Xml.form(Xml.utf8(body));
                String reply = form.containsKey("") ? mdm.handle(form) : gateway.handle(form, ex.getRequestHeaders().getFirst("WSHeader"));
                send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/GetCityNum")) {
                send(ex, 200, "text/xml; charset=utf-8", mdm.cityNum(Xml.form(Xml.utf8(body))).getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/v1/sdk/")) {
                Object[] r = iam.handle(path, Xml.utf8(body));
                send(ex, (Integer) r[0], "application/json; charset=utf-8", ((String) r[1]).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/xhna/")) {
                String sub = path.substring(6);
                Object[] r = "GET".equals(method) || "HEAD".equals(method) ? files.get(sub, query)
                        : files.put(sub, ex.getRequestHeaders().getFirst("Content-Type"), body);
                send(ex, (Integer) r[0], (String) r[1], "HEAD".equals(method) ? null : (byte[]) r[2]);
            } else if (path.endsWith("/getIpInfo2.php")) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("code", 0);
                Map<String, Object> d = new LinkedHashMap<>(store.map("ipInfo"));
                d.put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                r.put("data", d);
                send(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("ERROR_INTERFACE\n" + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Date", new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US) {{
            setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        }}.format(new java.util.Date()));
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = args.length > 1 ? Paths.get(args[1]) : null;
        BackendServer s = start(port, data);
        System.out.println("standin backend on " + s.getBaseUrl() + " (Ctrl-C to stop)");
        Thread.currentThread().join();
    }
}
