/*
 * Binds a received image row: the superclass binds first, then the download percentage is shown
 * and the image is loaded into the content view.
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

public class ReceiveImage extends ImageAdapter {

    public ReceiveImage(Context context, ChatMessageAdapter eventListener) {
        // Passes false to ImageAdapter for the receiving side.
        super(context, eventListener, false);
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage item, boolean execCallback) {
        super.bindItem(position, convertView, parent, item, execCallback);
        final ChatImageView mChatImageView = ViewHolderUtils.findViewCached(convertView, R.id.image_chat_content);
        final TextView textProgress = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_progress);

        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        if (chatAddInfo instanceof ImageAddInfo) {
            int progress;
            if (item.getTotalByte() != 0) {
                // Whole-percent progress; a zero total counts as complete, e.g. 1,024 of 4,096
                // bytes gives 25.
                progress = item.getProgressByte() * 100 / item.getTotalByte();
            } else {
                progress = 100;
            }
            textProgress.setText(progress + "%");
            // At 100% the label is only emptied and keeps its visibility, unlike the burn variant,
            // which also hides it.
            if (progress == 100) {
                textProgress.setText("");
            }
            // The image loads whatever the progress is.
            loadImage(item, mChatImageView);
        }
    }

    @Override
    public int getLayoutId() {
        // Layout for the received image row.
        return R.layout.item_chat_message_receiveimage;
    }
}
