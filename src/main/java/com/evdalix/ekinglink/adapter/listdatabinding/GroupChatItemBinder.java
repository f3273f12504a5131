/*
 * Binds a ChatGroup into a row of item_grouplist for a group list that may run in picker mode.
 * getView chooses the divider and check box the same way the contact binders do, with the group id
 * as the key. It then writes the group name with its member count and hides the time. Last, it
 * asks AccountLoader for the owner's name. The loader callbacks write into the creator TextView
 * handed to the loader, so the label text comes from whichever callback the loader reports,
 * pending or loaded.
 */
package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.GroupHeadLoader;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;

public class GroupChatItemBinder {
    /**
     * Null for a plain list; otherwise the picker selection that each row's check box is bound to.
     */
    private PickerIntents.PickerSelection pickerCallback;

    public GroupChatItemBinder(PickerIntents.PickerSelection callback) {
        this.pickerCallback = callback;
    }

    /**
     * context is final because the loader callbacks read it when they build the creator label.
     */
    public View getView(final Context context, View view, ChatGroup group, boolean showBottomLine) {

        //预先定义全部要用的控件...
        View viewTmp = null;
        TextView textTime;//时间
        TextView textCreatorName;//建群主
        TextView textName;//群名称
        ImageView imageGroupIcon;//头像
        View layoutLine;//下划线
        View layoutLineEx;

        viewTmp = view;
        if (viewTmp == null) {
            viewTmp = LayoutInflater.from(context).inflate(R.layout.item_grouplist, null);
        }



        imageGroupIcon = ViewHolderUtils.findViewCached(viewTmp, R.id.image_groupicon);
        textName = ViewHolderUtils.findViewCached(viewTmp, R.id.text_groupname);
        textCreatorName= ViewHolderUtils.findViewCached(viewTmp, R.id.textview_createor);
        textTime = ViewHolderUtils.findViewCached(viewTmp, R.id.textview_time);
        layoutLine = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line);
        layoutLineEx = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line_ex);

        CheckBox check = ViewHolderUtils.findViewCached(viewTmp, R.id.selected_check);


        //2.选人模式
        if (pickerCallback != null) {
            layoutLine.setVisibility(View.VISIBLE);
            layoutLineEx.setVisibility(View.GONE);
            check.setVisibility(View.VISIBLE);
            // Groups are registered with the picker by group id rather than by an account.
            PickerIntents.bindCheckBox(pickerCallback, check, group.getGroupId());
        } else {
            layoutLine.setVisibility(View.GONE);
            layoutLineEx.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            check.setChecked(false);
            check.setEnabled(false);
            // Sends the later bottom-line step to the extended divider used outside picker mode.
            layoutLine = layoutLineEx;
        }



        //判断是否显示下划线
        if (showBottomLine) {
            layoutLine.setVisibility(View.VISIBLE);
        } else {
            layoutLine.setVisibility(View.GONE);
        }


        // The name string is parsed as HTML, so any markup in it is rendered rather than shown as
        // text.
        textName.setText(Html.fromHtml(ChatGroup.getGroupNameWithCount(group)));
        // The time field is not used in this list and is hidden on every bind.
        textTime.setVisibility(View.GONE);

        final String userAccount = group.getEkOwner();
        // A group with no owner account shows no creator line; otherwise the line appears at once
        // and its text comes from the loader callbacks.
        if (TextUtils.isEmpty(userAccount)) {
            textCreatorName.setVisibility(View.GONE);
        } else {
            textCreatorName.setVisibility(View.VISIBLE);
            // The creator TextView is passed as the target view; the callbacks write text only
            // when the view they receive is a TextView.
            AccountLoader<ChatGroup> loader = new AccountLoader<ChatGroup>(context, userAccount, group, textCreatorName);
            loader.load(new AccountLoader.LoadCallback<ChatGroup>() {
                // Once the owner is resolved, the label reads the creator prefix followed by the
                // contact's user name.
                @Override
                public void onLoaded(ChatContact contact, View view, ChatGroup o) {
                    if(view!=null&&(view instanceof TextView)){
                        ((TextView) view).setText(context.getString(R.string.group_chat_creator_label)+contact.getUserName());
                    }
                }

                // Until then the raw owner account follows the prefix, so the line shows something
                // while the name is loading.
                @Override
                public void onPending(String account, View view, ChatGroup o) {
                    if(view!=null&&(view instanceof TextView)){
                        ((TextView) view).setText(context.getString(R.string.group_chat_creator_label)+account);
                    }
                }
            });

        }



        // The avatar is loaded by group id and group name through the shared loader instance.
        GroupHeadLoader.getInstance().loadAvatar(context, group.getGroupId(), group.getName(), imageGroupIcon);

        return viewTmp;
    }


}
