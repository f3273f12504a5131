/*
 * Shows a recommended public-number card with the name and avatar from ChatPubUserData. A tap
 * opens the public number's info screen. The tap handler copies the id, avatar URL and name into a
 * PublicNumberBean and passes it to ACT_PublicNumberInfo.start.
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
import com.evdalix.ekinglink.pn.ACT_PublicNumberInfo;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.message.ChatPubUserData;

/**
 * 服务号卡片展示
 */
public class PublicNumberCardAdapter extends BaseChatAdapter {

    public PublicNumberCardAdapter(Context context, ChatMessageAdapter adapter, boolean isSend) {
        super(context, adapter, isSend);
    }

    @Override
    public void bindItem(int position, View contentView, ViewGroup parent, ImMessage message, boolean execCallback) {
        super.bindItem(position, contentView, parent, message, execCallback);


        // The user data must be a non-null ChatPubUserData for this cast and the calls that
        // follow.
        ChatPubUserData item=(ChatPubUserData)message.getChatUserData();

        TextView mShareContent = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_content);
        mShareContent.setText(item.getPubName());
        ImageView mShareLogoImage = ViewHolderUtils.findViewCached(contentView, R.id.image_chat_share);
        new ImageFill(context).setUrl(item.getPubHeadUrl()).into(mShareLogoImage);
    }
    @Override
    public void onMessageClick(View parent, View clickedView, ImMessage message) {
        ChatPubUserData chatUserData=(ChatPubUserData)message.getChatUserData();

        // Only id, picture URL and name are filled in. Those are the fields the card message
        // carries.
        PublicNumberBean bean = new PublicNumberBean();
        bean.setPublicNumID(chatUserData.getPubId());
        bean.setPicUrl(chatUserData.getPubHeadUrl());
        bean.setPublicNumName(chatUserData.getPubName());
        ACT_PublicNumberInfo.start(context, bean);
        LifecycleTracker.reportEvent("点击服务号推荐消息","");
    }


    @Override
    public int getLayoutId() {
        // Card layouts are chosen by direction, unlike the media layouts used by the share cards.
        if (isSend) {
            return R.layout.item_chat_message_pn_card_send;
        }else {
            return R.layout.item_chat_message_pn_card_receive;
        }
    }


}
