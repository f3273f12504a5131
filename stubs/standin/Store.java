// Backend stand-in (test/run support, not part of the app): the server's state, in memory, seeded from the one
// data file (data.json beside this class, or a path given to BackendServer). Every collection is a list of maps whose
// keys are mostly the element names that the app's parsers read. What the app sends (device-management records,
// crash reports, uploads, logs, ...) is kept in "received" and can be queried by tests.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {
    public final Map<String, Object> root;
    /** Everything that write-only calls delivered: route/method name and its parameters, in arrival order. */
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Uploaded or generated files on the file host: path below /xhna/ -> bytes. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000 * 100);

    @SuppressWarnings("unchecked")
    public Store(String json) {
        root = (Map<String, Object>) Json.parse(json);
    }

    public static Store load(Path file) throws java.io.IOException {
        if (file != null) return new Store(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            if (in != null) return new Store(new String(readAll(in), StandardCharsets.UTF_8));
        }
        for (String p : new String[]{"stubs/standin/data.json", "../stubs/standin/data.json"}) {
            Path f = java.nio.file.Paths.get(p);
            if (Files.exists(f)) return new Store(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
        }
        throw new java.io.FileNotFoundException("standin data.json not found (class path or stubs/standin/)");
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Turns every string value of the data that starts with "/xhna/" into an absolute URL on this server. */
    @SuppressWarnings("unchecked")
    public synchronized void rebase(String baseUrl) {
        rebase(root, baseUrl);
    }

    @SuppressWarnings("unchecked")
    private static Object rebase(Object v, String base) {
        if (v instanceof String && ((String) v).startsWith("/xhna/")) return base + v;
        if (v instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) e.setValue(rebase(e.getValue(), base));
        if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) l.set(i, rebase(l.get(i), base));
        }
        return v;
    }

    // ---- generic access ----

    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> list(String name) {
        Object v = root.get(name);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            root.put(name, v);
        }
        return (List<Map<String, Object>>) v;
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> map(String name) {
        Object v = root.get(name);
        if (!(v instanceof Map)) {
            v = new LinkedHashMap<>();
            root.put(name, v);
        }
        return (Map<String, Object>) v;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> sub(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    public static List<Object> arr(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            m.put(key, v);
        }
        return (List<Object>) v;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) (List<?>) arr(m, key);
    }

    public static String str(Object v) {
        if (v == null) return "";
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    public static String s(Map<String, Object> m, String key) {
        return m == null ? "" : str(m.get(key));
    }

    /** First entry whose key equals value (ignoring case), or null. */
    public synchronized Map<String, Object> find(String listName, String key, String value) {
        if (value == null) return null;
        for (Map<String, Object> m : list(listName)) {
            if (value.equalsIgnoreCase(s(m, key))) return m;
        }
        return null;
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** 1-based page of a list; pageSize <= 0 means all. */
    public static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        if (pageSize <= 0) return all;
        int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** Items from startIndex (1-based) to endIndex inclusive. */
    public static <T> List<T> range(List<T> all, int start, int end) {
        int from = Math.max(0, start - 1);
        int to = Math.min(all.size(), Math.max(from, end));
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, to));
    }

    public static boolean contains(Map<String, Object> m, String keyword, String... keys) {
        if (keyword == null || keyword.isEmpty()) return true;
        String k = keyword.toLowerCase();
        for (String key : keys) if (s(m, key).toLowerCase().contains(k)) return true;
        return false;
    }

    // ---- users ----

    public Map<String, Object> user(String account) {
        if (account == null || account.isEmpty()) return null;
        Map<String, Object> u = find("users", "UserAccount", account.trim());
        if (u == null) u = find("users", "UserID", account.trim());
        return u;
    }

    // ---- what the app sent ----

    public void record(String method, Map<String, ?> params) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("method", method);
        if (params != null) for (Map.Entry<String, ?> e : params.entrySet()) m.put(e.getKey(), str(e.getValue()));
        received.add(m);
    }

    /** Everything received so far (copy), each with key "method". */
    public List<Map<String, String>> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** What was received under one method/route name (copy). */
    public List<Map<String, String>> getReceived(String method) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> m : received) if (method.equalsIgnoreCase(m.get("method"))) out.add(m);
        }
        return out;
    }
}
