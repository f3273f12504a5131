/*
 * Asynchronously requests the caller's IP details from a URL read from a string resource and
 * reports through a callback. The JSON reply needs a numeric code, where 0 means success, and a
 * data field that Gson maps to IPInfoBean. Another code, a transport failure or any parsing
 * exception becomes onError.
 */
package com.evdalix.ekinglink.httpparse;

import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.log.AppLog;
import com.google.gson.Gson;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class IpInfoFetcher {
    public static void fetchIpInfo(final IpInfoCallback callback) {
        Request ipRequest = new Request.Builder()
                .url(MainApplication.getInstance().getString(com.evdalix.ekinglink.R.string.ip_info_url) + "?ip=myip")
                .header("User-Agent", "Mozilla/5.0")
                .build();
        OkHttpClient ipClient = GKNetWorkUtil.getInstance(MainApplication.getInstance()).getClient();
        Call ipCall = ipClient.newCall(ipRequest);
        // enqueue returns at once. OkHttp runs these callback methods on a background thread, so
        // implementations must switch threads before touching views.
        ipCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String str = response.body().string();
                    JSONObject json = new JSONObject(str);
                    if (json.getInt("code") == 0) {
                        // getString yields the data value as JSON text, which Gson then maps onto
                        // IPInfoBean's fields.
                        String data = json.getString("data");
                        Gson gson = new Gson();
                        IPInfoBean ipInfo = gson.fromJson(data, IPInfoBean.class);
                        if (ipInfo != null && !TextUtils.isEmpty(ipInfo.getIp())) {
                            AppLog.logWarn(ipInfo.getIp());
                        }
                        if (callback != null && ipInfo != null) {
                            callback.onIpInfo(ipInfo);
                        }
                    } else if (callback != null) {
                        callback.onError("code fail");
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError("request fail");
                    }
                }
            }
        });
    }

    public interface IpInfoCallback {
        void onIpInfo(IPInfoBean ipInfo);

        void onError(String msg);
    }
}
