/*
 * Requests the child groups of a given group and parses the reply into DepartmentNode entries.
 * GroupList creates the list, each Group appends a node, and the following fields fill the latest
 * node through current.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.DepartmentNode;

import java.util.ArrayList;

public class GroupListRequest extends XmlListRequest<DepartmentNode> {

    public GroupListRequest(Context context, String groupId) {
        // The request is built by UserRequestFactory from groupId, with the false flag passed
        // through as is, instead of being supplied by the caller.
        super(UserRequestFactory.getChildGroupList(context, groupId, false), context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                // Group appends to list, so GroupList must open before any Group.
                if ("GroupList".equals(name)) {
                    list = new ArrayList<>();
                } else if ("Group".equals(name)) {
                    current = new DepartmentNode();
                    list.add(current);
                } else if ("GroupID".equals(name)) {
                    // Fields are remapped: GroupID goes to the node id, OrderID to the path, and
                    // ChildCount to the child count, with 0 as the fallback.
                    current.setNodeId(nextTextOrEmpty(parser));
                } else if ("GroupName".equals(name)) {
                    // GroupName becomes the node title.
                    current.setTitle(nextTextOrEmpty(parser));
                } else if ("OrderID".equals(name)) {
                    current.setPath(nextTextOrEmpty(parser));
                } else if ("ChildCount".equals(name)) {
                    current.setChildCount(nextIntOr(parser, 0));
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
