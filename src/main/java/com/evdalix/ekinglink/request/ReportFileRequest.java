package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.ReportDoc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Report documents of the OA route GetReportList_GetPages. Reply: ReportList{ReportData{reportId,
 * secName, title, fileName, reporterCName, reportTime (yyyy-MM-dd HH:mm:ss or yyyy-MM-dd),
 * fileType, bigFileType, commonPartId, reportNodeId, reportyNodeType, endYear, approvalId, appID,
 * pageURL, pagePara}*}. The report id is also the row id.
 */
public class ReportFileRequest extends XmlListRequest<ReportDoc> {

    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ReportFileRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("ReportList".equals(name)) {
                    list = new ArrayList<>();
                } else if ("ReportData".equals(name)) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    current = new ReportDoc();
                    list.add(current);
                } else if (current == null) {
                    return;
                } else if ("reportId".equals(name)) {
                    String id = nextTextOrEmpty(parser);
                    current.setId(id);
                    current.setReportId(id);
                } else if ("secName".equals(name)) {
                    current.setSecName(nextTextOrEmpty(parser));
                } else if ("title".equals(name)) {
                    current.setTitle(nextTextOrEmpty(parser));
                } else if ("fileName".equals(name)) {
                    current.setFileName(nextTextOrEmpty(parser));
                } else if ("reporterCName".equals(name)) {
                    current.setReporterCName(nextTextOrEmpty(parser));
                } else if ("reportTime".equals(name)) {
                    String time = nextTextOrEmpty(parser);
                    try {
                        current.setReportTime(dateTimeFormat.parse(time).getTime());
                    } catch (Exception e) {
                        try {
                            current.setReportTime(dateFormat.parse(time).getTime());
                        } catch (Exception e1) {
                            current.setReportTime(System.currentTimeMillis());
                        }
                    }
                } else if ("fileType".equals(name)) {
                    current.setFileType(nextTextOrEmpty(parser));
                } else if ("bigFileType".equals(name)) {
                    current.setBigFileType(nextTextOrEmpty(parser));
                } else if ("commonPartId".equals(name)) {
                    current.setCommonPartId(nextTextOrEmpty(parser));
                } else if ("reportNodeId".equals(name)) {
                    current.setReportNodeId(nextTextOrEmpty(parser));
                } else if ("reportyNodeType".equals(name)) {
                    current.setReportyNodeType(nextTextOrEmpty(parser));
                } else if ("endYear".equals(name)) {
                    current.setEndYear(nextTextOrEmpty(parser));
                } else if ("approvalId".equals(name)) {
                    current.setApprovalId(nextTextOrEmpty(parser));
                } else if ("appID".equals(name)) {
                    current.setAppID(nextTextOrEmpty(parser));
                } else if ("pageURL".equals(name)) {
                    current.setPageURL(nextTextOrEmpty(parser));
                } else if ("pagePara".equals(name)) {
                    current.setPagePara(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {
            }
        };
    }
}
