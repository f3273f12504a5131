/*
 * Builds the to-read and to-do list from an XML reply. ArchToDoList creates the list, each
 * ArchToDoData appends a new NoteDocBean, and the child elements fill the latest bean through
 * current. cndSendTime is turned into epoch milliseconds by trying a full timestamp pattern, then
 * a date-only pattern, then falling back to the time of parsing.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.NoteDocBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 获取待阅待办数据接口
 * <p/>
 */
public class ArchToDoListRequest extends XmlListRequest<NoteDocBean> {
    /**
     * Each request instance owns its two formatters: the full timestamp pattern is tried first and
     * dateFormat is the fallback.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    public ArchToDoListRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if (name.equals("ArchToDoList")) {
                    // ArchToDoList replaces list with a new empty one. It must open before any
                    // ArchToDoData, because that branch appends to list.
                    list = new ArrayList<>();

                } else if (name.equals("ArchToDoData")) {
                    current = new NoteDocBean();
                    list.add(current);

                } else if (name.equals("strArchID")) {
                    current.setStrArchID(nextTextOrEmpty(parser));

                } else if (name.equals("noteId")) {
                    try {
                        String noteId = nextTextOrEmpty(parser);
                        // The same noteId text is stored both as the generic id and as the note
                        // id.
                        current.setId(noteId);
                        current.setNoteId(noteId);
                    } catch (Exception e) {
                        //不处理
                    }
                } else if (name.equals("strArchTitle")) {
                    current.setStrArchTitle(nextTextOrEmpty(parser));

                } else if (name.equals("cndSendTime")) {
                    String time = nextTextOrEmpty(parser);
                    try {

                        // A value such as "yyyy-MM-dd HH:mm:ss" parses here. A date with no time
                        // fails, then parses below as local midnight.
                        // SimpleDateFormat.parse(String) only needs a leading match, so extra
                        // trailing text is ignored.
                        Date date = dateTimeFormat.parse(time);
                        current.setCndSendTime(date.getTime());
                    } catch (Exception e) {
                        try {

                            Date date = dateFormat.parse(time);
                            current.setCndSendTime(date.getTime());
                        } catch (Exception e1) {
                            // Neither pattern matched, so the send time becomes the moment of
                            // parsing instead of staying unset.
                            current.setCndSendTime(System.currentTimeMillis());
                        }
                    }
                } else if (name.equals("cnvcSpeedName")) {
                    current.setCnvcSpeedName(nextTextOrEmpty(parser));

                } else if (name.equals("fileType")) {
                    current.setFileType(nextTextOrEmpty(parser));

                } else if (name.equals("cnvcSecName")) {
                    current.setCnvcSecName(nextTextOrEmpty(parser));

                } else if (name.equals("appID")) {
                    current.setAppID(nextTextOrEmpty(parser));

                } else if (name.equals("pageURL")) {
                    current.setPageURL(nextTextOrEmpty(parser));

                } else if (name.equals("pagePara")) {
                    current.setPagePara(nextTextOrEmpty(parser));

                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
