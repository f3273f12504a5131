/*
 * Builds a list of OrganGroup objects, each holding an organs list of OrganInfo, from an
 * organ-group reply. The handler keeps two cursors: current for the group being read and
 * currentOrgan for the organ being read. Group tags write to the group and organ tags write to the
 * latest organ. The nesting order matters: OrganGroup comes first, then its name and ID, then
 * OrganList, then each OrganInfo with its own fields.
 */
package com.drabera.file.loader;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.OrganGroup;
import com.drabera.file.javabean.OrganInfo;

import java.util.ArrayList;

public class OrganGroupParser extends XmlListRequest<OrganGroup> {

    /**
     * The latest OrganInfo started; organ-level tags write here.
     */
    private OrganInfo currentOrgan;

    public OrganGroupParser(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                switch (name) {
                    case "OrganGroupList":
                        list = new ArrayList<>();
                        break;
                    case "OrganGroup":
                        current = new OrganGroup();
                        list.add(current);
                        break;
                    case "OrganGroupName":
                        current.name = nextTextOrEmpty(parser);
                        break;
                    case "OrganGroupID":
                        current.id = nextTextOrEmpty(parser);
                        break;
                    case "OrganList":
                        // organs is created only here, so an OrganInfo that adds to it needs an
                        // earlier OrganList start in the same group.
                        current.organs = new ArrayList<>();
                        break;
                    case "OrganInfo":
                        currentOrgan = new OrganInfo();
                        // -1 is the sort number kept when SortNo is absent, empty or not an
                        // integer.
                        currentOrgan.setSortNo(-1);
                        // TagID gets the OrganGroupID text, held in id, and TagName gets the
                        // OrganGroupName text. Both are copied at this point, so those tags must
                        // come before the organs.
                        currentOrgan.setTagID(current.id);
                        currentOrgan.setTagName(current.name);
                        // The organ joins the group's list at once, before its own fields are
                        // read, so the later tags fill it in place.
                        current.organs.add(currentOrgan);
                        break;
                    case "OrganID":
                        currentOrgan.setOrganID(nextTextOrEmpty(parser));
                        break;
                    case "OrganName":
                        currentOrgan.setOrganName(nextTextOrEmpty(parser));
                        break;
                    case "ShortOrganName":
                        currentOrgan.setShortOrganName(nextTextOrEmpty(parser));
                        break;
                    case "IsAttent":
                        try {
                            String isAttentStr = nextTextOrEmpty(parser);
                            if (!TextUtils.isEmpty(isAttentStr)) {
                                // Empty text leaves the flag as it was. Otherwise
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case, so "1" or "yes" give false. Any exception raised here also
                                // gives false.
                                currentOrgan.setAttent(Boolean.parseBoolean(isAttentStr));
                            }
                        } catch (Exception ex) {
                            currentOrgan.setAttent(false);
                        }
                        break;
                    case "IsStatic":
                        try {
                            String isStaticStr = nextTextOrEmpty(parser);
                            if (!TextUtils.isEmpty(isStaticStr)) {
                                currentOrgan.setStatic(Boolean.parseBoolean(isStaticStr));
                            }
                        } catch (Exception ex) {
                            currentOrgan.setStatic(false);
                        }
                        break;
                    case "SortNo":
                        try {
                            String sortNoStr = nextTextOrEmpty(parser);
                            if (!TextUtils.isEmpty(sortNoStr)) {
                                // For example, "12" gives 12, while "abc" throws
                                // NumberFormatException and falls back to -1. Only that exception
                                // is caught here, unlike in the two flags above.
                                currentOrgan.setSortNo(Integer.parseInt(sortNoStr));
                            }
                        } catch (NumberFormatException e) {
                            currentOrgan.setSortNo(-1);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
