/*
 * Parses a meeting list reply into MeetingBean entries. MeetingList creates the list, and each
 * MeetInfo appends a bean that the following fields fill. Start and end times become epoch
 * milliseconds, with the current time used when a value can't be parsed.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.MeetingBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 会议列表
 */
public class MeetingListRequest extends XmlListRequest<MeetingBean> {
    /**
     * One formatter per request instance, shared by StartTime and EndTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MeetingListRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if (name.equals("MeetingList")) {
                    // MeetInfo appends to list, so MeetingList must come first.
                    list = new ArrayList<>();

                } else if (name.equals("MeetInfo")) {
                    current = new MeetingBean();
                    list.add(current);

                } else if (name.equals("UniqueID")) {
                    current.setUniqueID(nextTextOrEmpty(parser));

                } else if (name.equals("Title")) {
                    current.setTitle(nextTextOrEmpty(parser));


                } else if (name.equals("StartTime")) {
                    try {
                        String json = nextTextOrEmpty(parser);
                        // The text is read in the device's default time zone. An unreadable or
                        // empty value sets the time of parsing instead of leaving the field unset,
                        // so a bad StartTime and EndTime can end up almost equal.
                        current.setStartTime(dateFormat.parse(json).getTime());
                    } catch (Exception e) {
                        current.setStartTime(System.currentTimeMillis());
                    }
                } else if (name.equals("EndTime")) {
                    try {
                        String json = nextTextOrEmpty(parser);
                        current.setEndTime(dateFormat.parse(json).getTime());
                    } catch (Exception e) {
                        current.setEndTime(System.currentTimeMillis());
                    }
                } else if (name.equals("Organizer")) {
                    // Organizer and OrganizerName fill separate fields, both copied as read.
                    current.setOrganizer(nextTextOrEmpty(parser));

                } else if (name.equals("OrganizerName")) {
                    current.setOrganizerName(nextTextOrEmpty(parser));


                } else if (name.equals("Param")) {
                    // Param, StartUrl and ModuleID are copied as read; no format is checked.
                    current.setParam(nextTextOrEmpty(parser));

                } else if (name.equals("StartUrl")) {
                    current.setStartUrl(nextTextOrEmpty(parser));

                } else if (name.equals("ModuleID")) {
                    current.setModuleID(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
