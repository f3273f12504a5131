// Backend stand-in (test/run support, not part of the app): the parameters of one gateway call, read from the
// (decrypted) Parameters/Params XML in any of the app's forms: <Params><k>v</k></Params> with &lt;-escaped values,
// the @lt;/@gt; "keyConvert" form, CDATA-wrapped values and nested <Parameters><Params>..</Params></Parameters>.
// Names are matched ignoring case and surrounding blanks.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Params {
    final LinkedHashMap<String, String> raw = new LinkedHashMap<>();
    final String xml;

    Params(String xml) {
        this.xml = xml == null ? "" : xml;
        String x = this.xml.replace("@lt;", "<").replace("@gt;", ">");
        // descend through wrapper elements (Params, Parameters, Parameter) and CDATA-wrapped XML
        for (int depth = 0; depth < 6; depth++) {
            LinkedHashMap<String, String> ch = Xml.children(x);
            if (ch.isEmpty()) {
                String t = x.trim();
                if (t.startsWith("<![CDATA[") && t.endsWith("]]>")) { x = t.substring(9, t.length() - 3); continue; }
                if (t.startsWith("&lt;")) { x = Xml.unesc(t); continue; }
                break;
            }
            if (ch.size() == 1) {
                String k = ch.keySet().iterator().next();
                if (k.equalsIgnoreCase("Params") || k.equalsIgnoreCase("Parameters") || k.equalsIgnoreCase("Parameter")
                        || k.equalsIgnoreCase("Param")) {
                    x = ch.get(k);
                    continue;
                }
            }
            for (Map.Entry<String, String> e : ch.entrySet()) raw.put(e.getKey().trim().toLowerCase(), e.getValue());
            break;
        }
    }

    /** Raw inner XML of a parameter ("" if absent). */
    public String raw(String name) {
        String v = raw.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    /** Text value: one CDATA wrapper removed, entities unescaped, trimmed. */
    public String get(String name) {
        String v = raw.get(name.toLowerCase());
        if (v == null) return "";
        String t = Xml.text(v);
        // values such as <account>@lt;![CDATA[a]]@gt;</account> arrive as <![CDATA[a]]> after unescaping
        if (t.startsWith("<![CDATA[") && t.endsWith("]]>")) t = t.substring(9, t.length() - 3);
        return t.trim();
    }

    /** First non-empty of several names. */
    public String any(String... names) {
        for (String n : names) {
            String v = get(n);
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    public int num(String name, int def) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public boolean has(String name) {
        return raw.containsKey(name.toLowerCase());
    }

    /** Nested parameters of a parameter whose value is itself XML (CDATA, &lt;-escaped or plain). */
    public Params sub(String name) {
        String v = raw(name);
        String t = v.trim();
        if (t.startsWith("<![CDATA[") && t.endsWith("]]>")) t = t.substring(9, t.length() - 3);
        else if (t.startsWith("&lt;")) t = Xml.unesc(t);
        return new Params(t);
    }

    @Override
    public String toString() {
        return raw.toString();
    }
}
