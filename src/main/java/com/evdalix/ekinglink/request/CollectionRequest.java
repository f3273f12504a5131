/*
 * Parses a collection reply into CollectionItem entries. It also keeps the reply's ErrorCode text
 * apart from the items. Each CollectionInfo appends a new item, and the child elements that follow
 * fill it through current. Callers read getErrorCode after parsing to see the reply code.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.im.javabean.message.CollectionItem;

import java.util.ArrayList;

public class CollectionRequest extends XmlListRequest<CollectionItem> {
    /**
     * Holds "1" until an ErrorCode element is read. After that it holds the raw text of the last
     * ErrorCode seen.
     */
    private String errorCode = "1";

    public CollectionRequest(SoapRequest soapRequest, Context context) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("ErrorCode".equals(name)) {
                    errorCode = nextTextOrEmpty(parser);
                } else if ("CollectionInfo".equals(name)) {
                    current = new CollectionItem();
                    // The list is created lazily on the first CollectionInfo, so later items add
                    // to it. A reply with no CollectionInfo leaves list as it was.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(current);

                } else if ("ID".equals(name)) {
                    current.setId(nextTextOrEmpty(parser));

                } else if ("Account".equals(name)) {
                    current.setAccount(nextTextOrEmpty(parser));

                } else if ("CollectionFromName".equals(name)) {
                    current.setCollectionFromName(nextTextOrEmpty(parser));

                } else if ("CollectionFormID".equals(name)) {
                    // The element name reads CollectionFormID, while the setter is
                    // setCollectionFormId; both names must be kept as they are.
                    current.setCollectionFormId(nextTextOrEmpty(parser));

                } else if ("FirstClass".equals(name)) {
                    current.setFirstClass(nextTextOrEmpty(parser));

                } else if ("SecondClass".equals(name)) {
                    current.setSecondClass(nextTextOrEmpty(parser));

                } else if ("CollectionTime".equals(name)) {
                    current.setCollectionTime(nextTextOrEmpty(parser));

                } else if ("Title".equals(name)) {
                    current.setTitle(nextTextOrEmpty(parser));

                } else if ("Content".equals(name)) {
                    // The Content text is stored through setContentJson without being parsed here.
                    current.setContentJson(nextTextOrEmpty(parser));

                }

            }

            @Override
            public void onEndElement(String name) {


            }

        };
    }

    /**
     * Returns the default "1" unless the reply held an ErrorCode element.
     */
    public String getErrorCode() {
        return errorCode;
    }
}
