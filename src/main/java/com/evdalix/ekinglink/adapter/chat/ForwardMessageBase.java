/*
 * Handles taps on chat rows whose payload is a CollectionItem. Each tap reports an analytics
 * event. When the collection holds items and the row's context is an ACT_ChatBase, the collection
 * is handed to that activity to open. Concrete subclasses supply the layout and the row binding.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;

import com.evdalix.ekinglink.activity.ACT_ChatBase;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.Transferable;

import java.util.List;

public abstract class ForwardMessageBase extends BaseChatAdapter {

    public ForwardMessageBase(Context context, ChatMessageAdapter messageAdapter, boolean isSend) {
        super(context, messageAdapter, isSend);
    }

    @Override
    public void onMessageClick(View convertView, View clickedView, ImMessage imMessage) {
        try {
            ChatUserData chatUserData = imMessage.getChatUserData();
            if (chatUserData != null && chatUserData instanceof CollectionItem) {
                CollectionItem collectionItem = (CollectionItem) chatUserData;
                List<Transferable> items = collectionItem.getItems();

                // The event is reported before the emptiness check, so taps on an empty collection
                // are still counted.
                LifecycleTracker.reportEvent("点击收藏夹消息", "");

                // An empty or null item list, or a context of any other type, makes the tap do
                // nothing.
                if (items != null && items.size() > 0
                        && context != null && context instanceof ACT_ChatBase) {
                    ACT_ChatBase act_chatBase = (ACT_ChatBase) context;
                    act_chatBase.openCollectionItem(collectionItem);
                }
            }
        } catch (Exception e) {
            // Exceptions from reading the payload or opening it are printed and swallowed, so one
            // bad message cannot break the chat list.
            e.printStackTrace();
        }
    }
}
