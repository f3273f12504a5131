/*
 * Binds an outgoing plain-text row into one TextView, with link spans from LinkTextAdapter. When
 * ChatAttachmentData is present, the text gets a fixed attachment hint, and blue attachment links
 * are added to the text links before they are applied.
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

public class SendTextMessage extends LinkTextAdapter {

    public SendTextMessage(Context context, ChatMessageAdapter messageAdapter) {
        super(context, messageAdapter, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_message_sendtext;
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage imMessage, boolean execCallback) {
        super.bindItem(position, convertView, parent, imMessage, execCallback);

        TextView contentText = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_content);

        ChatAddInfo chatAddInfo = imMessage.getChatAddInfo();
        // Without a TextMessageBody nothing is set, so the view keeps its earlier text.
        if (chatAddInfo instanceof TextMessageBody) {
            TextMessageBody messageBody = (TextMessageBody) chatAddInfo;
            if (messageBody != null) {
                String text = messageBody.getText();
                ChatUserData chatUserData = imMessage.getChatUserData();
                if (chatUserData != null && chatUserData instanceof ChatAttachmentData) {
                    //有附件的文本消息
                    if(!TextUtils.isEmpty(text) && !text.endsWith("详情查看附件") && !text.endsWith("详情查看附件。")) {
                        // The hint is skipped for empty text and for text that already ends with
                        // it, with or without the final full stop, so it is never doubled.
                        text = text + "详情查看附件";
                    }
                }

                contentText.setText(EmotionManager.getInstance(context).convertText(text, false));

                // The text links come from the displayed, possibly-suffixed string.
                List<Link> links = buildTextLinks(context, text, contentText.getCurrentTextColor());
                if (chatUserData != null && chatUserData instanceof ChatAttachmentData) {
                    //有附件的文本消息
                    links.addAll(buildAttachmentLinks(context, (ChatAttachmentData) chatUserData, imMessage.getMsgId(), R.color.button_text_color_blue));
                } else {
                    // Only rows without an attachment run this overload, and the shared link list
                    // is applied after it in both cases.
                    applyLinks(context, contentText, text, contentText.getCurrentTextColor());
                }
                applyLinks(contentText, links);
            }
        }
    }
}
