package com.drabera.sdk.core.rest;

import com.drabera.sdk.core.utils.GsonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * POST: the request body goes out as JSON text in UTF-8.
 */
public class PostRestMethod extends RestMethod {

    @Override
    protected String getMethodName() {
        return "POST";
    }

    @Override
    protected void writeBody(HttpURLConnection conn, RestRequest request) throws IOException {
        Object body = request.getBody();
        byte[] data = (body == null ? "" : GsonUtils.toJson(body)).getBytes("UTF-8");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
