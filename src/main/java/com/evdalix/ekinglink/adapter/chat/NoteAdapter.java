/*
 * Renders system note rows as a single text built by MessageUtils.buildSummaryText from the
 * message type, the two participants, the group id and the attached data. ChatParticipantResolver
 * calls back with either resolved contacts or only names, and both paths write into the TextView
 * it was given. Notes extend ChatMessageItemBase directly, so they get no avatar, checkbox or
 * click handling.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.javabean.ChatParticipantResolver;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.im.message.MessageUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;

/**
 * 系统消息
 */
public class NoteAdapter extends ChatMessageItemBase {

    public NoteAdapter(Context context, ChatMessageAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public void bindItem(int position, View contentView, ViewGroup parent, ImMessage message, boolean execCallback) {
        TextView mNoteTextView = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_note);
        // The note TextView is passed in as the container, so the callbacks receive it back as
        // contentView.
        ChatParticipantResolver chatParticipantResolver = new ChatParticipantResolver(context,message,mNoteTextView);
        chatParticipantResolver.resolve(new ChatParticipantResolver.ParticipantsCallback() {
            @Override
            public void onParticipantsLoaded(ChatContact fromMember, ChatContact otherMember, View contentView, ImMessage targetData) {
                // This path checks that the view is a TextView before writing to it.
                if(contentView==null || !(contentView instanceof TextView))
                    return;
                String fromName = targetData.getFromId();
                String toName = targetData.getToId();

                // A missing contact falls back to the raw id. For example, a null fromMember
                // leaves fromName as the message's fromId.
                if (fromMember != null) {
                    fromName = fromMember.getUserName();
                }

                if (otherMember != null) {
                    toName = otherMember.getUserName();
                }

                ((TextView) contentView).setText(MessageUtils.buildSummaryText(targetData.getMsgType(), fromName, toName, targetData.getGroupId(), targetData.getChatAddInfo(), targetData
                        .getChatUserData(), false));
            }

            // This path casts contentView directly and passes the names it receives unchanged.
            @Override
            public void onPeerIdsLoaded(String fromName, String toName, View contentView, ImMessage target) {
                ((TextView) contentView).setText(MessageUtils.buildSummaryText(target.getMsgType(), fromName, toName, target.getGroupId(), target.getChatAddInfo(), target
                        .getChatUserData(), false));
            }
        });

    }

    @Override
    public int getLayoutId() {
        // A single layout serves both directions, since notes have no sender side.
        return R.layout.item_chat_message_note;
    }

}
