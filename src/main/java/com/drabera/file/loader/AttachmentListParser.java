/*
 * Turns an attachment-list XML reply into FileAttachmtBean objects. An AttachmentList element
 * starts a new empty list, and each AttachmentInfo element adds a fresh bean to it. The ID, name,
 * type and operate-date elements then fill the bean added last with their text, kept as strings.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.FileAttachmtBean;

import java.util.ArrayList;

public class AttachmentListParser extends XmlListRequest<FileAttachmtBean> {

    public AttachmentListParser(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                // A second AttachmentList element replaces the list and drops the entries already
                // read.
                if ("AttachmentList".equals(name)) {
                    list = new ArrayList<FileAttachmtBean>();
                } else if ("AttachmentInfo".equals(name)) {
                    current = new FileAttachmtBean();
                    list.add(current);
                } else if ("AttachmtID".equals(name)) {
                    // The field tags write to current, so each must follow an AttachmentInfo
                    // start.
                    current.setAttachmtID(nextTextOrEmpty(parser));
                } else if ("AttachmtName".equals(name)) {
                    current.setAttachmtName(nextTextOrEmpty(parser));
                }else if("Type".equals(name)){
                    current.setType(nextTextOrEmpty(parser));
                }else if("OperateDate".equals(name)){
                    current.setOperateDate(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
