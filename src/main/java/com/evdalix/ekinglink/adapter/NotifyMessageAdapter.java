/*
 * Shows group notifications (join requests, join pushes and invitations) in a list. Accept and
 * refuse buttons appear only on notifications that can still be acted on. Each row shows the
 * group's name and avatar, a summary line that ChatParticipantResolver fills once sender and
 * receiver are resolved, and a tinted background while the message is unread. Each button carries
 * its message as a tag, so the two shared click listener classes pass that message to the
 * NotifyActionListener given to setListener.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.ChatParticipantResolver;
import com.evdalix.ekinglink.util.GroupHeadLoader;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.im.cache.MessageStatus;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.GroupApplyMessage;
import com.im.javabean.addinfo.GroupInfoMessage;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.GroupJoinPush;
import com.im.message.MessageUtils;

import java.util.List;

public class NotifyMessageAdapter extends BaseAdapter {

    private Context context;
    private List<ImMessage> items;
    private NotifyActionListener listener;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public NotifyMessageAdapter(Context context, List<ImMessage> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public ImMessage getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? -1 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        // A recycled row keeps its views, and findViewCached then returns the children found for
        // it earlier.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_notify_message, null);
        }

        ImageView headImage = ViewHolderUtils.findViewCached(convertView, R.id.image_head);
        TextView fromNameT = ViewHolderUtils.findViewCached(convertView, R.id.name);
        Button refuseButton = ViewHolderUtils.findViewCached(convertView, R.id.btn_refuse);
        Button okButton = ViewHolderUtils.findViewCached(convertView, R.id.btn_ok);
        TextView numT = ViewHolderUtils.findViewCached(convertView, R.id.unreadcount);
        final TextView contentT = ViewHolderUtils.findViewCached(convertView, R.id.fragment_content);
        TextView timeT = ViewHolderUtils.findViewCached(convertView, R.id.time);
        View layoutLine = ViewHolderUtils.findViewCached(convertView, R.id.layout_line);
        //显示线
        if (position > 0) {
            layoutLine.setVisibility(View.VISIBLE);
        } else {
            layoutLine.setVisibility(View.GONE);
        }

        ImMessage item = items.get(position);
        refuseButton.setText(R.string.notify_refuse);
        // Tags are set again on every bind, so a recycled row's buttons report the message now
        // shown rather than the one they were first bound to.
        okButton.setTag(item);
        okButton.setOnClickListener(new AcceptClickListener());

        refuseButton.setTag(item);
        refuseButton.setOnClickListener(new RefuseClickListener());

        ChatAddInfo chatAddInfo=item.getChatAddInfo();
        ChatUserData chatUserData=item.getChatUserData();
        item.getMsgType();

        // Three cases leave a notification actionable: a join request whose action is still 0, any
        // join push, or an invitation that needs confirmation (confirm 2) and whose action is
        // still 0.
        boolean handlable=false;

        //加入群组，如果状态为0，则可处理
        if ((chatAddInfo instanceof GroupApplyMessage)
                && ((GroupApplyMessage) chatAddInfo).getDoaction()==0 ) {
            handlable = true;
        } else if ((chatUserData!=null)
                && (chatUserData instanceof GroupJoinPush)){
                handlable = true;
        } else if (chatAddInfo instanceof GroupInfoMessage //邀请加入群聊
                && ((GroupInfoMessage) chatAddInfo).getConfirm() == 2
                && ((GroupInfoMessage) chatAddInfo).getDoaction() == 0 ) {
            handlable = true;
        }

        if(handlable) {
            okButton.setVisibility(View.VISIBLE);
            refuseButton.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the buttons' space, so rows line up whether or not
            // they can be handled.
            okButton.setVisibility(View.INVISIBLE);
            refuseButton.setVisibility(View.INVISIBLE);
        }

        //第一行显示的是群名
        String groupName = MessageUtils.resolveGroupName(item.getGroupId(),chatAddInfo);
        GroupHeadLoader.getInstance().loadAvatar(context,item.getGroupId(),groupName,headImage);
        fromNameT.setText(groupName);

        // The resolver is given the content view and hands it back in the callback, which writes
        // the summary into it.
        ChatParticipantResolver chatParticipantResolver = new ChatParticipantResolver(this.context,item,contentT);
        chatParticipantResolver.resolve(new ChatParticipantResolver.ParticipantsCallback() {
            @Override
            public void onParticipantsLoaded(ChatContact from,ChatContact to,View v,ImMessage msg){
                // When a contact could not be resolved, its raw id stands in for the name.
                if(v!=null&&v instanceof TextView) {
                    String fromId = msg.getFromId();
                    String toId = msg.getToId();
                    String fromName = from != null ? from.getUserName() : fromId;
                    String toName = to != null ? to.getUserName() : toId;
                    ((TextView)v).setText(
                            MessageUtils.buildSummaryText(msg.getMsgType(),fromName,toName,msg.getGroupId(),msg.getChatAddInfo(),msg.getChatUserData(),false)
                    );
                }
            }
            @Override
            public void onPeerIdsLoaded(String fromName,String toName,View v,ImMessage msg){
                ((TextView)v).setText(
                        MessageUtils.buildSummaryText(msg.getMsgType(),fromName,toName,msg.getGroupId(),msg.getChatAddInfo(),msg.getChatUserData(),false)
                );
            }
        });
        // The time label is hidden on every row.
        timeT.setVisibility(View.GONE);

        // Unread messages get a highlight background and read ones white; the count badge is
        // hidden in both cases.
        if (item.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
            numT.setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(Color.rgb(252,242,198));
        } else {
            numT.setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    /**
     * Until a listener is set, taps on accept and refuse are ignored.
     */
    public void setListener(NotifyActionListener listener) {
        this.listener = listener;
    }

    public interface NotifyActionListener {
        void onAccept(ImMessage message);

        void onRefuse(ImMessage message);
    }

    public class RefuseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImMessage message = (ImMessage) v.getTag();
            if (listener != null) {
                listener.onRefuse(message);
            }
        }
    }

    public class AcceptClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImMessage message = (ImMessage) v.getTag();
            if (listener != null) {
                listener.onAccept(message);
            }
        }
    }
}
