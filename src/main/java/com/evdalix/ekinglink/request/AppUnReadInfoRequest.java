package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.SecretBoxBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Unread application messages of GetAppUnReadInfo. Reply: AppUnReadInfoList{AppUnReadInfo{MsgId,
 * MsgTitle, MsgContent, UnReadNum, MsgTime (yyyy-MM-dd HH:mm:ss), MsgIcon, AppId, PageURL,
 * PagePara}*}. The message id is also the row id.
 */
public class AppUnReadInfoRequest extends XmlListRequest<SecretBoxBean> {

    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AppUnReadInfoRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("AppUnReadInfoList".equals(name)) {
                    list = new ArrayList<>();
                } else if ("AppUnReadInfo".equals(name)) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    current = new SecretBoxBean();
                    list.add(current);
                } else if (current == null) {
                    return;
                } else if ("MsgId".equals(name)) {
                    String id = nextTextOrEmpty(parser);
                    current.setId(id);
                    current.setMsgId(id);
                } else if ("MsgTitle".equals(name)) {
                    current.setMsgTitle(nextTextOrEmpty(parser));
                } else if ("MsgContent".equals(name)) {
                    current.setMsgContent(nextTextOrEmpty(parser));
                } else if ("UnReadNum".equals(name)) {
                    current.setUnReadNum(nextIntOr(parser, 0));
                } else if ("MsgTime".equals(name)) {
                    String time = nextTextOrEmpty(parser);
                    try {
                        current.setMsgTime(dateTimeFormat.parse(time).getTime());
                    } catch (Exception e) {
                        current.setMsgTime(System.currentTimeMillis());
                    }
                } else if ("MsgIcon".equals(name)) {
                    current.setMsgIcon(nextTextOrEmpty(parser));
                } else if ("AppId".equals(name)) {
                    current.setAppId(nextTextOrEmpty(parser));
                } else if ("PageURL".equals(name)) {
                    current.setPageURL(nextTextOrEmpty(parser));
                } else if ("PagePara".equals(name)) {
                    current.setPagePara(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {
            }
        };
    }
}
