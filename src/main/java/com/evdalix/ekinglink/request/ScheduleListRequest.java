/*
 * Parses a schedule list reply into CalendarSchedule entries. ScheduleList creates the list, and
 * each Info appends an entry that the following fields fill. The four time fields become epoch
 * milliseconds, each falling back to the moment of parsing on failure. IsAllDay is read as an int.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.CalendarSchedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 日程列表
 * <p/>
 */
public class ScheduleListRequest extends XmlListRequest<CalendarSchedule> {
    /**
     * One formatter per request instance, used for StartTime, EndTime, CreateTime and SortTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ScheduleListRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if (name.equals("ScheduleList")) {
                    // Info appends to list, so ScheduleList must open before any Info.
                    list = new ArrayList<>();

                } else if (name.equals("Info")) {
                    current = new CalendarSchedule();
                    list.add(current);

                } else if (name.equals("ScheduleID")) {
                    current.setScheduleID(nextTextOrEmpty(parser));

                } else if (name.equals("Title")) {
                    current.setTitle(nextTextOrEmpty(parser));

                } else if (name.equals("StartTime")) {
                    try {
                        String json = nextTextOrEmpty(parser);
                        // A value in "yyyy-MM-dd HH:mm:ss" form is read in the default time zone.
                        // Anything unparseable, including an empty text, sets the current time
                        // instead.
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
                } else if (name.equals("IsAllDay")) {
                    try {
                        String json = nextTextOrEmpty(parser);
                        // "1" sets 1 and "0" sets 0. An empty or non-numeric text throws
                        // NumberFormatException, which is printed, and the field keeps its
                        // previous value.
                        current.setIsAllDay(Integer.parseInt(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (name.equals("CreateTime")) {
                    try {
                        String json = nextTextOrEmpty(parser);
                        current.setCreateTime(dateFormat.parse(json).getTime());
                    } catch (Exception e) {
                        current.setCreateTime(System.currentTimeMillis());
                    }
                } else if (name.equals("SortTime")) {
                    try {
                        String json = nextTextOrEmpty(parser);
                        // SortTime is parsed separately from StartTime, so the two can differ. A
                        // bad value here falls back to the current time.
                        current.setSortTime(dateFormat.parse(json).getTime());
                    } catch (Exception e) {
                        current.setSortTime(System.currentTimeMillis());
                    }
                } else if (name.equals("Param")) {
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
