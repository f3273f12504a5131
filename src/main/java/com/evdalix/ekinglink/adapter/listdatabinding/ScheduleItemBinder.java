package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evtavia.javabean.ChatContact;

/**
 * Binds a to-do header row (a ScheduleBean behind the AccountLoader of its sender account) into an
 * item_chat_session row: icon, title (the to-do title, else the sender's name), content, time and
 * unread count. The sender's contact is loaded on demand and fills the row when it arrives.
 */
public class ScheduleItemBinder {

    public View bindScheduleItem(final Context context, View convertView, AccountLoader loader, boolean showDivider) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_session, null);
        }
        final ScheduleBean bean = (ScheduleBean) loader.getData();
        View root = ViewHolderUtils.findViewCached(view, R.id.layout_content_root);
        CheckBox check = ViewHolderUtils.findViewCached(view, R.id.selected_check);
        final ImageView icon = ViewHolderUtils.findViewCached(view, R.id.image_session_icon);
        ImageView badge = ViewHolderUtils.findViewCached(view, R.id.image_session_count_red);
        TextView count = ViewHolderUtils.findViewCached(view, R.id.text_session_count);
        final TextView name = ViewHolderUtils.findViewCached(view, R.id.text_session_name);
        TextView time = ViewHolderUtils.findViewCached(view, R.id.text_session_time);
        TextView desc = ViewHolderUtils.findViewCached(view, R.id.text_session_des);
        View divider = ViewHolderUtils.findViewCached(view, R.id.layout_line);

        root.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        check.setVisibility(View.GONE);
        badge.setVisibility(View.GONE);

        int unread = bean.getUnreadCount();
        if (unread > 99) {
            count.setVisibility(View.VISIBLE);
            count.setText("99+");
        } else if (unread > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(unread));
        } else {
            count.setVisibility(View.GONE);
        }
        time.setVisibility(View.VISIBLE);
        time.setText(bean.getSendTime() > 0 ? DateUtils.formatRelativeTime(bean.getSendTime()) : "");
        desc.setText(bean.getTodoContent());
        name.setText(!TextUtils.isEmpty(bean.getTodoTitle()) ? bean.getTodoTitle() : bean.getSenderAccount());
        if (!TextUtils.isEmpty(bean.getTodoIcon())) {
            ImageFillUtils.fillUrlWithName(context, icon, bean.getTodoIcon(), bean.getTodoTitle());
        } else {
            icon.setImageResource(R.drawable.icon_todo);
        }

        // The row may be recycled before the contact arrives: only fill it if it still shows
        // this bean.
        view.setTag(R.id.layout_content_root, bean);
        final View row = view;
        loader.setView(view);
        loader.load(new AccountLoader.LoadCallback<Object>() {
            @Override
            public void onLoaded(ChatContact account, View v, Object data) {
                if (account == null || row.getTag(R.id.layout_content_root) != bean) {
                    return;
                }
                if (TextUtils.isEmpty(bean.getTodoTitle()) && !TextUtils.isEmpty(account.getUserName())) {
                    name.setText(account.getUserName());
                }
                if (TextUtils.isEmpty(bean.getTodoIcon())) {
                    ImageFillUtils.fillImUser(context, icon, account);
                }
            }

            @Override
            public void onPending(String account, View v, Object data) {
            }
        });
        return view;
    }
}
