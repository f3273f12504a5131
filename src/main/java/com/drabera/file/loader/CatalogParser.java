/*
 * Reads a two-level catalog tree into OrganNode objects kept in the public catalogs list, not the
 * inherited list. The inChildren flag decides whether CatalogInfo and its code, name and count
 * tags go to a top-level node or to a child node. Closing a CatalogInfoChildrenList appends the
 * collected children to the last top-level node.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.drabera.file.javabean.OrganNode;

import java.util.ArrayList;

public class CatalogParser extends XmlListRequest<OrganNode> {

	public ArrayList<OrganNode> catalogs = new ArrayList<OrganNode>();
	public OrganNode currentCatalog;
	
	/**
	 * True between the start and the end of a CatalogInfoChildrenList. It is a single flag, so
	 * only one level of children is tracked.
	 */
	boolean inChildren = false;
	public OrganNode childCatalog;
	public ArrayList<OrganNode> childCatalogs;
	
	public CatalogParser(SoapRequest request, Context context) {
		super(request, context);
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {
			@Override
			public void onStartElement(String name) {
				if (name.equals("CatalogInfo")) {
					if (!inChildren) {
						currentCatalog = new OrganNode();
					} else {
						childCatalog = new OrganNode();
					}
					
					if (!inChildren) {
						catalogs.add(currentCatalog);
					} else {
						childCatalogs.add(childCatalog);
					}
				} else if (name.equals("CatalogInfoChildrenList")){
					inChildren = true;
					childCatalogs = new ArrayList<OrganNode>();
				} else if (name.equals("CatalogCode")) {
					if (!inChildren) {
						currentCatalog.organId = nextTextOrEmpty(parser);
					} else {
						childCatalog.organId = nextTextOrEmpty(parser);
					}
				} else if (name.equals("CatalogName")) {
					if (!inChildren) {
						currentCatalog.organName = nextTextOrEmpty(parser);
					} else {
						childCatalog.organName = nextTextOrEmpty(parser);
					}				
				} else if (name.equals("NewCount")) {
					if (!inChildren) {
						// The NewCount text is stored in organCode.
						currentCatalog.organCode = nextTextOrEmpty(parser);
					} else {
						childCatalog.organCode = nextTextOrEmpty(parser);
					}
				}
			}

			@Override
			public void onEndElement(String name) {
				if (name.equals("CatalogInfoChildrenList")) {
					inChildren = false;
					// For example, CatalogInfo A, CatalogInfoChildrenList, CatalogInfo B,
					// CatalogInfo C and then the end of that list leave A.children holding B and
					// C.
					currentCatalog.children.addAll(childCatalogs);
				}
			}
		};
	}

}
