/*
 * Stores one public-number message as a row of the PN_MESSAGE table and adds lazily parsed views
 * of its content. Columns hold the sender's identity, times, the raw content and a JSON extra.
 * Transient fields carry per-view state that is never stored. The item list and the image extra
 * are parsed by PublicNumberMsgHelper on first access and cached on the instance. The extra parse
 * branches on msgType, so msgType must be set before getExtraObj is first called.
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "PN_MESSAGE")
public class PublicNumberMsgEntity extends BaseSerializable {
    /**
     * Message kinds as string codes; they are compared as strings with msgType, which the helper
     * copies from the MsgType element of the message XML.
     */
    public static final String MSG_TYPE_MEDIA = "1";
    public static final String MSG_TYPE_TEXT = "2";
    public static final String MSG_TYPE_IMAGE = "3";
    public static final String MSG_TYPE_VOICE = "4";
    public static final String MSG_TYPE_VIDEO = "5";
    public static final String MSG_TYPE_LINK = "6";
    public static final String MSG_TYPE_APP = "7";
    public static final String MSG_TYPE_RICHTEXT = "8";
    public static final String MSG_TYPE_VERIFY = "9";

    /**
     * Send states stored in SEND_STATUS and copied into the chat message status; a new entity
     * starts at SEND_SUCCESS.
     */
    public static final int SEND_SENDING = 2;
    public static final int SEND_SUCCESS = 3;
    public static final int SEND_FAILURE = 4;

    /**
     * Row key generated by the database on insert; it stays 0 on an entity that was never saved
     * and never given an id.
     */
    @Column(name = "_ID", isId = true, autoGen = true)
    public int id;

    @Column(name = "PN_ID")
    private String publicNumberId;
    @Column(name = "PN_ACCOUNT")
    private String publicNumberAccount;
    @Column(name = "PN_NAME")
    private String publicNumberName;
    @Column(name = "PN_HEAD_URL")
    private String publicNumberHeadUrl;

    /**
     * Epoch milliseconds; for server messages the helper derives it from SendTime and caps it near
     * the server clock, and toChatMessage uses it as the chat time.
     */
    @Column(name = "CREATE_TIME")
    private long createTime;
    @Column(name = "READ_TIME")
    private long readTime;

    /**
     * Separates received messages from locally created ones: only server messages have their XML
     * parsed, and the flag decides sender and receiver in toChatMessage.
     */
    @Column(name = "IS_FROM_SERVER")
    private boolean fromServer;

    @Column(name = "TITLE")
    private String title;

    /**
     * For server messages this is the raw XML that the helper parses for both the message info and
     * the items; for local messages toChatMessage uses it directly as the chat text.
     */
    @Column(name = "RAW_CONTENT")
    private String content;

    /**
     * JSON produced by ImageAddInfo.toJson for image messages; empty until the helper builds it.
     */
    @Column(name = "EXTRA")
    private String extra;

    @Column(name = "SEND_STATUS")
    private int sendStatus = SEND_SUCCESS;

    /**
     * Not a column, so a reloaded row gets the initializer value true again.
     */
    private boolean support = true;

    @Column(name = "MSG_ID")
    private String msgId;

    @Column(name = "MSG_TIME")
    private String msgTime;

    @Column(name = "MSG_TYPE")
    private String msgType;

    /**
     * Defaults to "1"; the exact value "100" marks a service-number message, see
     * isServiceNumberMsg.
     */
    @Column(name = "TypeClass")
    private String TypeClass = "1";


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPublicNumberId() {
        return publicNumberId;
    }

    public void setPublicNumberId(String publicNumberId) {
        this.publicNumberId = publicNumberId;
    }

    public String getPublicNumberAccount() {
        return publicNumberAccount;
    }

    public void setPublicNumberAccount(String publicNumberAccount) {
        this.publicNumberAccount = publicNumberAccount;
    }

    public String getPublicNumberName() {
        return publicNumberName;
    }

    public void setPublicNumberName(String publicNumberName) {
        this.publicNumberName = publicNumberName;
    }

    public String getPublicNumberHeadUrl() {
        return publicNumberHeadUrl;
    }

    public void setPublicNumberHeadUrl(String publicNumberHeadUrl) {
        this.publicNumberHeadUrl = publicNumberHeadUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }


    public String getTypeClass() {
        return TypeClass;
    }

    /**
     * Empty or null input falls back to "1", so a missing TypeClass in the XML never clears the
     * default.
     */
    public void setTypeClass(String typeClass) {
        TypeClass = TextUtils.isEmpty(typeClass) ? "1" : typeClass;
    }


    public boolean isServiceNumberMsg() {
        return TextUtils.equals(TypeClass, "100");
    }

    /**
     * Cached parse result; a null result is not remembered, so a non-image message re-runs the
     * parse on every call.
     */
    private transient Object extraObj;

    /**
     * Returns an ImageAddInfo for image messages and null otherwise; T is an unchecked cast, so
     * asking for the wrong type fails at the caller with ClassCastException.
     */
    public <T> T getExtraObj() {
        if (extraObj == null) {
            synchronized (this) {
                extraObj = PublicNumberMsgHelper.parseExtraObj(this);
            }
        }
        return (T) extraObj;
    }

    private transient List<Item> itemList;

    /**
     * Parses the MsgItem list on first call and keeps it; local messages and failed parses get an
     * empty list, so the result is never null.
     */
    public List<Item> getItemList() {
        if (itemList == null) {
            synchronized (this) {
                itemList = PublicNumberMsgHelper.parseItemList(this);
            }
        }
        return itemList;
    }


    /**
     * One MsgItem of the message XML; field names match the element names the helper maps by name,
     * so each is kept from shrinking and must not be renamed.
     */
    public static class Item {
        @Keep
        String ID;
        @Keep
        String Title;
        @Keep
        String PicUrl;
        @Keep
        String Url;
        @Keep
        String Content;

        public String getId() {
            return ID;
        }

        public String getTitle() {
            return Title;
        }

        public String getPicUrl() {
            return PicUrl;
        }

        public String getUrl() {
            return Url;
        }

        public String getContent() {
            return Content;
        }

        /**
         * Content holding a JSON array such as [{"value":{"text":"Hi
         * "}},{"value":{"text":"there"}}] yields "Hi there"; entries without a value object are
         * skipped, and empty or non-array Content is returned unchanged.
         */
        public String getTextContent() {
            if (!TextUtils.isEmpty(Content)) {
                StringBuilder builder = new StringBuilder();
                try {
                    JSONArray array = new JSONArray(Content);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            JSONObject obj = object.optJSONObject("value");
                            if (obj != null) {
                                builder.append(obj.optString("text", ""));
                            }
                        }
                    }
                    return builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return Content;
        }
    }

    /**
     * View state only: transient and not a column, so it is neither stored nor carried by
     * serialization.
     */
    private transient boolean sessionStick = false;

    public void setSessionStick(boolean sessionStick) {
        this.sessionStick = sessionStick;
    }

    public boolean isSessionStick() {
        return sessionStick;
    }

    private transient boolean receiveMsg = false;

    public void setReceiveMsg(boolean receiveMsg) {
        this.receiveMsg = receiveMsg;
    }

    public boolean isReceiveMsg() {
        return receiveMsg;
    }


    /**
     * Index into getItemList chosen for display; getCurrentItem falls back to item 0 when the
     * index is out of range.
     */
    private transient int currentItem = 0;

    public void setCurrentItem(int currentItem) {
        if (currentItem < 0 || currentItem >= getItemList().size()) {
            this.currentItem = 0;
        }
        this.currentItem = currentItem;
    }

    /**
     * Returns null when there are no items, otherwise the item at the index; with 3 items and
     * index 5, max is 2, so item 0 is returned.
     */
    public Item getCurrentItem() {
        int current = this.currentItem;
        int max = getItemList().size() - 1;
        if (max < 0) {
            return null;
        }
        if (current < 0 || current > max) {
            current = 0;
        }
        return getItemList().get(current);
    }


}
