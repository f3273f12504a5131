/*
 * Reads one stream reply into a FileInfoBean through its generic setters, with every value kept as
 * a string. BlockStream text goes to id, BlockStreamLength to name, BlockIndex to code,
 * BlockAmount to time, FileLength to url and Format to remark.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.FileInfoBean;

import java.util.ArrayList;

public class StreamParser extends XmlListRequest<FileInfoBean> {

    public StreamParser(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("Stream".equals(name)) {
                    // Each Stream element replaces the list with this one bean, so the result
                    // holds one entry, taken from the last Stream seen. The field tags must follow
                    // it.
                    list = new ArrayList<FileInfoBean>();
                    current = new FileInfoBean();
                    list.add(current);
                } else if ("BlockStream".equals(name)) {
                    // The block payload is kept as the text read, with no decoding here.
                    current.setId(nextTextOrEmpty(parser));
                } else if ("BlockStreamLength".equals(name)) {
                    current.setName(nextTextOrEmpty(parser));
                }else if("BlockIndex".equals(name)){
                    current.setCode(nextTextOrEmpty(parser));
                }else if("BlockAmount".equals(name)){
                    current.setTime(nextTextOrEmpty(parser));
                }else if("FileLength".equals(name)){
                    current.setUrl(nextTextOrEmpty(parser));
                }else if("Format".equals(name)){
                    current.setRemark(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
