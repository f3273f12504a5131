package com.evdalix.ekinglink.lightapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.engine.SystemExposedJsApi;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page's side of the Cordova bridge, as src/main/assets/www/cordova.js does it (Robolectric runs no JavaScript):
 * cordova.exec(success, fail, service, action, args) calls window._cordovaNative.exec(service, action, callbackId,
 * JSON.stringify(args)) and evaluates the returned cordova.callbackFromNative(...) calls; answers that come later are
 * evaluated in the page by the web view.
 */
public class CordovaPage {
    private static final Pattern CALLBACK = Pattern.compile(
            "cordova\\.callbackFromNative\\((\"(?:[^\"\\\\]|\\\\.)*\"),(true|false),(\\d+),\\[(.*?)\\],(true|false)\\);",
            Pattern.DOTALL);

    /** One cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback). */
    public static class Answer {
        public final String callbackId;
        public final boolean success;
        public final int status;
        /** The message (a JSONObject, String, Number, Boolean or JSONArray), null when none. */
        public final Object message;

        Answer(String callbackId, boolean success, int status, Object message) {
            this.callbackId = callbackId;
            this.success = success;
            this.status = status;
            this.message = message;
        }

        @Override
        public String toString() {
            return (success ? "success " : "fail ") + status + " " + message;
        }
    }

    private final android.webkit.WebView view;
    private final SystemExposedJsApi bridge;
    private int nextId = 1;
    private String lastId;

    /** The Cordova page on screen in the activity (its X5 view over the system web view). */
    public CordovaPage(Activity activity) {
        com.tencent.smtt.sdk.WebView x5 = find(activity.getWindow().getDecorView());
        if (x5 == null) {
            throw new AssertionError("no web view on " + activity.getClass().getSimpleName());
        }
        view = (android.webkit.WebView) x5.getView();
        bridge = (SystemExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        if (bridge == null) {
            throw new AssertionError("the page has no window._cordovaNative");
        }
    }

    private static com.tencent.smtt.sdk.WebView find(View v) {
        if (v instanceof com.tencent.smtt.sdk.WebView && v.isShown()) {
            return (com.tencent.smtt.sdk.WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                com.tencent.smtt.sdk.WebView w = find(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The URL the page was loaded from. */
    public String url() {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** cordova.exec(service, action, args): the answers sent back during the call. */
    public List<Answer> exec(String service, String action, Object... args) {
        JSONArray a = new JSONArray();
        for (Object o : args) {
            a.put(o);
        }
        String id = service + (nextId++);
        lastId = id;
        return parse(bridge.exec(service, action, id, a.toString()));
    }

    /** cordova.exec(...) answered with one result during the call. */
    public Answer call(String service, String action, Object... args) {
        List<Answer> answers = exec(service, action, args);
        if (answers.size() != 1) {
            throw new AssertionError(service + "." + action + " answered " + answers);
        }
        return answers.get(0);
    }

    /** The last script the web view evaluated in the page (answers sent after the call), parsed. */
    public List<Answer> lastEvaluated() {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js == null ? new ArrayList<Answer>() : parse(js);
    }

    /** The callback id of the last exec. */
    public String lastId() {
        return lastId;
    }

    /** The answer to the last exec that came later, evaluated in the page by the web view; null while none has. */
    public Answer laterAnswer() {
        return laterAnswer(lastId);
    }

    /** The answer to the exec with this callback id, if it is what the web view evaluated last; else null. */
    public Answer laterAnswer(String id) {
        for (Answer a : lastEvaluated()) {
            if (a.callbackId.equals(id)) {
                return a;
            }
        }
        return null;
    }

    static List<Answer> parse(String scripts) {
        List<Answer> out = new ArrayList<>();
        Matcher m = CALLBACK.matcher(scripts);
        while (m.find()) {
            try {
                String id = new JSONArray("[" + m.group(1) + "]").getString(0);
                JSONArray msg = new JSONArray("[" + m.group(4) + "]");
                out.add(new Answer(id, Boolean.parseBoolean(m.group(2)), Integer.parseInt(m.group(3)),
                        msg.length() == 0 ? null : msg.get(0)));
            } catch (Exception e) {
                throw new AssertionError("not a callback the page can evaluate: " + scripts, e);
            }
        }
        return out;
    }
}
