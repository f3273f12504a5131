/*
 * Parses an organisation-and-users XML response into one flat list that mixes DepartmentNode and
 * EvdalixOrgUser objects in document order. Start tags drive everything: a Group, User or
 * HnaColleague tag creates and appends a new object. The field tags that follow fill the most
 * recent object of that kind. The list is typed Object, so callers must check the type of each
 * element.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;

import java.util.ArrayList;

public class GetOrganAndUserRequest extends XmlListRequest<Object> {
	/**
	 * The most recently opened group. Group field tags apply to it until the next Group tag.
	 */
	private DepartmentNode group = null;
	/**
	 * The most recently opened user. User field tags apply to it until the next User or
	 * HnaColleague tag.
	 */
	private EvdalixOrgUser orgUser = null;

	public GetOrganAndUserRequest(Context context) {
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
					// A List tag starts a fresh list and discards any earlier entries, so it must
					// come before any Group or User tag.
					list = new ArrayList<>();
				} else if ("Group".equals(nodeName)) {// 组织架构的信息
					group = new DepartmentNode();
					list.add(group);
				} else if ("GroupID".equals(nodeName)) {
					// GroupID goes to the node id and OrderID to the path.
					group.setNodeId(nextTextOrEmpty(parser));
				} else if ("GroupName".equals(nodeName)) {
					// Group fields need an earlier Group tag, because group starts null. After two
					// Group tags, the fields go to the second one.
					group.setTitle(nextTextOrEmpty(parser));
				} else if ("OrderID".equals(nodeName)) {
					group.setPath(nextTextOrEmpty(parser));
				} else if ("HnaColleague".equals(nodeName)
						|| "User".equals(nodeName)) {// 企业通讯录联系人的信息
					// HnaColleague and User are handled the same way. Each one creates a new user
					// and appends it after everything already read, which keeps document order.
					orgUser = new EvdalixOrgUser();
					list.add(orgUser);
				} else if ("UserID".equals(nodeName)) {
					// Each user field writes only to the latest user. A tag repeated inside one
					// user keeps the last text.
					orgUser.setUserID(nextTextOrEmpty(parser));
				} else if ("UserAccount".equals(nodeName)) {
					orgUser.setUserAccount(nextTextOrEmpty(parser));
				} else if ("UserName".equals(nodeName)) {
					orgUser.setUserName(nextTextOrEmpty(parser));
				} else if ("OrgName".equals(nodeName)) {
					// OrgName fills company, and OrgFullName fills companyFullName.
					orgUser.setCompany(nextTextOrEmpty(parser));
				} else if ("OrgFullName".equals(nodeName)) {
					orgUser.setCompanyFullName(nextTextOrEmpty(parser));
				} else if ("PositionID".equals(nodeName)) {
					orgUser.setPositionID(nextTextOrEmpty(parser));
				} else if ("FaceUrl".equals(nodeName)) {
					orgUser.setFaceUrl(nextTextOrEmpty(parser));
				} else if ("PositionName".equals(nodeName)) {
					orgUser.setPositionName(nextTextOrEmpty(parser));
				} else if ("Email".equals(nodeName)) {
					orgUser.setEmail(nextTextOrEmpty(parser));
				} else if ("Phone".equals(nodeName)) {
					orgUser.setPhone(nextTextOrEmpty(parser));
				} else if ("Mobile".equals(nodeName)) {
					orgUser.setMobile(nextTextOrEmpty(parser));
				} else if ("IsMainJob".equals(nodeName)) {
					orgUser.setIsMainJob(nextTextOrEmpty(parser));
				} else if ("Level".equals(nodeName)) {
					// Unknown tags are skipped without reading their text.
					orgUser.setLevel(nextTextOrEmpty(parser));
				}
			}
		};
	}
}
