/*
 * Binds a sent burn-after-reading text row: the text goes into the content view and is passed with
 * that view's color to the inherited showBurnText. Sent burn text has no countdown or click
 * handling here.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;

/*
 * 阅后即焚文本描述
 */

public class BurnSendText extends LinkTextAdapter {

    public BurnSendText(Context context, ChatMessageAdapter eventListener) {
        // Passes true to LinkTextAdapter, as the sending adapters do.
        super(context, eventListener, true);
    }


    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage item, boolean execCallback) {
        super.bindItem(position, convertView, parent, item, execCallback);
        final TextView mTextView = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_content);
        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        // Rows whose info is missing or not text keep what the superclass bound.
        if (chatAddInfo != null && chatAddInfo instanceof TextMessageBody) {
            String text = ((TextMessageBody) chatAddInfo).getText();
            mTextView.setText(text);
            // The view's current color is read after setText, so it is the color the layout or
            // superclass gave it.
            showBurnText(context, mTextView, text, mTextView.getCurrentTextColor());
        }
    }


    @Override
    public int getLayoutId() {
        // Layout for the sent burn-text row.
        return R.layout.item_chat_burn_message_sendtext;
    }


}
