package com.evdalix.net.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用给定的 OkHttpClient 把 url 下载到 targetDir 目录(文件名取 url 最后一段)
 */
public class FileDownloader {

    public Call download(OkHttpClient client, final String url, final String targetDir, final DownloadListener2 dl) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (dl != null) dl.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    if (dl != null) dl.onError(new IOException(response.code() + " " + response.message()));
                    return;
                }
                String name = url;
                int q = name.indexOf('?');
                if (q >= 0) name = name.substring(0, q);
                name = name.substring(name.lastIndexOf('/') + 1);
                File dir = new File(targetDir);
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, name);
                long total = response.body().contentLength();
                long current = 0;
                InputStream in = response.body().byteStream();
                FileOutputStream out;
                try {
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    response.close();
                    if (dl != null) dl.onError(e);
                    return;
                }
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        if (dl != null) dl.onProgress(current, total);
                    }
                } catch (IOException e) {
                    if (dl != null) dl.onError(e);
                    return;
                } finally {
                    out.close();
                    in.close();
                }
                if (dl != null) dl.onSuccess(file);
            }
        });
        return call;
    }
}
