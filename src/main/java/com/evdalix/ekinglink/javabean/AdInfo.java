package com.evdalix.ekinglink.javabean;

import java.io.Serializable;

/**
 * 广告信息
 * 
 * 
 */
public class AdInfo implements Serializable {
	/**
	 * Kept fixed so that previously serialized instances still read back while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String AdId;
//	AdId 广告ID
	public String AdName;
//	AdName  广告名称
	public String CreateTime;
//	CreateTime  创建时间
	public String CreateAccount;
//	CreateAccount  创建人账号 
	public String AdImg;
//	AdImg  广告图片
	public String AdDesc;
//	AdDesc  广告描述
	public String AdURL;
//	AdURL  广告URL
	public String UpdateTime;
//	UpdateTime  更新时间
	public String Extend1;
//	Extend1  扩展字段一
}
