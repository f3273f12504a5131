/*
 * Turns the XML content of server-sent public-number messages into fields of PublicNumberMsgEntity
 * and converts entities into chat messages for the IM layer. prepareMessage runs
 * parseAndSetMessageInfo, then guessTitle, then buildImageExtra; the later two branch on the
 * msgType the first one fills in. parseItemList and parseExtraObj are called lazily by the entity,
 * which caches their results, and buildImageExtra writes its JSON back into the entity's extra.
 * toChatMessage maps message kinds to chat content codes and fills the chat body from the entity's
 * current item, with fillMediaChatInfo handling the media case.
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.pn.tools.XmlParser;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.drabera.mobile.android.frameworks.service.util.TimeSyncManager;
import com.im.cache.ImConfig;
import com.im.cache.MessageType;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatPubUserData;
import com.im.javabean.message.TextMessage;
import com.squareup.picasso.ImageSize;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PublicNumberMsgHelper {
    public static void prepareMessage(PublicNumberMsgEntity message) {
        // This must run first because it fills msgType, msgId and times from the XML. guessTitle
        // and buildImageExtra both branch on msgType, and both skip a null msgType.
        parseAndSetMessageInfo(message);
        guessTitle(message);
        buildImageExtra(message);
    }

    /**
     * Maps every MsgItem under MsgList to an Item, copying the ID, Title, PicUrl, Url and Content
     * child elements into the fields of the same name. Any parse failure is logged and yields an
     * empty list, so callers never see an exception from here.
     */
    static List<PublicNumberMsgEntity.Item> parseItemList(PublicNumberMsgEntity message) {
        if (!message.isFromServer()) {
            Log.w("PublicNumberMsgHelper", "Invoke parseMessageItemList for no-server messages");
            return Collections.emptyList();
        }
        try {
            List<PublicNumberMsgEntity.Item> result = (List<PublicNumberMsgEntity.Item>) XmlParser.of(message.getContent())
                    .list("MsgList")
                    .itemOf("MsgItem", PublicNumberMsgEntity.Item.class)
                    .mapItemField("ID").mapItemField("Title").mapItemField("PicUrl").mapItemField("Url").mapItemField("Content")
                    .getParent()
                    .parse();
            // Unmodifiable because the entity caches this list and hands the same instance to
            // every caller.
            return Collections.unmodifiableList(result);
        } catch (Exception e) {
            Log.e("PublicNumberMsgHelper", "Fail parse PublicNumberMsgEntity$Item", e);
            return Collections.emptyList();
        }
    }

    /**
     * Only image messages (type "3") get an extra object. A server message whose extra is still
     * empty has it built now, which also stores the JSON on the entity; a local message with no
     * extra returns null.
     */
    static Object parseExtraObj(PublicNumberMsgEntity message) {
        String msgType = message.getMsgType();
        if (!msgType.equals("3")) {
            // 非图片消息，无ExtraObj
            return null;
        }

        if (TextUtils.isEmpty(message.getExtra()) && message.isFromServer()) {
            buildImageExtra(message);
        }
        if (!TextUtils.isEmpty(message.getExtra())) {
            return new ImageAddInfo(message.getExtra());
        } else {
            return null;
        }
    }

    /**
     * Builds the image description from the first item: PicUrl is the thumbnail, Url the full
     * image, and file name and extension come from the Url. It needs at least one parsed item and
     * replaces any extra already present.
     */
    private static void buildImageExtra(PublicNumberMsgEntity message) {
        if (!message.isFromServer()) {
            return;
        }
        String msgType = message.getMsgType();
        if (!"3".equals(msgType)) {
            // 非图片消息
            return;
        }
        ImageAddInfo addInfo = new ImageAddInfo();
        PublicNumberMsgEntity.Item item = message.getItemList().get(0);
        addInfo.setThumbnailFileUrl(item.getPicUrl());
        addInfo.setRemoteUrl(item.getUrl());
        addInfo.setFileExt(FileUtil2.getFileExtension(item.getUrl()));
        addInfo.setFileName(FileUtil2.getFileName(item.getUrl()));
        addInfo.setCompress(false);

        // Item Content may carry a JSON object with width and height; only positive values are
        // taken, so {"width":640} sets the width and leaves the height unset. Bad JSON is logged
        // and ignored.
        String itemContent = item.getContent();
        if (!TextUtils.isEmpty(itemContent)) {
            try {
                JSONObject imageInfo = new JSONObject(itemContent);
                int width = imageInfo.optInt("width", -1);
                int height = imageInfo.optInt("height", -1);
                if (width > 0) {
                    addInfo.setWidth(width);
                }
                if (height > 0) {
                    addInfo.setHeight(height);
                }
            } catch (Throwable e) {
                Log.e("PublicNumberMsgHelper", "Unable parse Image width&height info from: " + itemContent);
            }
        }
        // If either side is still not positive, the size is looked up from the image URL instead,
        // and both values are replaced when that lookup finds one.
        if (addInfo.getWidth() <= 0 || addInfo.getHeight() <= 0) {
            ImageSize imageSize = ImageFillUtils.getImageInfo(ImConfig.getAppContext(), item.getUrl());
            if (imageSize != null) {
                addInfo.setWidth(imageSize.getWidth());
                addInfo.setHeight(imageSize.getHeight());
            }
        }

        message.setExtra(addInfo.toJson());
    }

    /**
     * Sets a display title by kind: image, voice and video get fixed resource strings, while
     * server text, media, rich text and verify messages take it from the first item. Link, app and
     * unknown kinds, and local messages of the item-based kinds, keep their title. Errors such as
     * an empty item list are logged and leave the title as it was.
     */
    public static void guessTitle(PublicNumberMsgEntity message) {
        if (message.getMsgType() == null) {
            Log.w("PublicNumberMsgHelper", "Cannot guess title for UNKNOWN MsgType");
            return;
        }
        try {
            switch (message.getMsgType()) {
                case PublicNumberMsgEntity.MSG_TYPE_IMAGE: {
                    message.setTitle(MainApplication.getInstance().getResources().getString(R.string.app_pic));
                    break;
                }
                case PublicNumberMsgEntity.MSG_TYPE_VOICE: {
                    message.setTitle(MainApplication.getInstance().getResources().getString(R.string.app_voice));
                    break;
                }
                case PublicNumberMsgEntity.MSG_TYPE_VIDEO: {
                    message.setTitle(MainApplication.getInstance().getResources().getString(R.string.app_video));
                    break;
                }
                case PublicNumberMsgEntity.MSG_TYPE_TEXT: {
                    if (message.isFromServer()) {
                        PublicNumberMsgEntity.Item item = message.getItemList().get(0);
                        message.setTitle(item.getContent());
                    }
                    break;
                }
                case PublicNumberMsgEntity.MSG_TYPE_MEDIA: {
                    if (message.isFromServer()) {
                        PublicNumberMsgEntity.Item item = message.getItemList().get(0);
                        message.setTitle(item.getTitle());
                    }
                    break;
                }
                // Rich text is flattened to its plain text pieces before it becomes the title.
                case PublicNumberMsgEntity.MSG_TYPE_RICHTEXT: {
                    if (message.isFromServer()) {
                        PublicNumberMsgEntity.Item item = message.getItemList().get(0);
                        message.setTitle(item.getTextContent());
                    }
                    break;
                }
                case PublicNumberMsgEntity.MSG_TYPE_VERIFY: {
                    if (message.isFromServer()) {
                        PublicNumberMsgEntity.Item item = message.getItemList().get(0);
                        message.setTitle(item.getTitle());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("PublicNumberMsgHelper", "Fail guess title", e);
        }
    }

    /**
     * Fills msgId, msgType, msgTime, createTime, sender name, head URL and TypeClass from the
     * children of the MsgList element. It only runs for server messages and only once: a non-null
     * msgId means it already ran, so calling prepareMessage again does not re-parse.
     */
    public static void parseAndSetMessageInfo(PublicNumberMsgEntity message) {
        if (!message.isFromServer()) {
            Log.w("PublicNumberMsgHelper", "Invoke parseAndSetMessageInfo for no-server messages");
            return;
        }
        if (message.getMsgId() != null) {
            Log.w("PublicNumberMsgHelper", "parseAndSetMessageInfo has invoked, skip");
            return;
        }
        MsgInfo msgInfo;
        try {
            msgInfo = (MsgInfo) XmlParser.of(message.getContent())
                    .objectOf("MsgList", MsgInfo.class)
                    .mapField("GUID")
                    .mapField("MsgType")
                    .mapField("SendTime")
                    .mapField("PublicName")
                    .mapField("HeadPicUrl")
                    .mapField("TypeClass")
                    .parse();
            message.setMsgId(msgInfo.GUID);
            message.setMsgType(msgInfo.MsgType);
            // Without SendTime the create time is left unchanged; an unparseable SendTime falls
            // back to the current server time.
            if (!TextUtils.isEmpty(msgInfo.SendTime)) {
                message.setMsgTime(msgInfo.SendTime);
                long currentServerTime = TimeSyncManager.getInstance().getCurrentTime();
                long createTime = parseDateToMillis(msgInfo.SendTime, currentServerTime);
                // Times more than one minute ahead of the server clock are capped to it: with
                // server time T, a SendTime at T+90s becomes T, while T+30s is kept.
                if (createTime > currentServerTime + 60000) {
                    // 防止出现创建时间在未来的情况
                    createTime = currentServerTime;
                }
                message.setCreateTime(createTime);
            }

            // Name and head URL are only overwritten when present, so a message without them keeps
            // values set earlier.
            if (msgInfo.PublicName != null) {
                message.setPublicNumberName(msgInfo.PublicName);
            }
            if (msgInfo.HeadPicUrl != null) {
                message.setPublicNumberHeadUrl(msgInfo.HeadPicUrl);
            }
            // A missing TypeClass becomes "1" through the setter.
            message.setTypeClass(msgInfo.TypeClass);
        } catch (Exception e) {
            Log.w("PUBLIC_NUMBER", "Fail parse PublicNumberMsgHelper$MsgInfo", e);
        }
    }

    /**
     * Target for XmlParser mapping; field names equal the XML element names, so they are kept from
     * shrinking and must not be renamed.
     */
    public static class MsgInfo {
        @Keep
        String GUID;
        @Keep
        String MsgType;
        @Keep
        String SendTime;
        @Keep
        String PublicName;
        @Keep
        String HeadPicUrl;
        @Keep
        String TypeClass;

        public String getGuid() {
            return GUID;
        }

        public String getSendTime() {
            return SendTime;
        }

        public String getMsgType() {
            return MsgType;
        }

        public String getPublicName() {
            return PublicName;
        }

        public String getHeadPicUrl() {
            return HeadPicUrl;
        }

        public String getTypeClass() {
            return TypeClass;
        }
    }

    /**
     * Wraps the entity in an ImMessage for the chat UI. Server messages go from the public number
     * account to the current user and local ones the other way round, all under the fixed session
     * id "PublicNumberMsg". The chat user data starts as the public number name and is replaced
     * for media messages.
     */
    public static ImMessage toChatMessage(PublicNumberMsgEntity entity) {
        PublicNumberChatMessage chatMessage = new PublicNumberChatMessage(entity);
        chatMessage.setMsgId(entity.getMsgId());
        chatMessage.setSessionId("PublicNumberMsg");
        chatMessage.setPartnerId(entity.getPublicNumberAccount());
        if (entity.isFromServer()) {
            chatMessage.setFromId(entity.getPublicNumberAccount());
            chatMessage.setToId(UserSession.getCurrentUserAccount());
        } else {
            chatMessage.setFromId(UserSession.getCurrentUserAccount());
            chatMessage.setToId(entity.getPublicNumberAccount());
        }
        chatMessage.setIsGroup(false);
        chatMessage.setGroupId(null);
        chatMessage.setMsgType(MessageType.PUBLICNUMBER.getCode());
        chatMessage.setSubType(Integer.parseInt(entity.getMsgType()));
        chatMessage.setMsgStatus(entity.getSendStatus());
        chatMessage.setMsgTime(entity.getCreateTime());
        chatMessage.setChatUserData(new TextMessage(entity.getPublicNumberName()));
        // Chat content codes: media 5, text 1, image 4, link 2, app 0, rich text 3; voice, video,
        // verify and unknown kinds get -1 and no add-info.
        int chatMessageType;
        switch (entity.getMsgType()) {
            case PublicNumberMsgEntity.MSG_TYPE_MEDIA:
                chatMessageType = 5;
                break;
            case PublicNumberMsgEntity.MSG_TYPE_TEXT:
                chatMessageType = 1;
                break;
            case PublicNumberMsgEntity.MSG_TYPE_IMAGE:
                chatMessageType = 4;
                break;
            case PublicNumberMsgEntity.MSG_TYPE_LINK:
                chatMessageType = 2;
                break;
            case PublicNumberMsgEntity.MSG_TYPE_APP:
                chatMessageType = 0;
                break;
            case PublicNumberMsgEntity.MSG_TYPE_RICHTEXT:
                chatMessageType = 3;
                break;
            default: {
                chatMessageType = -1;
                break;
            }
        }
        switch (chatMessageType) {
            case 1:
            case 2:
            case 3:
            // Server messages show the current item's content, with rich text flattened by
            // getTextContent; local messages show the raw content.
            case 0: {
                String content = entity.getContent();
                if (entity.isFromServer()) {
                    PublicNumberMsgEntity.Item item = entity.getCurrentItem();
                    if (TextUtils.equals(entity.getMsgType(), PublicNumberMsgEntity.MSG_TYPE_RICHTEXT)) {
                        content = item.getTextContent();
                    } else {
                        content = item.getContent();
                    }
                }
                chatMessage.setChatAddInfo(new TextMessageBody(content));
                break;
            }
            // Image content comes from the parsed extra; if that throws, the add-info stays unset
            // and the message is still returned.
            case 4:
                try {
                    ImageAddInfo addInfo = (ImageAddInfo) entity.getExtraObj();
                    chatMessage.setChatAddInfo(addInfo);
                } catch (Exception e) {
                    // ignore
                }
                break;
            case 5:
                fillMediaChatInfo(chatMessage);
                break;
            case -1:
            default:
                chatMessage.setChatAddInfo(null);
        }
        return chatMessage;
    }

    /**
     * Only acts on media messages. It reads the entity's current item each time, so calling it
     * after setCurrentItem points the chat message at that item; with no items it falls back to
     * the entity title and leaves the user data unchanged.
     */
    public static void fillMediaChatInfo(PublicNumberChatMessage chatMessage) {
        PublicNumberMsgEntity entity = chatMessage.getPublicNumberMsg();
        if (!PublicNumberMsgEntity.MSG_TYPE_MEDIA.equals(entity.getMsgType())) {
            return;
        }
        PublicNumberMsgEntity.Item currentMsgItem = entity.getCurrentItem();
        if (currentMsgItem != null) {
            chatMessage.setChatAddInfo(new TextMessageBody(currentMsgItem.getTitle()));
            ChatPubUserData chatUserData = ChatPubUserData.newMediaBuilder()
                    .withPubId(entity.getPublicNumberId())
                    .withTitle(currentMsgItem.getTitle())
                    .withThumbUrl(currentMsgItem.getPicUrl())
                    .withContent(currentMsgItem.getContent())
                    .withFullUrl(currentMsgItem.getUrl())
                    .build();
            chatMessage.setChatUserData(chatUserData);
        } else {
            chatMessage.setChatAddInfo(new TextMessageBody(entity.getTitle()));
        }
    }

    /**
     * Tries each pattern in order and returns the first successful parse, in the device's default
     * time zone; a null or unparseable value returns defaultValue. Numeric parsing ignores the
     * letter count, so the single-letter patterns also accept zero-padded values such as 03.
     */
    private static long parseDateToMillis(String value, long defaultValue) {
        String[] formats = new String[]{
                "yyyy/M/d HH:mm:ss",
                "yyyy-M-d HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss"
        };
        for (String pattern : formats) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                return dateFormat.parse(value).getTime();
            } catch (Throwable e) {
                // ignore format.parse exception
            }
        }
        return defaultValue;
    }


    /**
     * Chat message that keeps its source entity so fillMediaChatInfo can re-read the items later;
     * the private constructor limits creation to this helper.
     */
    public static class PublicNumberChatMessage extends ImMessage {
        private PublicNumberMsgEntity publicNumberMsg;

        private PublicNumberChatMessage(PublicNumberMsgEntity msg) {
            this.publicNumberMsg = msg;
        }

        public PublicNumberMsgEntity getPublicNumberMsg() {
            return publicNumberMsg;
        }
    }

}
