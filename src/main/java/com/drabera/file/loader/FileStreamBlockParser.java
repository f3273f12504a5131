/*
 * Reads one file-stream block reply into a FileSummary, with every value kept as a string. PaperId
 * goes in id, BlockIndex in name, BlockSize in code, the FileStream text in type and HashKey in
 * remark.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.FileSummary;

import java.util.ArrayList;

public class FileStreamBlockParser extends XmlListRequest<FileSummary> {

    private String key;


    public FileStreamBlockParser(SoapRequest request, Context context, int key) {
        super(request, context);
        // The int key is kept as its decimal text, so 7 becomes "7".
        this.key = ""+key;
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("FileStreamBlock".equals(name)) {
                    // A FileStreamBlock element replaces the list with one new FileSummary. The
                    // later field tags fill that object, so they must follow it.
                    list = new ArrayList<FileSummary>();
                    current = new FileSummary();
                    list.add(current);
                } else if ("PaperId".equals(name)) {
                    current.id = nextTextOrEmpty(parser);
                } else if ("BlockIndex".equals(name)) {
                    current.name = nextTextOrEmpty(parser);
                }else if("BlockSize".equals(name)){
                    current.code = nextTextOrEmpty(parser);
                }else if("FileStream".equals(name)){
                    current.type = nextTextOrEmpty(parser);
                }else if("HashKey".equals(name)){
                    current.remark = nextTextOrEmpty(parser);
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
