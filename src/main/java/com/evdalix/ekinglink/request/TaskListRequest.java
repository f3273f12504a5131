/*
 * Parses an inspection task reply into InspectBean entries, each with a nested list of
 * InspectTagItem tags. DataList creates the task list, and TaskInfo appends a task that the
 * following fields fill through current. Inside a task, TagList gives it a new tag list and each
 * TagItem appends a tag. Type, Name, Ico, ShowTime and Msg then fill that tag through
 * currentTagItem. TaskDateTime is read as a full timestamp, then as a date only, then falls back
 * to the current time.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.InspectBean;
import com.evdalix.ekinglink.javabean.InspectTagItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 巡检任务列表
 * <p/>
 */
public class TaskListRequest extends XmlListRequest<InspectBean> {
    /**
     * The tag being filled. It is set by each TagItem and stays pointing at the last tag until the
     * next TagItem.
     */
    private InspectTagItem currentTagItem;
    /**
     * Full timestamp pattern; dateFormat is the date-only fallback for TaskDateTime.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public TaskListRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if (name.equals("DataList")) {
                    list = new ArrayList<>();

                } else if (name.equals("TaskInfo")) {
                    // TaskInfo appends to list, so DataList must come first. Fields that follow go
                    // to this task until the next TaskInfo.
                    current = new InspectBean();
                    list.add(current);


                } else if (name.equals("TaskID")) {
                    current.setTaskID(nextTextOrEmpty(parser));

                } else if (name.equals("UID")) {
                    try {
                        // The UID text becomes the task's generic id.
                        current.setId(nextTextOrEmpty(parser));
                    } catch (Exception e) {
                        //不处理
                    }
                } else if (name.equals("TaskType")) {
                    current.setTaskType(nextTextOrEmpty(parser));

                } else if (name.equals("TaskContent")) {
                    current.setTaskContent(nextTextOrEmpty(parser));

                } else if (name.equals("TaskDateTime")) {
                    String time = nextTextOrEmpty(parser);
                    try {

                        // A full timestamp parses here. A date-only text fails, then parses as
                        // local midnight. Anything else falls through to the current time.
                        Date date = dateTimeFormat.parse(time);
                        current.setTaskDateTime(date.getTime());
                    } catch (Exception e) {
                        try {

                            Date date = dateFormat.parse(time);
                            current.setTaskDateTime(date.getTime());
                        } catch (Exception e1) {
                            current.setTaskDateTime(System.currentTimeMillis());
                        }
                    }
                } else if (name.equals("appID")) {
                    current.setAppID(nextTextOrEmpty(parser));

                } else if (name.equals("pageURL")) {
                    current.setPageURL(nextTextOrEmpty(parser));

                } else if (name.equals("pagePara")) {
                    current.setPagePara(nextTextOrEmpty(parser));

                } else if (name.equals("IsNewTask")) {
                    current.setIsNewTask(nextTextOrEmpty(parser));

                } else if (name.equals("TagList")) {
                    // TagList gives the current task a new empty tag list. It must come before the
                    // task's TagItem elements, which append to it.
                    current.setInspectTagItemList(new ArrayList<InspectTagItem>());
                } else if (name.equals("TagItem")) {
                    // Each TagItem is added to the current task's list and becomes the target of
                    // the tag fields below.
                    currentTagItem = new InspectTagItem();
                    current.getInspectTagItemList().add(currentTagItem);
                } else if (name.equals("Type")) {
                    // Type, Name, Ico, ShowTime and Msg fill the tag's status, tagName, iconUrl,
                    // timeText and message, so they must follow a TagItem.
                    currentTagItem.setStatus(nextTextOrEmpty(parser));
                } else if (name.equals("Name")) {
                    currentTagItem.setTagName(nextTextOrEmpty(parser));

                } else if (name.equals("Ico")) {
                    currentTagItem.setIconUrl(nextTextOrEmpty(parser));
                } else if (name.equals("ShowTime")) {
                    currentTagItem.setTimeText(nextTextOrEmpty(parser));
                } else if (name.equals("Msg")) {
                    currentTagItem.setMessage(nextTextOrEmpty(parser));

                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
