// Stand-in for the IM cloud SDK's network client (not served by any registry): one account's HTTP
// connection to standin.im.ImServer. The SDK stand-in (com.yuntongxun.ecsdk.ECDevice) uses one for the
// app's account; a test makes another for a second account ("a colleague") and makes the same calls.
//   ImClient c = new ImClient("http://127.0.0.1:18080/im", ImServer.imId("colleague"));
//   c.login(); c.sendText(ImServer.imId("me"), "hello"); JSONArray events = c.poll();
package standin.im;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ImClient {

    /** Progress of an upload or a download, in bytes. */
    public interface Progress {
        void onProgress(long total, long done);
    }

    /** An error reply of the server (for example 175004: the account signed in elsewhere). */
    public static class ServerError extends IOException {
        public final int code;

        public ServerError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String baseUrl;
    private final String account;
    private String session;

    public ImClient(String baseUrl, String account) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    /** POSTs a JSON request ("account" is added) to {base}{path} and returns the JSON reply. */
    public JSONObject call(String path, JSONObject req) throws IOException {
        try {
            req.put("account", account);
            HttpURLConnection c = open(baseUrl + path);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(req.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(readAll(c, null), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public JSONObject login() throws IOException {
        JSONObject r = call("/login", new JSONObject());
        session = r.optString("session", null);
        return r;
    }

    public JSONObject logout() throws IOException {
        return call("/logout", new JSONObject());
    }

    /** Takes the events queued for this account (messages, notices, notifies, calls, meetings). */
    public JSONArray poll() throws IOException {
        try {
            HttpURLConnection c = open(baseUrl + "/poll?account=" + URLEncoder.encode(account, "UTF-8")
                    + (session == null ? "" : "&session=" + URLEncoder.encode(session, "UTF-8")));
            JSONObject r = new JSONObject(new String(readAll(c, null), StandardCharsets.UTF_8));
            if (r.optInt("code") != 200) throw new ServerError(r.optInt("code"), r.optString("msg"));
            return r.getJSONArray("events");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Sends a message in the wire form (see ECMessage): from, to, msgId, type, body, userData. */
    public JSONObject send(JSONObject message) throws IOException {
        try {
            message.put("from", account);
            if (message.optString("msgId").isEmpty()) message.put("msgId", UUID.randomUUID().toString());
            return call("/send", new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A text message to an account or a group, as the app's SDK sends it. */
    public JSONObject sendText(String to, String text) throws IOException {
        try {
            return send(new JSONObject().put("to", to).put("type", "TXT")
                    .put("body", new JSONObject().put("kind", "text").put("message", text)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Uploads a file, returns its URL on the server. */
    public String upload(File file, Progress progress) throws IOException {
        HttpURLConnection c = open(baseUrl + "/upload?account=" + URLEncoder.encode(account, "UTF-8")
                + "&name=" + URLEncoder.encode(file.getName(), "UTF-8"));
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        long total = file.length();
        c.setFixedLengthStreamingMode(total);
        long done = 0;
        try (InputStream in = new FileInputStream(file); OutputStream os = c.getOutputStream()) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
                done += n;
                if (progress != null) progress.onProgress(total, done);
            }
        }
        try {
            JSONObject r = new JSONObject(new String(readAll(c, null), StandardCharsets.UTF_8));
            if (r.optInt("code") != 200) throw new IOException("upload failed: " + r);
            return r.getString("url");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Downloads a URL into a file. */
    public static void download(String url, File to, Progress progress) throws IOException {
        HttpURLConnection c = open(url);
        if (c.getResponseCode() != 200) throw new IOException("download failed: HTTP " + c.getResponseCode());
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        byte[] data = readAll(c, progress);
        try (OutputStream os = new FileOutputStream(to)) {
            os.write(data);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        c.setUseCaches(false);
        return c;
    }

    private static byte[] readAll(HttpURLConnection c, Progress progress) throws IOException {
        long total = c.getContentLengthLong();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
                if (progress != null) progress.onProgress(total, bos.size());
            }
        } finally {
            c.disconnect();
        }
        return bos.toByteArray();
    }
}
