/*
 * Reads a file-property reply into one FileBaseBean, using its generic string fields to hold the
 * values. BlockNum goes in id, BlockSize in name, FileSize in code, FileFormat in url, Guid in
 * type and PaperId in remark.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.FileBaseBean;

import java.util.ArrayList;

public class FilePropertyParser extends XmlListRequest<FileBaseBean> {

    public FilePropertyParser(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("FileProperty".equals(name)) {
                    // Each FileProperty element starts a new list that holds only this bean, so
                    // the result has one entry, taken from the last FileProperty seen.
                    list = new ArrayList<FileBaseBean>();
                    current = new FileBaseBean();
                    list.add(current);
                } else if ("BlockNum".equals(name)) {
                    // Text is stored as read, with no number parsing, so BlockNum and the sizes
                    // stay strings.
                    current.id = nextTextOrEmpty(parser);
                } else if ("BlockSize".equals(name)) {
                    current.name = nextTextOrEmpty(parser);
                }else if("FileSize".equals(name)){
                    current.code = nextTextOrEmpty(parser);
                }else if("FileFormat".equals(name)){
                    current.url = nextTextOrEmpty(parser);
                }else if("Guid".equals(name)){
                    current.type = nextTextOrEmpty(parser);
                }else if("PaperId".equals(name)){
                    current.remark = nextTextOrEmpty(parser);
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
