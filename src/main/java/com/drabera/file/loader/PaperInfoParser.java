/*
 * Parses a paged paper list into FileInfo objects. PaperInfoList starts a new list, and TotalCount
 * is kept in a field. Each PaperInfo appends a FileInfo tagged with the constructor's type, and
 * the tags after it fill that object. PostTimeOriginal is the only value converted, to epoch
 * milliseconds; the rest stay text.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.FileInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 文件列表
 */
public class PaperInfoParser extends XmlListRequest<FileInfo> {

    /**
     * The raw TotalCount text. Each TotalCount element overwrites it, and it is kept apart from
     * the list size.
     */
    private String totalCount;
    /**
     * Copied into every FileInfo this parser creates.
     */
    private String type;

    public PaperInfoParser(SoapRequest request, Context context, String type) {
        super(request, context);
        this.type = type;
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                switch (name){
                    case "PaperInfoList":
                        list = new ArrayList<>();
                        break;
                    case "TotalCount":
                        totalCount = nextTextOrEmpty(parser);
                        break;
                    case "PaperInfo":
                        current = new FileInfo();
                        // The type is set when the object is created, so it is present even if a
                        // paper has no other tags.
                        current.setType(type);
                        list.add(current);
                        break;
                    case "PaperId":
                        //文件id
                        current.setPaperId(nextTextOrEmpty(parser));
                        break;
                    case "DocTypeID":
                        //公文类型标识
                        current.setCatalogCode(nextTextOrEmpty(parser));
                        break;
                    // OrganName is stored as the catalog name, just as DocTypeID is stored as the
                    // catalog code.
                    case "OrganName":
                        //公文类型名称
                        current.setCatalogName(nextTextOrEmpty(parser));
                        break;
                    case "ShortOrganName":
                        //简称
                        current.setShortOrganName(nextTextOrEmpty(parser));
                        break;
                    case "Title":
                        //公文标题
                        current.setTitle(nextTextOrEmpty(parser));
                        break;
                    case "ClickCount":
                        //单击数
                        current.setClickCount(nextTextOrEmpty(parser));
                        break;
                    case "PostTime":
                        //发布时间
                        current.setPostTime(nextTextOrEmpty(parser));
                        break;
                    case "IsRead":
                        //是否已读
                        current.setIsRead(nextTextOrEmpty(parser));
                        break;
                    case "IsAbolish":
                        //是否有效
                        current.setIsAbolish(nextTextOrEmpty(parser));
                        break;
                    case "PostTimeOriginal":
                        //发布时间
                        String timeString = nextTextOrEmpty(parser);
                        // Date(String) reads the text with the legacy Date.parse rules in the
                        // device time zone. It throws IllegalArgumentException on text it cannot
                        // read, and nothing in this case catches it.
                        Date date = new Date(timeString);
                        // getTime gives milliseconds since the epoch, the long that
                        // setPostTimeOriginal takes.
                        current.setPostTimeOriginal(date.getTime());
                        break;
                    case "Resid":
                        //公文类型id
                        current.setResid(nextTextOrEmpty(parser));
                        break;
                    default:break;
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
