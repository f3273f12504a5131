/*
 * Turns a notice-count reply into a single OrganNode. Its organCode holds the NewFileCount text,
 * and its name is a fixed label picked by the noticeType passed to the constructor.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.OrganNode;

import java.util.ArrayList;

public class NoticeCountParser extends XmlListRequest<OrganNode> {
	
	private int noticeType;

	public NoticeCountParser(SoapRequest request, Context context, int noticeType) {
		super(request, context);
		this.noticeType = noticeType;
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {
			@Override
			public void onStartElement(String name) {
				// Either count element starts a fresh one-item list, and NewFileCount must come
				// after it.
				if (name.equals("NoticeHnaPaperCount") || name.equals("TodayHnaPaperCount")) {
					current = new OrganNode();
					list = new ArrayList<>();
					list.add(current);
				} else if (name.equals("NewFileCount")) {
					current.organCode = nextTextOrEmpty(parser);
					// 1 为机构通告，其余为今日资讯
					if (noticeType == 1) {
						current.organName = "机构通告";
					} else {
						current.organName = "今日资讯";
					}
					// type and organId are constants. For example, noticeType 2 gives type
					// "Organ", an empty organId and the second label.
					current.type = "Organ";
					current.organId = "";
				}
			}

			@Override
			public void onEndElement(String name) {
				
			}
		};
	}
}
