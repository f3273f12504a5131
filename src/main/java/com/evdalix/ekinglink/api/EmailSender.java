/*
 * Sends mail and mail invitations through the SendEmail and SendMailInvitation services. Each
 * method turns bare user names into addresses by appending the fixed mail domain and joins them
 * with commas. It then pairs key and value arrays by index into a NetRequest and reports through
 * SendResultCallback. onSuccess fires only when the reply's ErrorCode tag is "0"; onFailure fires
 * for any other reply and for transport events. A null callback is allowed and simply receives
 * nothing.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.javabean.AttachmentInfo;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;

import java.util.List;

public class EmailSender {

    /**
     * onFailure covers both an error reply and a transport event without telling them apart.
     */
    public interface SendResultCallback {
        void onSuccess();
        void onFailure();
    }

    public static void sendEmail(
            Context context,
            String userAccount, String password, String deviceNo,
            String sender, List<String> usernames, List<String> carbonCopy, String title, 
            String content, List<AttachmentInfo> mAttachmentList, final SendResultCallback callback) {
        String from = sender;
        String to = "";
        String cc = "";
        String subject = title;
        String body = content;
        from += "@corp.example";

        StringBuilder toBuilder = new StringBuilder();
        if (usernames != null && usernames.size() > 0) {
            for (String name : usernames) {
                toBuilder.append(name).append("@corp.example,");
            }
        }
        int length = toBuilder.length();
        if (length > 1) {
            to = toBuilder.substring(0, length - 1);
        }
        StringBuilder ccBuilder = new StringBuilder();
        if (carbonCopy != null && carbonCopy.size() > 0) {
            for (String name : carbonCopy) {
                ccBuilder.append(name).append("@corp.example,");
            }
        }
        // Same trailing-comma trim for the copy list; no copy recipients means an empty Cc value.
        int lengthCc = ccBuilder.length();
        if (lengthCc > 1) {
            cc = ccBuilder.substring(0, lengthCc - 1);
        }

        // Attachment XML is wrapped in an AttachmentList element only when at least one attachment
        // exists; otherwise an empty string goes to wrapCdata.
        StringBuilder aBuilder = new StringBuilder();
        if (mAttachmentList != null && mAttachmentList.size() > 0) {
            aBuilder.append("<AttachmentList>");
            for (AttachmentInfo ai : mAttachmentList) {
                aBuilder.append(ai.toXml());
            }
            aBuilder.append("</AttachmentList>");
        }
        String aXml = XmlListRequest.wrapCdata(aBuilder.toString());
        // Keys and values are matched by position, so both arrays must keep the same order and
        // length.
        String[] keys = new String[]{"UserAccount", "Password", "DeviceNo", "FromUser", "ToUser", "Cc", "Subject", "Body", "AttachmentList"};
        String[] values = new String[]{userAccount, password, deviceNo, from, to, cc, subject, body, aXml + ""};
        NetRequest.create("SendEmail").addParams(keys, values).execute(context, false, new MessageListener() { // 邮件发送
            @Override
            public void onMessage(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    String tag = "ErrorCode";
                    String errorCode = DeviceUtils.extractTag(msg, tag);
                    // Success needs a non-empty reply whose ErrorCode is exactly "0"; a missing
                    // tag, another code or an empty reply all fall through to onFailure.
                    if (!TextUtils.isEmpty(errorCode) && errorCode.equals("0")) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onEvent(String name, String type, String error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Same address building as sendEmail, but only the sender and recipients are sent: there is no
     * copy list, subject, body or attachment.
     */
    public static void sendMailInvitation(
            Context context, 
            String userAccount, String password, String deviceNo, 
            String sender, List<String> usernames, final SendResultCallback callback) {
        String from = sender;
        String to = "";
        from += "@corp.example";

        StringBuilder toBuilder = new StringBuilder();
        if (usernames != null && usernames.size() > 0) {
            for (String name : usernames) {
                toBuilder.append(name).append("@corp.example,");
            }
        }
        int length = toBuilder.length();
        if (length > 1) {
            to = toBuilder.substring(0, length - 1);
        }

        String[] keys = new String[]{"UserAccount", "Password", "DeviceNo", "FromUser", "ToUser"};
        String[] values = new String[]{userAccount, password, deviceNo, from, to};
        NetRequest.create("SendMailInvitation").addParams(keys, values).execute(context, false, new MessageListener() { // 邮件邀请
            @Override
            public void onMessage(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    String tag = "ErrorCode";
                    String errorCode = DeviceUtils.extractTag(msg, tag);
                    if (!TextUtils.isEmpty(errorCode) && errorCode.equals("0")) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onEvent(String name, String type, String error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

}
