/*
 * Builds a named remote request from ordered name/value parameters and runs it synchronously
 * through NetworkManager.requestWithParams. The parameters are copied, in the order they were
 * added, into parallel name and value arrays. Any response or exception is turned into a Result:
 * success holds the response string with code 0, and failure holds null with code -1 and an error
 * message.
 */
package com.evdalix.ekinglink.pn.tools;

import android.text.TextUtils;
import android.util.Log;

import com.evdalix.net.util.ApiException;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.application.MainApplication;

import java.util.LinkedList;
import java.util.List;

public class SoapRequest {
    private final String name;
    private final List<Param> params;
    /**
     * Passed on to NetworkManager as its wrap flag. create(name) sets it to true.
     */
    private final boolean wrapCData;

    private SoapRequest(String name, boolean wrapString) {
        this.name = name;
        this.params = new LinkedList();
        this.wrapCData = wrapString;
    }

    public static SoapRequest create(String name) {
        return new SoapRequest(name, true);
    }

    public static SoapRequest create(String name, boolean wrapString) {
        return new SoapRequest(name, wrapString);
    }

    public SoapRequest addParam(String name, String value) {
        return this.addParam(name, value, false);
    }

    public SoapRequest addParam(String name, String value, boolean wrapString) {
        // Null or empty names are skipped with a warning, and the request is still returned for
        // chaining.
        if (TextUtils.isEmpty(name)) {
            Log.w("Request", "Ignore param of name: (empty)");
            return this;
        } else {
            // A value is wrapped only if it does not already start and end with the CDATA markers,
            // and null is never wrapped. For example, "a<b" becomes "<![CDATA[a<b]]>", while
            // "<![CDATA[x]]>" is left unchanged.
            if (wrapString && value != null && (!value.startsWith("<![CDATA[") || !value.endsWith("]]>"))) {
                value = "<![CDATA[" + value + "]]>";
            }

            this.params.add(new Param(name, value));
            return this;
        }
    }

    /**
     * Blocks the calling thread. ApiException and every other Exception come back as a failed
     * Result instead of being thrown.
     */
    public Result<String> execute() {
        try {
            MainApplication application = MainApplication.getInstance();
            String[] names = new String[this.params.size()];
            String[] values = new String[this.params.size()];

            for (int i = 0, size = this.params.size(); i < size; ++i) {
                Param param = this.params.get(i);
                names[i] = param.name;
                values[i] = param.value;
            }

            String resultXml = NetworkManager.requestWithParams(application, this.name, names, values, this.wrapCData);
            return Result.success(resultXml);
        } catch (ApiException e) {
            // An ApiException is reported through toString, while other exceptions use getMessage,
            // which may be null.
            return Result.failure(e.toString());
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

    public static final class Result<T> {
        private final T value;
        private final int code;
        private final String error;

        private Result(T value, int code, String error) {
            this.value = value;
            this.code = code;
            this.error = error;
        }

        public static <T> Result<T> success(T value) {
            // Success always has code 0 and an empty error, so isSuccess depends only on the code.
            return new Result(value, 0, "");
        }

        public static <T> Result<T> failure(String error) {
            return new Result(null, -1, error);
        }

        public boolean isSuccess() {
            return this.code == 0;
        }

        public T getData() {
            return this.value;
        }

        public String getError() {
            return this.error;
        }
    }

    private static class Param {
        final String name;
        final String value;

        Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
