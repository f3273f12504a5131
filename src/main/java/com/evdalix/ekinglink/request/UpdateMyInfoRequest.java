package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.UserRequestFactory;

/**
 * Changes the user's mobile, phone and e-mail (ChangeMyUserInfo). Reply RetData{IsOK, RtMsg},
 * read as by PraiseRequest: getResult().IsAddOK is "true" on success.
 */
public class UpdateMyInfoRequest extends PraiseRequest {

    public UpdateMyInfoRequest(Context context, String userAccount, String mobile, String phone, String email) {
        super(UserRequestFactory.changeUserInfo(context, userAccount, mobile, phone, email), context);
    }
}
