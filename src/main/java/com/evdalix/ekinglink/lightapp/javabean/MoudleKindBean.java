/*
 * Serializable record of a module kind: id, name, logo URL, sort value and remark, all public
 * strings.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import java.io.Serializable;

public class MoudleKindBean implements Serializable{

	private static final long serialVersionUID = 1L;

    public String KindID;

    public String KindName;

    public String KindLogoURL;

    public String KindSort;

    public String KindRemark;
}
