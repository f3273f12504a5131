package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.listdatabinding.ScheduleItemBinder;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.ChatPeerResolver;
import com.evdalix.ekinglink.picker.PickerIntents.PickerSelection;
import com.evdalix.ekinglink.pn.biz.PublicNumberSessionIds;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.util.GroupHeadLoader;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.ImConfig;
import com.im.cache.UserInfoLoader;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ImThread;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.TextMessage;
import com.im.message.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes two row kinds: AccountLoader items drawn by ScheduleItemBinder (type 1) and ImThread
 * sessions (type 0). Any other non-null item type fails the ImThread cast.
 */
public class SessionListAdapter extends BaseAdapter {
    private ScheduleItemBinder binder;
    private Context context;
    private List<Object> items;
    private PickerSelection selectionListener;

    class SessionViewHolder {
        TextView countView;
        TextView descView;
        View contentView;
        CheckBox checkBox;
        View dividerView;
        ImageView icon;
        ImageView badgeIcon;
        TextView nameView;
        TextView timeView;

        SessionViewHolder() {
        }
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        Object obj = this.items.get(position);
        // A null item also counts as type 0.
        if (obj == null || !(obj instanceof AccountLoader)) {
            return 0;
        }
        return 1;
    }

    public SessionListAdapter(Context context, List<Object> items, PickerSelection selection) {
        this.context = context;
        this.items = items;
        this.selectionListener = selection;
        this.binder = new ScheduleItemBinder();
    }

    public SessionListAdapter(Context context, ArrayList<Object> items) {
        this(context, items, null);
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    public long getItemId(int position) {
        return this.items == null ? 0 : (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.items == null) {
            return null;
        }
        Object itemObj = this.items.get(position);
        if (itemObj == null) {
            return null;
        }
        if (itemObj instanceof AccountLoader) {
            // position > 0 is passed so the binder can tell the first row apart, as the divider
            // logic below does.
            return this.binder.bindScheduleItem(this.context, convertView, (AccountLoader) itemObj, position > 0);
        }
        SessionViewHolder holder;
        ImThread session = (ImThread) itemObj;
        // A recycled view without a SessionViewHolder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_chat_session, null);
            holder = new SessionViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image_session_icon);
            holder.badgeIcon = (ImageView) convertView.findViewById(R.id.image_session_count_red);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_session_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.text_session_time);
            holder.descView = (TextView) convertView.findViewById(R.id.text_session_des);
            holder.countView = (TextView) convertView.findViewById(R.id.text_session_count);
            holder.dividerView = convertView.findViewById(R.id.layout_line);
            holder.contentView = convertView.findViewById(R.id.layout_content_root);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selected_check);
            convertView.setTag(holder);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }
        // Rowindex 1000 to 9989 gets the tinted background. Anything below 1000 or at 9990 and
        // above stays white. For example, 999 is white, 1000 is tinted and 9990 is white.
        if (session.getRowindex() < 1000 || session.getRowindex() >= 9990) {
            holder.contentView.setBackgroundColor(this.context.getResources().getColor(
                    android.R.color.white));
        } else {
            holder.contentView.setBackgroundColor(this.context.getResources().getColor(
                    R.color.transparent_3a_black));
        }
        // The first row has no divider above it.
        if (position > 0) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        // In picker mode the checkbox takes the place of time and unread count. Locked or excluded
        // partners show their state but cannot be toggled.
        if (this.selectionListener != null) {
            holder.countView.setVisibility(View.INVISIBLE);
            holder.timeView.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(this.selectionListener.isChecked(session.getPartnerId()));
            holder.checkBox
                    .setEnabled(!(this.selectionListener.isLocked(session.getPartnerId()) || this.selectionListener.isExcluded(session.getPartnerId())));
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(DateUtils.formatRelativeTime(session.getMsgTime()));

            // --- unread count logic ---
            holder.countView.setVisibility(View.GONE);
            // Both views are reset first because rows are recycled and only one of them may be
            // shown. Counts above 99 show "99+", 1 to 99 show the number, and 0 shows nothing.
            holder.badgeIcon.setVisibility(View.GONE);
            if (session.getUnreadCount() > 99) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText("99+");
            } else if (session.getUnreadCount() > 0) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(session.getUnreadCount() + "");
            } else if (session.getUnreadCount() < 0) {
                // A negative count shows the badge icon instead of a number
                holder.badgeIcon.setVisibility(View.VISIBLE);
            }
        }
        // This runs after the visibility setup above, so the public-number branches can hide count
        // and time when the preview is empty.
        bindSession(session, holder);
        return convertView;
    }

    private void bindSession(ImThread session, SessionViewHolder holder) {
        String sessionId = session.getSessionId();

        // Special sessions are matched by exact id string before falling back to ordinary group or
        // single chats.
        if ("groupMessage".equals(sessionId)) {
            ImageFillUtils.fillFromResource(context, holder.icon, R.drawable.icon_sys_news);
            holder.nameView.setText(context.getString(R.string.str_system_message_group_notice));

            // onResolving fills the text before contacts are resolved. onResolved then replaces
            // it, using the raw from and to ids when a contact is null.
            new ChatPeerResolver(ImConfig.getAppContext(), session, holder.descView).fetchInfo(new ChatPeerResolver.ResolveCallback() {
                @Override
                public void onResolved(ChatContact sender, ChatContact receiver, View view, ImThread thread) {
                    if (view != null && view instanceof TextView) {
                        String rawFrom = thread.getFromId();
                        String rawTo = thread.getToId();
                        String sName = sender != null ? sender.getUserName() : rawFrom;
                        String rName = receiver != null ? receiver.getUserName() : rawTo;
                        String body = MessageUtils.buildSummary(thread.getMsgType(), sName, rName, thread.getGroupId(), thread.getChatAddInfo(), thread.getChatUserData());
                        ((TextView) view).setText(body);
                    }
                }

                @Override
                public void onResolving(String fromName, String toName, View body, ImThread thread) {
                    String text = MessageUtils.buildSummary(thread.getMsgType(), fromName, toName, thread.getGroupId(), thread.getChatAddInfo(), thread.getChatUserData());
                    ((TextView) body).setText(text);
                }
            });
        } else if ("todoMessage".equals(sessionId)) {
            ImageFillUtils.fillFromResource(context, holder.icon, R.drawable.icon_todo);
            holder.nameView.setText(context.getString(R.string.str_system_message_todo));

            new ChatPeerResolver(ImConfig.getAppContext(), session, holder.descView).fetchInfo(new ChatPeerResolver.ResolveCallback() {
                @Override
                public void onResolved(ChatContact sender, ChatContact receiver, View view, ImThread thread) {
                    if (view != null && view instanceof TextView) {
                        // Names carry a trailing ":" only when resolved. An unresolved side stays
                        // empty. The sender part is also prepended to the summary.
                        String sName = "";
                        String rName = "";
                        if (sender != null) sName = sender.getUserName() + ":";
                        if (receiver != null) rName = receiver.getUserName() + ":";
                        String text = MessageUtils.buildSummary(thread.getMsgType(), sName, rName, thread.getGroupId(), thread.getChatAddInfo(), thread.getChatUserData());
                        text = sName + text;
                        ((TextView) view).setText(text);
                    }
                }

                @Override
                public void onResolving(String fromName, String toName, View body, ImThread thread) {
                    String text = MessageUtils.buildSummary(thread.getMsgType(), fromName, toName, thread.getGroupId(), thread.getChatAddInfo(), thread.getChatUserData());
                    ((TextView) body).setText(text);
                }
            });
        } else if ("lightAppMessage".equals(sessionId)) {
            ImageFillUtils.fillDefaultResource(context, holder.icon, R.drawable.lightapp_icon_msg);
            holder.nameView.setText(context.getString(R.string.lightapp_msg_name));
            String body = MessageUtils.buildSummary(session.getMsgType(), "", "", session.getGroupId(), session.getChatAddInfo(), session.getChatUserData());
            holder.descView.setText(body);

        } else if ("PublicNumberMsg".equals(sessionId)) {
            ImageFillUtils.fillDefaultResource(context, holder.icon, R.drawable.icon_contact_public_number);
            holder.nameView.setText(context.getString(R.string.pn_name));
            // Both casts require the session's add-info and user data to be these types. Null is
            // tolerated.
            TextMessageBody group_body = (TextMessageBody) session.getChatAddInfo();
            TextMessage textmsg = (TextMessage) session.getChatUserData();

            // Preview is "text:body". For example, text "A" and body "hi" give "A:hi". With no
            // text it is just the body.
            String prefix = "";
            if (textmsg != null && !TextUtils.isEmpty(textmsg.getText())) {
                prefix = textmsg.getText() + ":";
            }
            if (group_body != null && !TextUtils.isEmpty(group_body.getText())) {
                prefix += group_body.getText();
            }
            // An empty preview hides count and time with INVISIBLE, so the row layout keeps its
            // space.
            if (TextUtils.isEmpty(prefix)) {
                holder.countView.setVisibility(View.INVISIBLE);
                holder.timeView.setVisibility(View.INVISIBLE);
            }
            holder.descView.setText(prefix);

        } else if (PublicNumberSessionIds.isPublicNumberMsgSessionId(sessionId)) {
            session.preShow();
            Object payload = session.getPayload();
            // Icon and name are set only when the payload is a PublicNumberBean.
            if (payload != null && payload instanceof PublicNumberBean) {
                PublicNumberBean bean = (PublicNumberBean) payload;
                ImageFillUtils.fillUrlWithName(context, holder.icon, bean.getPicUrl(), bean.getPublicNumName());
                holder.nameView.setText(bean.getPublicNumName());
            }
            TextMessageBody group_body = (TextMessageBody) session.getChatAddInfo();
            String prefix = "";
            if (group_body != null && !TextUtils.isEmpty(group_body.getText())) {
                prefix += group_body.getText();
            }
            if (TextUtils.isEmpty(prefix)) {
                holder.countView.setVisibility(View.INVISIBLE);
                holder.timeView.setVisibility(View.INVISIBLE);
            }
            holder.descView.setText(prefix);


        } else {
            if (session.isGroup()) {
                ChatGroup group = GroupRepository.getGroup(session.getGroupId());
                if (group != null) {
                    GroupHeadLoader.getInstance().loadAvatar(context, group.getGroupId(), group.getName(), holder.icon);
                    // The group name is HTML, so it is parsed rather than shown as markup.
                    holder.nameView.setText(Html.fromHtml(ChatGroup.getGroupNameWithCount(group)));
                }
            } else {
                // The raw partner id is shown until the user info callback replaces it with the
                // user name.
                holder.nameView.setText(session.getPartnerId());
                UserInfoLoader.getInstance().fetchUserInfo(context, session.getPartnerId(), new UserInfoLoader.UserInfoListener() {
                    @Override
                    public void onUserInfoLoaded(ChatContact user) {
                        ImageFillUtils.fillImUser(context, holder.icon, user);
                        holder.nameView.setText(user.getUserName());
                    }
                });
            }

            new ChatPeerResolver(ImConfig.getAppContext(), session, holder.descView).fetchInfo(new ChatPeerResolver.ResolveCallback() {
                @Override
                public void onResolved(ChatContact sender, ChatContact receiver, View view, ImThread thread) {
                    if (view != null && view instanceof TextView) {
                        String rawFrom = thread.getFromId();
                        String rawTo = thread.getToId();
                        String sName = sender != null ? sender.getUserName() : rawFrom;
                        String rName = receiver != null ? receiver.getUserName() : rawTo;
                        // Message text is HTML and is parsed before display.
                        String text = MessageUtils.buildMessageText(thread, sName, rName);
                        ((TextView) view).setText(Html.fromHtml(text));
                    }
                }

                @Override
                public void onResolving(String fromName, String toName, View body, ImThread thread) {
                    String text = MessageUtils.buildMessageText(thread, fromName, toName);
                    ((TextView) body).setText(Html.fromHtml(text));
                }
            });
        }
    }
}
