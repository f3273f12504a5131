/*
 * Fetches unread counts by type. The constructor builds its request with
 * HnaFileApi.getUnreadCountByType for the given type, and the handler maps each PaperInfo element
 * to a FileTypeInfo holding Ftype and Count as text.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.api.HnaFileApi;
import com.drabera.file.javabean.FileTypeInfo;

import java.util.ArrayList;

public class PaperCountParser extends XmlListRequest<FileTypeInfo> {
	
	public PaperCountParser(Context context,  String type) {
		super(HnaFileApi.getUnreadCountByType(context, type), context);
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {
			@Override
			public void onStartElement(String name) {
				// Any exception thrown inside is printed and does not propagate out of
				// onStartElement.
				try {
					if ("PaperInfoList".equals(name)) {
						list = new ArrayList<>();
					} else if ("PaperInfo".equals(name)) {
						current = new FileTypeInfo();
						list.add(current);
					} else if ("Ftype".equals(name)) {
						current.Ftype = nextTextOrEmpty(parser);
					} else if ("Count".equals(name)) {
						current.Count = nextTextOrEmpty(parser);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			@Override
			public void onEndElement(String name) {}
		};
	}

}
