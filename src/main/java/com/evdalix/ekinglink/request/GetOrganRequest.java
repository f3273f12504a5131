/*
 * Parses an organisation list response into DepartmentNode items, one per OrganInfo tag, stored in
 * the base class's list. The List tag creates the list and must come before any OrganInfo tag.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.DepartmentNode;

import java.util.ArrayList;

public class GetOrganRequest extends XmlListRequest<DepartmentNode> {

	public GetOrganRequest(Context context) {
		super(new SoapRequest(), context);
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {

			@Override
			public void onEndElement(String tag) {

			}

			@Override
			public void onStartElement(String nodeName) {
				if ("List".equals(nodeName)) {
					list = new ArrayList<DepartmentNode>();
				} else if ("OrganInfo".equals(nodeName)) {
					// current is shared base-class state and points at the node just appended.
					// OrganID, OrganName and OrderID therefore need an earlier OrganInfo tag.
					current = new DepartmentNode();
					list.add(current);
				} else if ("OrganID".equals(nodeName)) {
					// OrganID goes to the node id and OrderID to the path, the same mapping used
					// for groups.
					current.setNodeId(nextTextOrEmpty(parser));
				} else if ("OrganName".equals(nodeName)) {
					current.setTitle(nextTextOrEmpty(parser));
				} else if ("OrderID".equals(nodeName)) {
					current.setPath(nextTextOrEmpty(parser));
				}
			}
		};
	}
}
