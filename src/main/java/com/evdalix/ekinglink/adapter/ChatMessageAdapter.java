/*
 * Supplies the rows of a chat message ListView by mapping each message to a view type and handing
 * row creation to a per-type helper. The constructor registers one helper per ChatMsgViewType
 * ordinal. getItemViewType picks the type, getView inflates that helper's layout only when no
 * recycled row is given, and the helper then binds the message. The adapter also runs an edit mode
 * whose selected row positions live in a list supplied by the caller, and it exposes a listener
 * that the helpers can reach through the adapter.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.evdalix.ekinglink.adapter.chat.BurnReceiveImage;
import com.evdalix.ekinglink.adapter.chat.BurnSendImage;
import com.evdalix.ekinglink.adapter.chat.BurnReceiveText;
import com.evdalix.ekinglink.adapter.chat.BurnSendText;
import com.evdalix.ekinglink.adapter.chat.BurnReceiveVoice;
import com.evdalix.ekinglink.adapter.chat.BurnSendVoice;
import com.evdalix.ekinglink.adapter.chat.ChatMessageItemBase;
import com.evdalix.ekinglink.adapter.chat.FundPlatformItem;
import com.evdalix.ekinglink.adapter.chat.LightAppShareAdapter;
import com.evdalix.ekinglink.adapter.chat.LinkShareAdapter;
import com.evdalix.ekinglink.adapter.chat.NoteAdapter;
import com.evdalix.ekinglink.adapter.chat.PublicNumberCardAdapter;
import com.evdalix.ekinglink.adapter.chat.PublicNumberMediaAdapter;
import com.evdalix.ekinglink.adapter.chat.ReceiveFile;
import com.evdalix.ekinglink.adapter.chat.ReceiveImage;
import com.evdalix.ekinglink.adapter.chat.ReceiveShareMessage;
import com.evdalix.ekinglink.adapter.chat.ReceiveTextMessage;
import com.evdalix.ekinglink.adapter.chat.ReceiveVoiceItem;
import com.evdalix.ekinglink.adapter.chat.SendFile;
import com.evdalix.ekinglink.adapter.chat.SendImageAdapter;
import com.evdalix.ekinglink.adapter.chat.SendShareMessage;
import com.evdalix.ekinglink.adapter.chat.SendTextMessage;
import com.evdalix.ekinglink.adapter.chat.SendVoiceItem;
import com.evdalix.ekinglink.adapter.chat.UserCardMessage;
import com.evdalix.ekinglink.base.DateUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Keyed by ChatMsgViewType ordinal. Every value getItemViewType can return needs an entry,
     * otherwise getView returns null for that row.
     */
    private SparseArray<ChatMessageItemBase> viewHelpers = new SparseArray<ChatMessageItemBase>();
    Context context;
    boolean editMode;
    ArrayList<ImMessage> messages;
    /**
     * Holds row positions, not message ids, so the entries stop matching if messages are inserted
     * or removed while selections exist.
     */
    ArrayList<Integer> selectedPositions;
    private ChatMessageListener listener;

    public ChatMessageAdapter(Context context, ArrayList<ImMessage> messages, ArrayList<Integer> selectedPositions) {
        this.context = context;
        editMode = false;
        this.messages = messages;
        this.selectedPositions = selectedPositions;
        viewHelpers.put(ChatMsgViewType.CHAT_BURN_TEXT_SEND.ordinal(), new BurnSendText(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_BURN_IMAGE_SEND.ordinal(), new BurnSendImage(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_BURN_VOICE_SEND.ordinal(), new BurnSendVoice(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_BURN_TEXT_RECEIVE.ordinal(), new BurnReceiveText(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_BURN_IMAGE_RECEIVE.ordinal(), new BurnReceiveImage(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_BURN_VOICE_RECEIVE.ordinal(), new BurnReceiveVoice(context, this));

        viewHelpers.put(ChatMsgViewType.CHAT_TEXT_SEND.ordinal(), new SendTextMessage(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_TEXT_RECEIVE.ordinal(), new ReceiveTextMessage(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_IMAGE_SEND.ordinal(), new SendImageAdapter(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_IMAGE_RECEIVE.ordinal(), new ReceiveImage(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_VOICE_SEND.ordinal(), new SendVoiceItem(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_VOICE_RECEIVE.ordinal(), new ReceiveVoiceItem(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_FILE_RECV_SEND.ordinal(), new SendFile(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_FILE_RECV_RECEIVE.ordinal(), new ReceiveFile(context, this));
        viewHelpers.put(ChatMsgViewType.CHAT_ZJGKPT.ordinal(), new FundPlatformItem(context, this));
        viewHelpers.put(ChatMsgViewType.SYSTEMNOTIFY.ordinal(), new NoteAdapter(context, this));
        viewHelpers.put(ChatMsgViewType.SCJMSG_SEND.ordinal(), new SendShareMessage(context, this));
        viewHelpers.put(ChatMsgViewType.SCJMSG_RECEIVE.ordinal(), new ReceiveShareMessage(context, this));
        // Some helper classes serve both directions; the boolean selects the sent or received
        // variant.
        viewHelpers.put(ChatMsgViewType.USERCARD_SEND.ordinal(), new UserCardMessage(context, this, true));
        viewHelpers.put(ChatMsgViewType.USERCARD_RECEIVE.ordinal(), new UserCardMessage(context, this, false));
        viewHelpers.put(ChatMsgViewType.PUBLIC_NUMBER_CARD_SEND.ordinal(), new PublicNumberCardAdapter(context, this, true));
        viewHelpers.put(ChatMsgViewType.PUBLIC_NUMBER_CARD_RECEIVE.ordinal(), new PublicNumberCardAdapter(context, this, false));
        viewHelpers.put(ChatMsgViewType.PUBLIC_NUMBER_MEDIA_SEND.ordinal(), new PublicNumberMediaAdapter(context, this, true));
        viewHelpers.put(ChatMsgViewType.PUBLIC_NUMBER_MEDIA_RECEIVE.ordinal(), new PublicNumberMediaAdapter(context, this, false));
        viewHelpers.put(ChatMsgViewType.CHAT_LINK_SEND.ordinal(), new LinkShareAdapter(context, this, true));
        viewHelpers.put(ChatMsgViewType.CHAT_LINK_RECEIVE.ordinal(), new LinkShareAdapter(context, this, false));
        viewHelpers.put(ChatMsgViewType.CHAT_APPSHARE_SEND.ordinal(), new LightAppShareAdapter(context, this, true));
        viewHelpers.put(ChatMsgViewType.CHAT_APPSHARE_RECEIVE.ordinal(), new LightAppShareAdapter(context, this, false));
        // Notes get a second, separate NoteAdapter instance under their own type.
        viewHelpers.put(ChatMsgViewType.CUSTOMNOTEMSG.ordinal(), new NoteAdapter(context, this));
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public ImMessage getMessage(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so ids are not stable across list changes.
        return messages == null ? 0 : position;
    }

    /**
     * Leaving edit mode clears the shared selection list. Both entering and leaving redraw every
     * row so checkboxes appear or disappear.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (!edit) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void updateCheckBox(CheckBox checkBox, int position) {
        if (selectedPositions.contains(position)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Toggles position in the selection and sets the box to match, without a full redraw.
     * remove(i) takes an int, so it removes by index: with [3, 7], toggling 7 matches at i = 1 and
     * leaves [3], while toggling 5 finds no match and appends it.
     */
    public void toggleCheckBox(CheckBox checkBox, int position) {
        int i = 0;
        for (i = 0; i < selectedPositions.size(); i++) {
            if (position == selectedPositions.get(i)) {
                selectedPositions.remove(i);
                checkBox.setChecked(false);
                return;
            }
        }
        // i equals the list size here whenever the loop ran to the end without a match.
        if (i == selectedPositions.size()) {
            selectedPositions.add(position);
            checkBox.setChecked(true);
        }
    }

    /**
     * Same toggle as toggleCheckBox, but redraws the whole list instead of updating one checkbox.
     */
    public void toggleSelection(int position) {
        int i = 0;
        for (i = 0; i < selectedPositions.size(); i++) {
            if (position == selectedPositions.get(i)) {
                selectedPositions.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
        if (i == selectedPositions.size()) {
            selectedPositions.add(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        // COUNT serves as an end marker: its ordinal is the number of constants declared before
        // it. Every ordinal returned by getItemViewType must be lower than it.
        return ChatMsgViewType.COUNT.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        if (messages != null && messages.size() > position) {
            ImMessage message = messages.get(position);
            if (message != null) {
                return ChatMsgViewType.getViewType(message).ordinal();
            }
        }
        // Out-of-range positions and null messages fall back to the sent-text type, so the value
        // stays inside the declared type range.
        return ChatMsgViewType.CHAT_TEXT_SEND.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (messages == null) return null;
        ChatMessageItemBase helper = getViewHelper(position);
        if (helper == null) return null;

        // The ListView recycles only rows of the same view type, so a non-null convertView already
        // has this helper's layout.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(helper.getLayoutId(), parent, false);
        }
        helper.bindRow(position, convertView, parent, messages.get(position));

        return convertView;
    }

    /**
     * Returns null past the end of the list or when no helper is registered for the type.
     */
    ChatMessageItemBase getViewHelper(int position) {
        if (position < messages.size()) {
            int type = getItemViewType(position);
            return viewHelpers.get(type);
        }
        return null;
    }

    /**
     * Returns 0 past the end, or when the relative-date label differs from the previous message's.
     * Position 0 skips the date check. Otherwise the helper's getSectionHeight value is returned.
     */
    public int getSectionHeight(int position) {
        if (position >= messages.size()) {
            return 0;
        }
        // Both messages go through the same relative-date formatter, so two messages with the same
        // label count as the same section even when their times differ.
        if (position > 0 && !DateUtils.formatChineseRelativeTime(messages.get(position).getMsgTime()).equals(
                DateUtils.formatChineseRelativeTime(messages.get(position - 1).getMsgTime()))) {
            return 0;
        }
        ChatMessageItemBase viewHelper = getViewHelper(position);
        if (viewHelper != null) {
            return viewHelper.getSectionHeight(position);
        }
        return 0;
    }

    /**
     * Compares message ids from the start. Returns 0 both for a match at the first row and for no
     * match or an empty list, so callers cannot tell those apart.
     */
    public int findPosition(ImMessage message) {
        int position = 0;
        int itemCount = getCount();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                if (getMessage(i).getMsgId().equals(message.getMsgId())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public ChatMessageListener getListener() {
        return listener;
    }

    public void setListener(ChatMessageListener listener) {
        this.listener = listener;
    }

    public interface ChatMessageListener {
        boolean showMessageMenu(ImMessage message);
        void onMessageAction(String action, ChatContact contact);
    }

}
