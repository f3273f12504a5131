package com.drabera.sdk.core.rest;

import android.content.Context;

import com.drabera.sdk.core.exception.RemoteException;
import com.drabera.sdk.core.rest.http.HttpClientManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends a RestRequest over HttpURLConnection and returns the status and body text. A failure to
 * reach the server is a RemoteException.
 */
public abstract class RestMethod {

    private static final int TIMEOUT = 30000;

    public RestMethodResponse execute(Context ctx, RestRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = HttpClientManager.getHttpUrlConnection(ctx, buildUrl(request));
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(getMethodName());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            writeBody(conn, request);
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new RestMethodResponse(status, readText(in));
        } catch (IOException e) {
            throw new RemoteException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    protected abstract String getMethodName();

    protected String buildUrl(RestRequest request) {
        return request.getUrl();
    }

    protected void writeBody(HttpURLConnection conn, RestRequest request) throws IOException {
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
