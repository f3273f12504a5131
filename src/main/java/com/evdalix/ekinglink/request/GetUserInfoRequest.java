/*
 * Parses the login user-info response into one LoginUserInfo that is created in the constructor.
 * Every recognised tag writes into that same object, however many UserInfo elements appear. Tag
 * names are matched ignoring case, except IsOpenLocation, which must match exactly. All values are
 * stored as text, except IsOpenLocation, which becomes a boolean.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.LoginUserInfo;

public class GetUserInfoRequest extends XmlListRequest<LoginUserInfo> {

	public GetUserInfoRequest(SoapRequest request, Context context) {
		super(request, context);
		// Creating current up front lets field tags be stored without a wrapper tag. This parser
		// never fills the base class's list.
		current = new LoginUserInfo();
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {

			@Override
			public void onEndElement(String tag) {

			}

			@Override
			public void onStartElement(String nodeName) {
				if (nodeName.equalsIgnoreCase("ErrorCode")) {
					// Because the match ignores case, "errorcode" also matches. The error fields
					// are stored in the same object as the user data.
					current.setErrorCode(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("ErrorMsg")) {
					current.setErrorMsg(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("UserInfo")) {

				} else if (nodeName.equalsIgnoreCase("UserID")) {
					// UserInfo is matched but ignored: its text is not read and no new object is
					// created, so later fields keep writing into the one instance.
					current.setUserID(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("UserEname")) {
					current.setUserEname(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("UserCname")) {
					current.setUserCname(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("PostID")) {
					current.setPostID(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("Position")) {
					current.setPosition(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("Level")) {
					current.setLevel(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("OrganID")) {
					current.setOrganID(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("OrganName")) {
					current.setOrganName(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("OrganOrder")) {
					current.setOrganOrder(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("Sex")) {
					current.setSex(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("Sig")) {
					// Sig, Key, SHA1key, PasswordKey, QyyToken, UserAccountKey and AndroidSignMd5
					// are stored exactly as received, as strings.
					current.setSig(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("Key")) {
					current.setKey(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("SHA1key")) {
					current.setSHA1key(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("PasswordKey")) {
					current.setPasswordKey(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("QyyToken")) {
					current.setQyyToken(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("UserAccountKey")) {
					current.setUserAccountKey(nextTextOrEmpty(parser));
				} else if (nodeName.equalsIgnoreCase("AndroidSignMd5")) {
					current.setAndroidSignMd5(nextTextOrEmpty(parser));
				} else if (nodeName.equals("IsOpenLocation")) {
					// Boolean.valueOf gives true only for the text "true" in any letter case.
					// Empty or any other text gives false; for example, "1" gives false.
					current.setForceLocation(
							Boolean.valueOf(nextTextOrEmpty(parser)));
				}
			}
		};
	}

}
