/*
 * Fetches the to-do document list for a filter and parses the reply into DocTodoItem entries.
 * DocList creates the list, and each DocData appends an item that the following fields fill.
 * sendTime becomes epoch milliseconds. speedName becomes a numeric urgency of 100, 10 or 0, found
 * by substring checks on the text.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.DocumentToDoManager;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.DocTodoItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import android.text.TextUtils;

/**
 * 获取待办数据接口
 * <p/>
 */
public class DocListRequest extends XmlListRequest<DocTodoItem> {

    /**
     * One formatter per request instance, used only for sendTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public DocListRequest(Context context, String filter) {
        // The SOAP request is built from the filter by DocumentToDoManager's shared instance
        // rather than passed in by the caller.
        super(DocumentToDoManager.getInstance().getDocumentToDoList(context, filter), context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if (name.equals("DocList")) {
                    // DocList must open before DocData, since DocData appends to list.
                    list = new ArrayList<>();

                } else if (name.equals("DocData")) {
                    current = new DocTodoItem();
                    list.add(current);

                } else if (name.equals("commonPartId")) {
                    current.setCommonPartId(nextTextOrEmpty(parser));

                } else if (name.equals("title")) {
                    current.setTitle(nextTextOrEmpty(parser));

                } else if (name.equals("sendCname")) {
                    current.setSendCname(nextTextOrEmpty(parser));

                } else if (name.equals("sendTime")) {
                    // A sendTime that fails to parse is printed and leaves the item's send time
                    // unset.
                    String json = nextTextOrEmpty(parser);
                    try {
                        Date newData = dateFormat.parse(json);
                        current.setSendTime(newData.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (name.equals("docType")) {
                    current.setDocType(nextTextOrEmpty(parser));

                } else if (name.equals("url")) {
                    current.setUrl(nextTextOrEmpty(parser));

                } else if (name.equals("jsonParam")) {
                    current.setJsonParam(nextTextOrEmpty(parser));

                } else if (name.equals("operateType")) {
                    current.setOperateType(nextTextOrEmpty(parser));

                } else if (name.equalsIgnoreCase("secName")) {
                    current.setSecName(nextTextOrEmpty(parser));

                } else if (name.equals("speedName")) {
                    String speedName = nextTextOrEmpty(parser);
                    if (TextUtils.isEmpty(speedName)) {//平急
                        current.setSpeedName(0);
                    } else {
                        // The order of the checks matters: "特急件" also contains "急件", so testing 特急
                        // first gives it 100 instead of 10. Text with neither substring, such as
                        // "平件", scores 0, the same as empty text.
                        if (speedName.indexOf("特急") >= 0) {
                            current.setSpeedName(100);
                        } else if (speedName.indexOf("急件") >= 0) {
                            current.setSpeedName(10);
                        } else {//平急
                            current.setSpeedName(0);
                        }
                    }
                } else if (name.equalsIgnoreCase("waitCounterSign")) {
                    current.setWaitCounterSign(nextTextOrEmpty(parser));

                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
