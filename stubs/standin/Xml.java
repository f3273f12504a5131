// Backend stand-in (test/run support, not part of the app): lenient XML helpers for the gateway protocols.
// Requests carry hand-built XML (values raw, CDATA-wrapped, &lt;-escaped or @lt;-escaped), so reading is a
// small scanner, not a strict parser. Replies are built with el()/obj().
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Xml {
    private Xml() {
    }

    public static String esc(Object v) {
        if (v == null) return "";
        String t = v.toString();
        StringBuilder b = new StringBuilder(t.length() + 8);
        for (int k = 0; k < t.length(); k++) {
            char c = t.charAt(k);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    public static String unesc(String t) {
        if (t == null) return "";
        return t.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&#xD;", "\r").replace("&#xA;", "\n").replace("&amp;", "&");
    }

    /** {@code <tag>escaped value</tag>} */
    public static String el(String tag, Object value) {
        return "<" + tag + ">" + esc(value) + "</" + tag + ">";
    }

    /** {@code <tag>children</tag>} with children already XML. */
    public static String wrap(String tag, CharSequence children) {
        return "<" + tag + ">" + children + "</" + tag + ">";
    }

    /** One element per key of the map (in the map's order), each value escaped; nested maps/lists are skipped. */
    public static String fields(Map<String, Object> m, String... only) {
        StringBuilder b = new StringBuilder();
        if (only.length > 0) {
            for (String k : only) b.append(el(k, Store.str(m.get(k))));
        } else {
            for (Map.Entry<String, Object> e : m.entrySet()) {
                if (e.getValue() instanceof Map || e.getValue() instanceof List || e.getKey().startsWith("_")) continue;
                b.append(el(e.getKey(), Store.str(e.getValue())));
            }
        }
        return b.toString();
    }

    public static String obj(String tag, Map<String, Object> m, String... only) {
        return wrap(tag, fields(m, only));
    }

    /** Text of the first {@code <tag>..</tag>} (no attributes), or null. */
    public static String tag(String xml, String tag) {
        if (xml == null) return null;
        int a = xml.indexOf("<" + tag + ">");
        if (a < 0) return null;
        a += tag.length() + 2;
        int z = xml.indexOf("</" + tag + ">", a);
        return z < 0 ? null : xml.substring(a, z);
    }

    /** Strips one CDATA section around a value and unescapes entities. */
    public static String text(String raw) {
        if (raw == null) return "";
        String t = raw.trim();
        if (t.startsWith("<![CDATA[") && t.endsWith("]]>")) return t.substring(9, t.length() - 3);
        return unesc(raw);
    }

    /**
     * Top-level child elements of an XML fragment as name -> raw inner text (last one wins; names trimmed).
     * Self-closing elements give "". CDATA sections are skipped over while scanning.
     */
    public static LinkedHashMap<String, String> children(String xml) {
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        for (String[] kv : childList(xml)) out.put(kv[0], kv[1]);
        return out;
    }

    public static List<String[]> childList(String xml) {
        List<String[]> out = new ArrayList<>();
        if (xml == null) return out;
        int p = 0, n = xml.length();
        while (p < n) {
            int lt = xml.indexOf('<', p);
            if (lt < 0 || lt + 1 >= n) break;
            if (xml.startsWith("<![CDATA[", lt)) {
                int e = xml.indexOf("]]>", lt);
                p = e < 0 ? n : e + 3;
                continue;
            }
            char c1 = xml.charAt(lt + 1);
            if (c1 == '?' || c1 == '!' || c1 == '/') {
                int e = xml.indexOf('>', lt);
                p = e < 0 ? n : e + 1;
                continue;
            }
            int gt = xml.indexOf('>', lt);
            if (gt < 0) break;
            String head = xml.substring(lt + 1, gt);
            boolean selfClose = head.endsWith("/");
            if (selfClose) head = head.substring(0, head.length() - 1);
            String name = head.trim();
            int sp = indexOfSpace(name);
            if (sp > 0) name = name.substring(0, sp);
            if (selfClose) {
                out.add(new String[]{name.trim(), ""});
                p = gt + 1;
                continue;
            }
            int end = findClose(xml, gt + 1, name);
            if (end < 0) {
                out.add(new String[]{name.trim(), xml.substring(gt + 1)});
                break;
            }
            out.add(new String[]{name.trim(), xml.substring(gt + 1, end)});
            p = xml.indexOf('>', end) + 1;
            if (p <= 0) break;
        }
        return out;
    }

    private static int indexOfSpace(String s) {
        for (int k = 0; k < s.length(); k++) if (Character.isWhitespace(s.charAt(k))) return k;
        return -1;
    }

    /** Index of the closing tag matching an element opened before {@code from}, counting nesting and skipping CDATA. */
    private static int findClose(String xml, int from, String name) {
        int depth = 1, p = from;
        while (p < xml.length()) {
            int lt = xml.indexOf('<', p);
            if (lt < 0) return -1;
            if (xml.startsWith("<![CDATA[", lt)) {
                int e = xml.indexOf("]]>", lt);
                if (e < 0) return -1;
                p = e + 3;
                continue;
            }
            int gt = xml.indexOf('>', lt);
            if (gt < 0) return -1;
            String head = xml.substring(lt + 1, gt).trim();
            if (head.startsWith("/")) {
                if (head.substring(1).trim().equals(name) && --depth == 0) return lt;
            } else if (!head.endsWith("/")) {
                String nm = head;
                int sp = indexOfSpace(nm);
                if (sp > 0) nm = nm.substring(0, sp);
                if (nm.equals(name)) depth++;
            }
            p = gt + 1;
        }
        return -1;
    }

    /** Parses application/x-www-form-urlencoded text; keeps empty names (the MDM gateway sends the action under ""). */
    public static LinkedHashMap<String, String> form(String body) {
        LinkedHashMap<String, String> m = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return m;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    public static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
