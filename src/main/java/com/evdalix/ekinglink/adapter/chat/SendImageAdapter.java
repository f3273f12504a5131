/*
 * Outgoing image bubble that shows an upload percentage next to the image drawn by
 * ImageAdapter.loadImage.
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

//发送图片
public class SendImageAdapter extends ImageAdapter {
    public SendImageAdapter(Context context, ChatMessageAdapter adapter) {
        super(context, adapter, true);
    }

    @Override
    public void bindItem(int position, View contentView, ViewGroup parent, ImMessage message, boolean execCallback) {
        super.bindItem( position,  contentView,  parent,  message, execCallback);
        ChatImageView imageView=ViewHolderUtils.findViewCached(contentView, R.id.image_chat_content);
        TextView mPercentage=ViewHolderUtils.findViewCached(contentView, R.id.text_chat_progress);
        ChatAddInfo add = message.getChatAddInfo();
        // For a non-image add-info, neither the percentage nor the image is touched.
        if (add instanceof ImageAddInfo) {
            // The default of 100 covers a total of 0 and avoids division by zero. For example, 512
            // of 2048 bytes gives 25 and shows "25%".
            int progress=100;
            if(message.getTotalByte()!=0){
                progress=(int)(message.getProgressByte()*100/message.getTotalByte());
            }
            mPercentage.setText(progress + "%");
            // Once the progress reaches exactly 100, the text is cleared and no percentage shows.
            if(progress==100){
                mPercentage.setText("");
            }
            loadImage(message, imageView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_message_sendimage;
    }

}
