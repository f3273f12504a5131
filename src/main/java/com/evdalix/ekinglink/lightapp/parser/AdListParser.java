/*
 * Parses an ad list reply into AdInfo entries. A list element starts a fresh list, each ADInfo
 * element appends a new entry, and the field elements that follow fill that entry from their text.
 */
package com.evdalix.ekinglink.lightapp.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.AdInfo;

import java.util.ArrayList;

public class AdListParser extends XmlListRequest<AdInfo> {

	public AdListParser(SoapRequest request, Context context) {
		super(request, context);
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {

			@Override
			public void onStartElement(String name) {
				// Either root name replaces the list, so only entries after the last list element
				// are kept.
				if ("ADList".equals(name) || "DocumentElement".equals(name)) {
					list = new ArrayList<>();
				} else if ("ADInfo".equals(name)) {
					current = new AdInfo();
					list.add(current);
				} else if ("AdId".equals(name)) {
					current.AdId = nextTextOrEmpty(parser);
				} else if ("AdName".equals(name)) {
					current.AdName = nextTextOrEmpty(parser);
				} else if ("AdImg".equals(name)) {
					current.AdImg = nextTextOrEmpty(parser);
				} else if ("AdDesc".equals(name)) {
					current.AdDesc = nextTextOrEmpty(parser);
				} else if ("AdURL".equals(name)) {
					current.AdURL = nextTextOrEmpty(parser);
				} else if ("CreateTime".equals(name)) {
					current.CreateTime = nextTextOrEmpty(parser);
				} else if ("UpdateTime".equals(name)) {
					current.UpdateTime = nextTextOrEmpty(parser);
				} else if ("CreateAccount".equals(name)) {
					current.CreateAccount = nextTextOrEmpty(parser);
				} else if ("Extend1".equals(name)) {
					current.Extend1 = nextTextOrEmpty(parser);
				}

			}

			// Nothing needs finishing at element end, since entries are added when they start.
			@Override
			public void onEndElement(String name) {
			}

		};
	}
}
