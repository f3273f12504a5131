/*
 * Binds a sent burn-after-reading image row: the superclass binds first, then the transfer
 * percentage is shown until complete and the image is loaded into the content view.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.widget.ChatImageView;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;

public class BurnSendImage extends ImageAdapter {

    public BurnSendImage(Context context, ChatMessageAdapter eventListener) {
        // Passes true to ImageAdapter, as every sending adapter in this package does.
        super(context, eventListener, true);
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage item, boolean execCallback) {
        super.bindItem(position, convertView, parent, item, execCallback);
        final ChatImageView mChatImageView = ViewHolderUtils.findViewCached(convertView, R.id.image_chat_content);
        final TextView textProgress = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_progress);
        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        if (chatAddInfo instanceof ImageAddInfo) {
           int progress;
            // Integer percentage; a zero total counts as done, e.g. 300 of 1200 bytes shows "25%".
            if (item.getTotalByte() != 0) {
                progress = item.getProgressByte() * 100 / item.getTotalByte();
            } else {
                progress = 100;
            }
            textProgress.setText(progress + "%");
            // At 100% the label is emptied and hidden.
            if (progress == 100) {
                textProgress.setText("");
                textProgress.setVisibility(View.GONE);
            }
            // The image loads whatever the progress is.
            loadImage(item, mChatImageView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_burn_message_sendimage;
    }
}
