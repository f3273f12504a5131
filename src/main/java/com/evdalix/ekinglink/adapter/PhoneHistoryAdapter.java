/*
 * Adapts a possibly null list of loader-wrapped contacts of mixed kinds into rows of one shared
 * layout for an Android list view. getView reuses or inflates a row, sets its divider, then
 * dispatches on the runtime type of the wrapped data to one of three private binders. Because rows
 * are recycled across kinds, each binder sets the visibility of the time and call-direction views
 * and the content colour itself. Call records whose contact type is 1 are resolved at once through
 * getOrCreatePhoneUser. Other call records are resolved through the loader, whose callbacks fill
 * the row later and write the resolved name back into the record.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.BaseContact;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.PhoneHistory;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.List;

public class PhoneHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<AccountLoader<BaseContact>> entries;

    public PhoneHistoryAdapter(Context context, List<AccountLoader<BaseContact>> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    public AccountLoader<BaseContact> getEntryAt(int position) {
        return entries == null ? null : entries.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntryAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; -1 is returned only when there is no list.
        return entries == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (entries == null) return null;
        View view;
        // A recycled row keeps whatever the previous binder left in it, which is why the binders
        // below reset visibility and colour every time.
        if(convertView == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_phone_history, null);
        }else view = convertView;
        View itemDivider = ViewHolderUtils.findViewCached(view, R.id.layout_line);
        // The divider shows on every row but the first: position 0 hides it and position 3 shows
        // it. Both branches are needed because a recycled view may carry the other state.
        if(position > 0){
            itemDivider.setVisibility(View.VISIBLE);
        }else{
            itemDivider.setVisibility(View.GONE);
        }
        AccountLoader<BaseContact> loader = entries.get(position);
        BaseContact contact = loader.getData();
        // Data of none of these three types gets only the divider update, so the row keeps the
        // text and images of the recycled view.
        if (contact instanceof PhoneHistory) {
            PhoneHistory history = (PhoneHistory) contact;
            bindCallRecord(view, loader, history);
        }else if(contact instanceof ChatContact){
            ChatContact itemContact = (ChatContact) contact;
            bindContactItem(view, loader, itemContact);
        }else if(contact instanceof ContactItem){
            ContactItem phoneUser = (ContactItem) contact;
            bindPhoneUser(view, loader, phoneUser);
        }
        return view;
    }
    private void bindCallRecord(View view, AccountLoader<BaseContact> loader, final PhoneHistory history){
        TextView time = ViewHolderUtils.findViewCached(view, R.id.textview_time);
        TextView content = ViewHolderUtils.findViewCached(view, R.id.textview_content);
        TextView name = ViewHolderUtils.findViewCached(view, R.id.textview_name);
        ImageView callfromimage = ViewHolderUtils.findViewCached(view, R.id.image_callfrom);
        // The other two binders hide these views, so a row recycled from them must show them
        // again.
        time.setVisibility(View.VISIBLE);
        callfromimage.setVisibility(View.VISIBLE);
        if (history != null) {
            time.setText(DateUtils.formatRelativeTime(history.getBeginTime()));
            // The stored direction is compared with the ordinal of EC_INCOMING, so any other
            // value, not just outgoing, gets the outgoing icon.
            if(history.getCallDirect() == ECVoIPCallManager.ECCallDirect.EC_INCOMING.ordinal()) callfromimage.setImageResource(R.drawable.ic_call_in);
            else callfromimage.setImageResource(R.drawable.ic_call_out);
            content.setText(history.getDisplayStatus(context));
            // Failed calls turn red, and every other status resets to grey, since a recycled row
            // may still hold red text.
            if (history.getCallStatus() == ECVoIPCallManager.ECCallState.ECCALL_FAILED.ordinal()) {
                content.setTextColor(Color.RED);
            } else {
                content.setTextColor(context.getResources().getColor(R.color.cp_grey_100));
            }
            // Type 1 is resolved synchronously through the local contact lookup. Any other type
            // falls through to the loader's asynchronous path.
            if (history.getContactType() == 1) {
                ImageView headImage = ViewHolderUtils.findViewCached(view, R.id.image_head);
                ContactItem contactItem = history.getOrCreatePhoneUser(context);
                // With no local contact, the name already stored on the record is shown with the
                // default head image.
                if (contactItem == null) {
                    name.setText(history.getUserName());
                    headImage.setImageResource(R.drawable.main_default_contact_head);
                } else {
                    // A contact with an empty name falls back to its first number. Either way the
                    // shown value is stored on the record, so later reads of getUserName return
                    // it.
                    if (TextUtils.isEmpty(contactItem.getUserName())) {
                        history.setUserName(contactItem.getFirstUserNumber());
                        name.setText(contactItem.getFirstUserNumber());
                    } else {
                        history.setUserName(contactItem.getUserName());
                        name.setText(contactItem.getUserName());
                    }
                    ImageFillUtils.fillUserAvatar(context, headImage, contactItem);
                }
            } else {
                // The row is attached to the loader before load, and the callbacks find their
                // views again from the view argument they receive instead of this call's locals,
                // doing nothing when it is null.
                loader.setView(view);
                loader.load(new AccountLoader.LoadCallback<BaseContact>() {
                    @Override
                    public void onLoaded(ChatContact chatContact, View view, BaseContact contact) {
                        if(view != null){
                            ImageView headImage = ViewHolderUtils.findViewCached(view, R.id.image_head);
                            TextView nameView = ViewHolderUtils.findViewCached(view, R.id.textview_name);
                            // The cast relies on the loader handing back the call record it wraps
                            // as the contact argument.
                            PhoneHistory history = (PhoneHistory) contact;
                            history.setUserName(chatContact.getUserName());
                            if(nameView != null) nameView.setText(chatContact.getUserName());
                            if(headImage != null) ImageFillUtils.fillImUser(context, headImage, chatContact);
                        }
                    }

                    @Override
                    public void onPending(String pendingMsg, View view, BaseContact contact) {
                        if(view != null){
                            ImageView headImage = ViewHolderUtils.findViewCached(view, R.id.image_head);
                            TextView nameView = ViewHolderUtils.findViewCached(view, R.id.textview_name);
                            PhoneHistory history = (PhoneHistory) contact;
                            history.setUserName(pendingMsg);
                            if(nameView != null) nameView.setText(pendingMsg);
                            if(headImage != null) headImage.setImageResource(R.drawable.main_default_contact_head);
                        }
                    }
                });
            }
        }
    }
    private void bindContactItem(View view, AccountLoader<BaseContact> loader, final ChatContact chatContact){
        TextView time = ViewHolderUtils.findViewCached(view, R.id.textview_time);
        TextView content = ViewHolderUtils.findViewCached(view, R.id.textview_content);
        TextView name = ViewHolderUtils.findViewCached(view, R.id.textview_name);
        ImageView callfromimage = ViewHolderUtils.findViewCached(view, R.id.image_callfrom);
        ImageView headImage = ViewHolderUtils.findViewCached(view, R.id.image_head);
        // These two views, made visible by call-record rows, are hidden here. Unlike the time and
        // direction views, the name, content and head views are null-checked before use.
        time.setVisibility(View.GONE);
        callfromimage.setVisibility(View.GONE);
        if (name != null) name.setText(chatContact.getUserName());
        if (content != null) {
            // The colour is reset because a row recycled from a failed call would otherwise stay
            // red.
            content.setTextColor(context.getResources().getColor(R.color.cp_grey_100));
            content.setText(chatContact.getDisplayOrganName());
        }
        if(headImage != null){
            ImageFillUtils.fillImUser(context, headImage, chatContact);
        }
    }
    private void bindPhoneUser(View view, AccountLoader<BaseContact> loader, ContactItem phoneUser){
        TextView time = ViewHolderUtils.findViewCached(view, R.id.textview_time);
        TextView content = ViewHolderUtils.findViewCached(view, R.id.textview_content);
        TextView name = ViewHolderUtils.findViewCached(view, R.id.textview_name);
        ImageView callfromimage = ViewHolderUtils.findViewCached(view, R.id.image_callfrom);
        ImageView headImage = ViewHolderUtils.findViewCached(view, R.id.image_head);
        // Time and direction are hidden as for chat contacts, but here no found view is
        // null-checked.
        time.setVisibility(View.GONE);
        callfromimage.setVisibility(View.GONE);
        ImageFillUtils.fillUserAvatar(context, headImage, phoneUser);
        name.setText(phoneUser.getUserName());
        // Grey is restored for the same recycling reason, and the content line shows the contact's
        // first number.
        content.setTextColor(context.getResources().getColor(R.color.cp_grey_100));
        content.setText(phoneUser.getFirstUserNumber());
    }
}
