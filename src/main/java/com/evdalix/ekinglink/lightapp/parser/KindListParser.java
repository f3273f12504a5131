/*
 * Parses a kind list reply into MoudleKindBean entries. KindList starts a fresh list, each
 * KindInfo appends a new entry, and the field elements after it fill that entry's public fields.
 */
package com.evdalix.ekinglink.lightapp.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.lightapp.javabean.MoudleKindBean;

import java.util.ArrayList;

public class KindListParser extends XmlListRequest<MoudleKindBean> {

	public KindListParser(SoapRequest request, Context context) {
		super(request, context);
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {

			@Override
			public void onStartElement(String name) {
				// A second KindList replaces the list and discards the earlier entries.
				if("KindList".equals(name)){
					list = new ArrayList<>();
				}else if("KindInfo".equals(name)){
					current = new MoudleKindBean();
					list.add(current);
				}else if("KindID".equals(name)){
					current.KindID = nextTextOrEmpty(parser);
				}else if("KindName".equals(name)){
					current.KindName = nextTextOrEmpty(parser);
				}else if("KindRemark".equals(name)){
					current.KindRemark = nextTextOrEmpty(parser);
				}else if("KindLogoURL".equals(name)){
					current.KindLogoURL = nextTextOrEmpty(parser);
				}else if("KindSort".equals(name)){
					current.KindSort = nextTextOrEmpty(parser);
				}
			}

			@Override
			public void onEndElement(String name) {
			}

		};
	}
}
