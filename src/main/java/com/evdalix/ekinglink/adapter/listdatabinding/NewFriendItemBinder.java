/*
 * Binds a GroupMemberItem into a row of me_item_newfriend. Section rows show a header chosen from
 * the member's role or index letter. Rows whose member has a linked contact show the organisation,
 * an optional position and that contact's avatar. Other rows fall back to an avatar built from the
 * display name. The selectable flag, set before binding, decides whether the left check box shows,
 * and the box always mirrors the item's selected and locked state. The right-side phone, chat and
 * check controls are hidden on every bind.
 */
package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evtavia.javabean.GroupMemberItem;

public class NewFriendItemBinder {

    /**
     * Off by default; a change applies to every later getView call on this binder.
     */
    private boolean selectable = false;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public View getView(Context context, View view, GroupMemberItem user, boolean showSection, boolean showBottomLine) {

        //预先定义全部要用的控件...
        View viewTmp = null;
        TextView layoutMsgPhone;//电话
        TextView layoutMsgChat;//消息
        TextView tv_position;//职位
        TextView textContactDis;//单位+部门
        TextView textContactName;//名称
        TextView live_type_textview;
        ImageView imageContactHead;//头像
        View layoutLine;//下划线

        viewTmp = view;
        if (viewTmp == null) {
            viewTmp = LayoutInflater.from(context).inflate(R.layout.me_item_newfriend, null);
        }


        //1.绑定各个控件...
        imageContactHead = ViewHolderUtils.findViewCached(viewTmp, R.id.me_imageview_headicon);
        textContactName = ViewHolderUtils.findViewCached(viewTmp, R.id.me_textview_myname);
        textContactDis = ViewHolderUtils.findViewCached(viewTmp, R.id.me_textview_mycompany);
        tv_position = ViewHolderUtils.findViewCached(viewTmp, R.id.text_position);
        layoutLine = ViewHolderUtils.findViewCached(viewTmp, R.id.layout_line);
        live_type_textview = ViewHolderUtils.findViewCached(viewTmp, R.id.me_text_new_friend_type);

        //显示首字母
        if (showSection) {
            live_type_textview.setVisibility(View.VISIBLE);
            layoutLine.setVisibility(View.GONE);
            // Role 1 rows get the creator header and role 2 rows the manager header; any other
            // role falls back to the index letter, so a role 0 member indexed under A shows A.
            if(user.getMember().getRole() == 1){
               live_type_textview.setText(context.getString(R.string.group_chat_creator_tip));
            }else if(user.getMember().getRole() == 2){
               live_type_textview.setText(context.getString(R.string.group_chat_manager_tip));
            }else{
                live_type_textview.setText(user.getIndexLetter());
            }
        } else {
            live_type_textview.setVisibility(View.GONE);
            if (showBottomLine) {
                layoutLine.setVisibility(View.VISIBLE);
            } else {
                layoutLine.setVisibility(View.GONE);
            }
        }


        textContactName.setText(user.getDisplayName());
        // Organisation, position and avatar come from the linked contact; without one the row
        // shows only the display name.
        if(user.getContact()!=null){
            textContactDis.setVisibility(View.VISIBLE);
            textContactDis.setText(user.getOrganName());
            if(AppSettings.isShowContactPosition(context)){
                tv_position.setVisibility(View.VISIBLE);
                tv_position.setText(user.getPositionName());
            }else{
                tv_position.setVisibility(View.GONE);
            }
            ImageFillUtils.fillImUser(context, imageContactHead, user.getContact());
        }else {
            textContactDis.setVisibility(View.GONE);
            tv_position.setVisibility(View.GONE);
            // With no contact, the avatar is filled by name, using the same display name shown as
            // the title.
            ImageFillUtils.fillUrlWithName(context,imageContactHead,"",user.getDisplayName());
        }

        //默认不显示右边两个图标
        layoutMsgPhone = (TextView) ViewHolderUtils.findViewCached(viewTmp, R.id.text_msg_phone);
        layoutMsgChat = (TextView) ViewHolderUtils.findViewCached(viewTmp, R.id.text_msg_chat);
        CheckBox rightCheckBox = ViewHolderUtils.findViewCached(viewTmp, R.id.selected_check_right);
        CheckBox check = (CheckBox) viewTmp.findViewById(R.id.selected_check);
        if(selectable){
            check.setVisibility(View.VISIBLE);
        }
        else{
            check.setVisibility(View.GONE);
        }
        // State is written even when the box is hidden, so a recycled row picks up this item's
        // selection; locked items still show their state but cannot be toggled.
        check.setChecked(user.getSelected());
        check.setEnabled(!user.getLocked());
        // None of the right-side controls are used by this binder.
        layoutMsgPhone.setVisibility(View.GONE);
        layoutMsgChat.setVisibility(View.GONE);
        rightCheckBox.setVisibility(View.GONE);
        return viewTmp;
    }

}
