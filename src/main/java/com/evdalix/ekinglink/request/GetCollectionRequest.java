/*
 * Parses an XML response into an error code and a single id string, both kept in fields and read
 * through the getters. The handler adds no entries to the base class's list.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;

public class GetCollectionRequest extends XmlListRequest<String> {
	private String errorCode;
	private String collectionId;

	public GetCollectionRequest(SoapRequest request, Context context) {
		super(request, context);
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {

			@Override
			public void onEndElement(String tag) {
			}

			@Override
			public void onStartElement(String nodeName) {
				if ("ErrorCode".equals(nodeName)) {
					errorCode = nextTextOrEmpty(parser);
				} else if ("Url".equals(nodeName) || "Message".equals(nodeName)
						|| "CollectionID".equals(nodeName)) {
					collectionId = nextTextOrEmpty(parser);
				} else if ("collectionInfoID".equals(nodeName)) {
					collectionId = nextTextOrEmpty(parser);
				}
			}
		};
	}

	/**
	 * Null until a parsed response contains an ErrorCode tag.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public String getCollectionId() {
		return collectionId;
	}

}
