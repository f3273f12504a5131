/*
 * Binds and handles taps on a user business-card row whose payload is a UserInfoMessage. Binding
 * asks AccountLoader to resolve the card's account. onLoaded fills the name, avatar and company
 * from the resolved ChatContact. onPending fills them from the data in the message itself and
 * trims the company to its first dash-separated part. A tap opens that account's detail screen and
 * reports an analytics event.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.message.UserInfoMessage;

public class UserCardMessage extends BaseChatAdapter {

    public UserCardMessage(Context context, ChatMessageAdapter messageAdapter, boolean isSend) {
        super(context, messageAdapter, isSend);
    }

    @Override
    public int getLayoutId() {
        // One adapter serves both directions, and isSend picks the outgoing or incoming layout.
        return isSend ? R.layout.item_chat_message_usercard_send : R.layout.item_chat_message_usercard_receive;
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage imMessage, boolean execCallback) {
        super.bindItem(position, convertView, parent, imMessage, execCallback);

        // The payload must be a UserInfoMessage: any other type makes this cast throw, and a null
        // payload fails on getUserAccount.
        final UserInfoMessage userBean = (UserInfoMessage) imMessage.getChatUserData();
        // convertView is passed as the target, so each callback looks up its views in the row it
        // is handed.
        new AccountLoader<>(this.context, userBean.getUserAccount(), userBean, convertView)
                .load(new AccountLoader.LoadCallback<UserInfoMessage>() {
                    @Override
                    public void onLoaded(ChatContact chatContact, View targetView, UserInfoMessage bean) {
                        TextView nameText = ViewHolderUtils.findViewCached(targetView, R.id.text_chat_share_content);
                        TextView desText = ViewHolderUtils.findViewCached(targetView, R.id.text_chat_share_des);
                        ImageView imageView = ViewHolderUtils.findViewCached(targetView, R.id.image_chat_share);

                        nameText.setText(chatContact.getUserName());
                        ImageFillUtils.fillImUser(UserCardMessage.this.context, imageView, chatContact);
                        // The resolved contact's display company is shown as is, without the dash
                        // trimming that onPending applies.
                        desText.setText(chatContact.getDisplayComppany());
                    }

                    @Override
                    public void onPending(String account, View targetView, UserInfoMessage bean) {
                        TextView nameText = ViewHolderUtils.findViewCached(targetView, R.id.text_chat_share_content);
                        TextView desText = ViewHolderUtils.findViewCached(targetView, R.id.text_chat_share_des);
                        ImageView imageView = ViewHolderUtils.findViewCached(targetView, R.id.image_chat_share);

                        nameText.setText(bean.getUserName());
                        ImageFillUtils.fillUrlWithName(UserCardMessage.this.context, imageView, userBean.getFaceUrl(), userBean.getUserName());
                        String com = userBean.getCompanyFullName();
                        if (!TextUtils.isEmpty(com)) {
                            //只取第一段公司名
                            try {
                                // "Acme-Beijing-Sales" becomes "Acme". For "-", split returns an
                                // empty array, the index throws, and the catch leaves com as "-".
                                com = com.split("-")[0];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        desText.setText(com);
                    }
                });
    }

    @Override
    public void onMessageClick(View convertView, View clickedView, ImMessage imMessage) {
        final UserInfoMessage userBean = (UserInfoMessage) imMessage.getChatUserData();
        // This uses the same unchecked cast as binding, so the same payload rule applies here.
        ActivityNavigator.openUserDetail(context, userBean.getUserAccount(), true);

        LifecycleTracker.reportEvent("点击用户名片消息", "");
    }
}
