/*
 * Parses Relation elements into KeyValue2 pairs, using the IsOK text as the key and the retMgs
 * text as the value.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.KeyValue2;

import java.util.ArrayList;

public class GetRelationRequest extends XmlListRequest<KeyValue2>{

	public GetRelationRequest(SoapRequest request, Context context) {
		super(request, context);
	}

	@Override
	
	protected ListElementHandler getHandler() {
		return new ListElementHandler(){
			@Override
			public void onEndElement(String tag){

			}

			@Override
			public void onStartElement(String nodeName) {
				if(nodeName.equals("Relation")){
					current = new KeyValue2();
					// The list is created lazily on the first Relation. A response with no
					// Relation tag leaves list as the base class had it.
					if (list == null){
						list = new ArrayList<KeyValue2>();
					}
					list.add(current);
				}else if(nodeName.equals("IsOK")){
					// IsOK and retMgs write to the latest Relation, so a Relation tag must come
					// before them.
					current.setKey(nextTextOrEmpty(parser));
				}else if(nodeName.equals("retMgs")){
					current.setValue(nextTextOrEmpty(parser));
				}
			}
		};
	}
}
