/*
 * Turns a JSON string from the chat server into the matching ChatUserData subtype. parse tries
 * four routes in order: a switch on the "ServerPush" code, a revoke check on "USERDATA_TYPEKEY", a
 * class-name check in parseUserData, and finally a plain "TextContent" field. Input that is not
 * valid JSON becomes a TextMessage that carries the whole raw string. Empty input, or JSON that
 * matches no route, yields null.
 */
package com.im.message;

import android.text.TextUtils;

import com.im.javabean.message.AppNoticePushData;
import com.im.javabean.message.CalendarPushData;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatPubUserData;
import com.im.javabean.message.ChatRevokeData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.GroupAdminPush;
import com.im.javabean.message.GroupJoinPush;
import com.im.javabean.message.MeetingPush;
import com.im.javabean.message.PushCommand;
import com.im.javabean.message.ShortUrlPush;
import com.im.javabean.message.TextMessage;
import com.im.javabean.message.TextPushData;
import com.im.javabean.message.UserInfoMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:解析聊天服务器发送过来的自定义格式的消息体的内容
 * <p/>
 */

public class MessageParser {

    /**
     * Both null and "" return null here, before any JSON parsing is tried.
     */
    public static ChatUserData parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {

            JSONObject json = new JSONObject(jsonStr);

            if (json.has("ServerPush")) {
                String serverPush = json.getString("ServerPush");

                // A ServerPush code not listed here leaves the switch without returning, so the
                // message still goes through the revoke, class-name and TextContent checks below.
                switch (serverPush) {
                    case "6":// 文件的自定义消息体
                        return new ChatAttachmentData(jsonStr);
                    case "8"://公众号
                        return ChatPubUserData.fromJson(jsonStr);

                    case "9"://日程消息
                        return new CalendarPushData(jsonStr);

                    case "10"://群直播消息
                    case "24"://群推送
                        return new PushCommand(jsonStr);

                    case "11": // 文本消息
                        return new TextPushData(jsonStr);

                    case "12": // 短链接
                        return new ShortUrlPush(jsonStr);

                    case "18": // 邀请消息
                        return new MeetingPush(jsonStr);
                    case "13":
                        return new UserInfoMessage(
                                jsonStr);
                    case "17":
                        return new AppNoticePushData(jsonStr);
                    case "19":
                        return new GroupJoinPush(
                                jsonStr);
                    case "20":
                        return new GroupAdminPush(jsonStr);
                    case "7":
                        return new CollectionItem(jsonStr);
                }
            }

            // The revoke check runs before parseUserData, so JSON that marks itself as
            // ChatRevokeUserData is a revoke even if it also carries an AttachmentID.
            ChatUserData revoke = parseRevokeData(jsonStr);
            if (revoke != null) return revoke;

            ChatUserData userData = parseUserData(jsonStr);
            if (userData != null) return userData;

            // Only the TextContent value is wrapped, so {"TextContent":"hi"} gives
            // TextMessage("hi"), unlike the catch branch, which keeps the whole string.
            if (json.has("TextContent")) {
                return new TextMessage(json.getString("TextContent"));
            }

        } catch (JSONException e) {
            // Plain text such as hello is not valid JSON and becomes TextMessage("hello").
            return new TextMessage(jsonStr);
        }

        return null;
    }

    /**
     * A missing USERDATA_TYPEKEY makes getString throw, which is caught and gives null. The match
     * is exact and case-sensitive.
     */
    private static ChatUserData parseRevokeData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) return null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String type = json.getString("USERDATA_TYPEKEY");
            if (!TextUtils.isEmpty(type) && type.equals("ChatRevokeUserData")) {
                return new ChatRevokeData(jsonStr);
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * ClassSimpleName must be present and non-empty. Only then is a non-null AttachmentID enough
     * to make an attachment. isNull is true for both an absent key and a JSON null.
     */
    public static ChatUserData parseUserData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) return null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String simpleName = json.getString("ClassSimpleName");
            if (TextUtils.isEmpty(simpleName)) return null;
            if (simpleName.equals(ChatAttachmentData.class.getSimpleName())
                    || simpleName.equals("ChatAttachMentUserData")
                    || !json.isNull("AttachmentID")) {
                return new ChatAttachmentData(jsonStr);
            }
            if (simpleName.equals("ChatSCJUserData")) {//收藏夹消息
                return new CollectionItem(jsonStr);
            }


        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The data argument must be non-null, because the result comes straight from its toLocalJson.
     */
    public static String getText(ChatUserData data) {
        return data.toLocalJson();
    }
}
