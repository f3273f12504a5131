package com.evdalix.ekinglink.jiaobiao;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.javabean.SecretBoxBean;
import com.evdalix.ekinglink.request.AppUnReadInfoRequest;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the light apps' unread counts (GetAppUnReadInfo: UnReadNum per AppId, summed per app),
 * stores them as BadgeNumBean rows and posts the reply under the Bus tag "jiaoBiaoNumChange".
 */
public class BadgeNumFetcher {

    /**
     * @param appIds comma-separated app ids to keep; empty keeps all.
     */
    public static void fetch(final Context context, final String appIds) {
        NetRequest.create("GetAppUnReadInfo")
                .addParam("account", UserSession.getCurrentUserAccount())
                .executeAsync(context, new MessageListener() {
                    @Override
                    public void onMessage(String soapMsg) {
                        String errorCode = DeviceUtils.extractTag(soapMsg, "ErrorCode");
                        if (!"0".equals(errorCode)) {
                            return;
                        }
                        AppUnReadInfoRequest request = new AppUnReadInfoRequest(context, new SoapRequest());
                        request.handleResponse(soapMsg);
                        List<SecretBoxBean> list = request.getList();
                        List<String> wanted = TextUtils.isEmpty(appIds) ? null : Arrays.asList(appIds.split(","));
                        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                        if (list != null) {
                            for (SecretBoxBean info : list) {
                                String appId = info.getAppId();
                                if (TextUtils.isEmpty(appId) || (wanted != null && !wanted.contains(appId))) {
                                    continue;
                                }
                                Integer old = counts.get(appId);
                                counts.put(appId, (old == null ? 0 : old) + info.getUnReadNum());
                            }
                        }
                        List<BadgeNumBean> beans = new ArrayList<BadgeNumBean>();
                        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                            BadgeNumBean bean = new BadgeNumBean();
                            bean.setModuleId(entry.getKey());
                            bean.setUnReadNum(entry.getValue());
                            beans.add(bean);
                        }
                        BadgeNumStore.replaceAll(beans);
                        EventBus.getDefault().post(soapMsg, "jiaoBiaoNumChange");
                    }

                    @Override
                    public void onEvent(String name, String type, String error) {
                    }
                });
    }
}
