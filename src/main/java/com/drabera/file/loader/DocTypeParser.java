/*
 * Parses a document-type reply into FileOrgInfo objects. DocGetTypeList begins a new empty list,
 * and each GetTypeInfo appends a fresh FileOrgInfo to it. The type, type-name and organ elements
 * that follow write their text into that latest object; any other element name is ignored.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.FileOrgInfo;

import java.util.ArrayList;

public class DocTypeParser extends XmlListRequest<FileOrgInfo> {

    public DocTypeParser(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                switch (name){
                    case "DocGetTypeList":
                        // A repeated DocGetTypeList replaces the list, so only the objects read
                        // after the last one remain.
                        list = new ArrayList<FileOrgInfo>();
                        break;
                    case "GetTypeInfo":
                        current = new FileOrgInfo();
                        list.add(current);
                        break;
                    // These cases write to current, so they rely on a GetTypeInfo start having
                    // come earlier in the reply.
                    case "GetType":
                        current.setOrgType(nextTextOrEmpty(parser));
                        break;
                    case "GetTypeName":
                        current.setOrgTypeName(nextTextOrEmpty(parser));
                        break;
                    case "OrganID":
                        current.setOrgId(nextTextOrEmpty(parser));
                        break;
                    case "OrganGroupID":
                        current.setOrganGroupID(nextTextOrEmpty(parser));
                        break;
                    case "OrganName":
                        current.setOrganName(nextTextOrEmpty(parser));
                        break;
                    case "ShortOrganName":
                        current.setShortOrganName(nextTextOrEmpty(parser));
                        break;
                    case "IsStatic":
                        // IsStatic is kept as the raw text and is not parsed to a boolean.
                        current.setIsStatic(nextTextOrEmpty(parser));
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
