/*
 * Serializable holder for a server reply; every field is a public String, so flags such as IsAddOK
 * and IsVerified arrive as text rather than booleans.
 */
package com.evdalix.ekinglink.javabean;

import java.io.Serializable;

/**
 * 反馈信息
 *
 * */
public class FeedbackResult implements Serializable{

	private static final long serialVersionUID = 1L;
	/**头像地址	*/
	public String HeadImgUrl;
	/**是否添加成功	*/
	public String IsAddOK;
	public String BackgroundUrl;
	public String RtMsg;
	/**是否认证	*/
	public String IsVerified;

	public String TaskID;

	public String FeedbackID;

	public String ID;

	public String ResultID;

	public String ReplyID;

}
