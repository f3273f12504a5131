/*
 * Shows a public-number article card with the title, content and thumbnail from ChatPubUserData. A
 * tap passes that same data object to ACT_PublicNumberMsgViewer.startFromChat. It uses the same
 * media layouts as the share cards.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.pn.ACT_PublicNumberMsgViewer;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.message.ChatPubUserData;

/**
 * 服务号图文消息
 */
public class PublicNumberMediaAdapter extends com.evdalix.ekinglink.adapter.chat.BaseChatAdapter {

    public PublicNumberMediaAdapter(Context context, ChatMessageAdapter adapter, boolean isSend) {
        super(context, adapter, isSend);
    }

    @Override
    public void bindItem(int position, View contentView, ViewGroup parent, ImMessage message, boolean execCallback) {
        super.bindItem(position, contentView, parent, message, execCallback);


        // The user data must be a non-null ChatPubUserData for this cast and the calls that
        // follow.
        ChatPubUserData item=(ChatPubUserData)message.getChatUserData();

        TextView mShareTitle = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_title);
        mShareTitle.setText(item.getTitle());
        TextView mShareContent = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_content);
        mShareContent.setText(item.getContent());
        ImageView mShareLogoImage = ViewHolderUtils.findViewCached(contentView, R.id.image_chat_share);
        new ImageFill(context).setUrl(item.getThumbUrl()).into(mShareLogoImage);
    }
    @Override
    public void onMessageClick(View parent, View clickedView, ImMessage message) {
        ChatPubUserData chatUserData=(ChatPubUserData)message.getChatUserData();
        // The whole user-data object goes to the viewer rather than selected fields.
        ACT_PublicNumberMsgViewer.startFromChat(context,chatUserData);
        LifecycleTracker.reportEvent("点击服务号分享消息","");
    }


    @Override
    public int getLayoutId() {
        // Sent and received rows pick the matching media layout.
        if (isSend) {
            return R.layout.item_chat_message_pn_media_send;
        }else {
            return R.layout.item_chat_message_pn_media_receive;
        }
    }

}
