/*
 * Chooses the chat row layout for an ImMessage. Most types come as a send or receive variant,
 * depending on whether the sender id equals the current user's account. getViewType tests in a
 * fixed order: system and custom notice codes first, then the class of the attached ChatUserData,
 * then the class of the ChatAddInfo body, and finally falls back to a text row.
 */
package com.evdalix.ekinglink.adapter;

import android.util.Log;

import com.evdalix.ekinglink.util.UserSession;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.RichLinkMessage;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.addinfo.VoiceFileMessage;
import com.im.javabean.message.AppNoticePushData;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatPubUserData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.PushBean;
import com.im.javabean.message.TextPushData;
import com.im.javabean.message.UserInfoMessage;
import com.im.cache.MessageType;

public enum ChatMsgViewType {

    CHAT_TEXT_SEND, CHAT_TEXT_RECEIVE,          //文本消息
    CHAT_IMAGE_SEND, CHAT_IMAGE_RECEIVE,            //图片消息
    CHAT_VOICE_SEND, CHAT_VOICE_RECEIVE,            //语音消息
    CHAT_LINK_SEND, CHAT_LINK_RECEIVE,              //链接消息
    CHAT_APPSHARE_SEND, CHAT_APPSHARE_RECEIVE,

    CHAT_BURN_TEXT_SEND, CHAT_BURN_TEXT_RECEIVE,          //阅后即焚文本消息
    CHAT_BURN_IMAGE_SEND, CHAT_BURN_IMAGE_RECEIVE,            //阅后即焚图片消息
    CHAT_BURN_VOICE_SEND, CHAT_BURN_VOICE_RECEIVE,            //阅后即焚语音消息

    CHAT_FILE_RECV_RECEIVE, CHAT_FILE_RECV_SEND,        //文件消息
    CHAT_ZJGKPT,

    SYSTEMNOTIFY,                               //系统推送消息
    SCJMSG_SEND,SCJMSG_RECEIVE,

    //名片消息
    USERCARD_SEND,USERCARD_RECEIVE,
    //公共号
    PUBLIC_NUMBER_MEDIA_SEND, PUBLIC_NUMBER_MEDIA_RECEIVE,  //图文
    PUBLIC_NUMBER_CARD_SEND, PUBLIC_NUMBER_CARD_RECEIVE,    //多媒体

    CUSTOMNOTEMSG,   //自定义消息推送

    /**
     * This must stay the last constant, because its ordinal equals the number of view types
     * declared above it.
     */
    COUNT;

    /**
     * Precondition: getFromId must return non-null, since equals is called on it before any other
     * test.
     */
    public static ChatMsgViewType getViewType(ImMessage imMessage) {
        String receiverAccount = UserSession.getCurrentUserAccount();
        String senderAccount = imMessage.getFromId();
        // isSend is computed before any branch, but the notice types, PushBean and CHAT_ZJGKPT
        // ignore it.
        boolean isSend = senderAccount.equals(receiverAccount);
        if (imMessage.getMsgType() == MessageType.SYSTEMNOTIFY.getCode()) {
            return SYSTEMNOTIFY;
        }
        if(imMessage.getMsgType() == MessageType.CUSTOMNOTIFYMSG.getCode()){
            return CUSTOMNOTEMSG;
        }

        // User data takes priority over the message body. A message carrying both a
        // UserInfoMessage and a TextMessageBody becomes a card row, not a text row.
        if (imMessage.getChatUserData() != null) {      // 高优先展示 图文消息 名片消息
            ChatUserData chatUserData = imMessage.getChatUserData();
            if (chatUserData instanceof CollectionItem) {
                return isSend ? SCJMSG_SEND : SCJMSG_RECEIVE;
            }else if (chatUserData instanceof ChatPubUserData) {
                ChatPubUserData pubUserData = (ChatPubUserData) chatUserData;
                switch (pubUserData.getType()) {
                    case "1":   // 多媒体
                        return isSend ? PUBLIC_NUMBER_CARD_SEND : PUBLIC_NUMBER_CARD_RECEIVE;
                    case "2":   // 图文
                        return isSend ? PUBLIC_NUMBER_MEDIA_SEND : PUBLIC_NUMBER_MEDIA_RECEIVE;
                    // An unknown public account type is only logged, then falls through to the
                    // body checks below.
                    default:
                        Log.w("ChatMsgViewType", "UNKNOWN ChatPublicNumberUserData type: " + pubUserData.getType());
                        break;
                }
            }else if (chatUserData instanceof PushBean) {
                return CUSTOMNOTEMSG;
            } else if (chatUserData instanceof TextPushData) {
                //阅后即焚
                ChatAddInfo chatAddInfo = imMessage.getChatAddInfo();
                // TextPushData selects the burn-after-reading variants. A body other than text,
                // image or voice, or no body at all, falls through to the ordinary body checks
                // below.
                if (chatAddInfo != null) {
                    if (chatAddInfo instanceof TextMessageBody) {              //文本
                        return isSend ? CHAT_BURN_TEXT_SEND : CHAT_BURN_TEXT_RECEIVE;
                    } else if (chatAddInfo instanceof ImageAddInfo) {    //图片
                        return isSend ? CHAT_BURN_IMAGE_SEND : CHAT_BURN_IMAGE_RECEIVE;
                    } else if (chatAddInfo instanceof VoiceFileMessage) {   //语音
                        return isSend ? CHAT_BURN_VOICE_SEND : CHAT_BURN_VOICE_RECEIVE;
                    }
                }
            } else if (chatUserData instanceof ChatAttachmentData) {
                return CHAT_ZJGKPT;
            }else if(chatUserData instanceof UserInfoMessage){//名片信息
                return isSend ? USERCARD_SEND : USERCARD_RECEIVE;
            }else if(chatUserData instanceof AppNoticePushData){
                return isSend ? CHAT_APPSHARE_SEND : CHAT_APPSHARE_RECEIVE;
            }
        }

        // This point is reached when there is no user data or it matched no case above. Example: a
        // message from the current user with a TextMessageBody and no user data gives
        // CHAT_TEXT_SEND.
        ChatAddInfo chatAddInfo = imMessage.getChatAddInfo();
        if (chatAddInfo != null) {
            if (chatAddInfo instanceof TextMessageBody) {              //文本
                return isSend ? CHAT_TEXT_SEND : CHAT_TEXT_RECEIVE;
            } else if (chatAddInfo instanceof RichLinkMessage) {       //链接
                return isSend ? CHAT_LINK_SEND : CHAT_LINK_RECEIVE;
            } else if (chatAddInfo instanceof ImageAddInfo) {    //图片
                return isSend ? CHAT_IMAGE_SEND : CHAT_IMAGE_RECEIVE;
            } else if (chatAddInfo instanceof VoiceFileMessage) {  //语音
                return isSend ? CHAT_VOICE_SEND : CHAT_VOICE_RECEIVE;
            } else if (chatAddInfo instanceof FileAddInfo) {        //文件
                return isSend ? CHAT_FILE_RECV_SEND : CHAT_FILE_RECV_RECEIVE;
            }
        }
        // Messages with no body, or with a body of an unrecognised class, are shown as plain text
        // rows.
        return isSend ? CHAT_TEXT_SEND : CHAT_TEXT_RECEIVE;
    }


}
