/*
 * Turns a public-announcement reply into Announcement records. Each item element starts a new
 * current record, and the child elements after it fill that record. Element names are matched
 * ignoring case. An ErrorCode reply with no item element still produces a record that carries the
 * code.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.Announcement;

/**
 * 公告列表数据处理
 * <p/>
 */
public class AnnouncementRequest extends XmlListRequest<Announcement> {


    public AnnouncementRequest(SoapRequest soapRequest, Context context) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                // Both getPublicAnnouncement and Table count as the start of a record, so either
                // wrapper name produces a new Announcement.
                if (name.equalsIgnoreCase("getPublicAnnouncement")
                        || name.equalsIgnoreCase("Table")) {
                    current = new Announcement();
                } else if (name.equalsIgnoreCase("ID")) {
                    current.setId(nextTextOrEmpty(parser));
                } else if (name.equalsIgnoreCase("Version")) {
                    // Fields are remapped: the Version text lands in url and the platform text
                    // lands in publisher.
                    current.setUrl(nextTextOrEmpty(parser));
                } else if (name.equalsIgnoreCase("platform")) {
                    current.setPublisher(nextTextOrEmpty(parser));
                } else if (name.equalsIgnoreCase("Content")) {
                    current.setContent(nextTextOrEmpty(parser));
                } else if (name.equalsIgnoreCase("EffectiveStartTime")) {
                    current.setStartTime(nextTextOrEmpty(parser));
                } else if (name.equalsIgnoreCase("EffectiveEndTime")) {
                    current.setEndTime(nextTextOrEmpty(parser));
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    // ErrorCode may come before any item element, so a record is created on demand
                    // to hold it. Its text becomes the title.
                    if (current == null) {
                        current = new Announcement();
                    }
                    current.setTitle(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
