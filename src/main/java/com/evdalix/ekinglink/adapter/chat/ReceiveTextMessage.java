/*
 * Binds an incoming plain-text row into one TextView and adds link spans through LinkTextAdapter.
 * If the message also carries ChatAttachmentData, a fixed attachment hint is appended to the text.
 * Attachment links coloured blue are then merged with the text links before the list is applied.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.widget.emotion_hw.EmotionManager;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatUserData;
import com.klinker.android.link_builder.Link;

import java.util.List;

public class ReceiveTextMessage extends LinkTextAdapter {

    public ReceiveTextMessage(Context context, ChatMessageAdapter messageAdapter) {
        super(context, messageAdapter, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_message_receivetext;
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage imMessage, boolean execCallback) {
        super.bindItem(position, convertView, parent, imMessage, execCallback);

        TextView contentText = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_content);

        ChatAddInfo chatAddInfo = imMessage.getChatAddInfo();
        // Rows without a TextMessageBody keep whatever the content view already showed.
        if (chatAddInfo instanceof TextMessageBody) {
            TextMessageBody messageBody = (TextMessageBody) chatAddInfo;
            if (messageBody != null) {
                String text = messageBody.getText();
                ChatUserData chatUserData = imMessage.getChatUserData();
                if (chatUserData != null && chatUserData instanceof ChatAttachmentData) {
                    //有附件的文本消息
                    if(!TextUtils.isEmpty(text) && !text.endsWith("详情查看附件") && !text.endsWith("详情查看附件。")) {
                        // The hint is added only to non-empty text that does not already end with
                        // it, with or without the trailing full stop. "Agenda" gains the hint;
                        // text that already has it is left alone.
                        text = text + "详情查看附件";
                    }
                }

                contentText.setText(EmotionManager.getInstance(context).convertText(text, false));

                // The links are built from the same possibly-suffixed string that was just
                // displayed.
                List<Link> links = buildTextLinks(context, text, contentText.getCurrentTextColor());
                if (chatUserData != null && chatUserData instanceof ChatAttachmentData) {
                    //有附件的文本消息
                    links.addAll(buildAttachmentLinks(context, (ChatAttachmentData) chatUserData, imMessage.getMsgId(), R.color.button_text_color_blue));
                } else {
                    // With no attachment, this four-argument overload runs first, and the link
                    // list is still applied on the next line.
                    applyLinks(context, contentText, text, contentText.getCurrentTextColor());
                }
                applyLinks(contentText, links);
            }
        }
    }
}
